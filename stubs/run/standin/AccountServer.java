/*
 * Stand-in for the game's account server (the real one can't be had here). It listens on
 * 127.0.0.1 on the ports the SDK appends to its host (16668 accounts, 16888 codes and recovery,
 * 17888 roles), keeps accounts in memory and answers as the request classes read the replies:
 * "error":"00" is success, any other text is shown to the user. Names, emails and passwords being
 * set arrive in the SDK's field encoding (Base64 of UTF-8); passwords being checked arrive as md5.
 * The SMS and mail codes it "sends" are printed, so a person or a test can type them.
 * It also serves the user centre's web pages (17168 news and gifts, 17178 customer service): each
 * page shows the form data posted to it; and, on 17168, the sign-in stand-ins' profile pictures.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AccountServer {
    public static final int ACCOUNT_PORT = 16668;
    public static final int CODE_PORT = 16888;
    public static final int ROLE_PORT = 17888;
    public static final int PAGE_PORT = 17168;
    public static final int SUPPORT_PORT = 17178;
    static final Map<String, String> PAGES = Map.of(PAGE_PORT + "/sdkaction.html", "News",
            PAGE_PORT + "/sdkgift.html", "Gifts", SUPPORT_PORT + "/support.html", "Customer service");

    /** One player account; a guest has only its loginid until it is bound. */
    static final class Account {
        final String loginId;
        String token = "";
        String passwordMd5;
        String name, countryCode, phone, email, fbId, fbName, gpId, gpName, naverId, naverName;
        final Map<String, String> profile = new LinkedHashMap<>();

        Account(String loginId) {
            this.loginId = loginId;
            for (String k : PROFILE_FIELDS) profile.put(k, "");
        }

        boolean isGuest() {
            return name == null && phone == null && email == null && fbId == null && gpId == null && naverId == null;
        }
    }

    static final String[] PROFILE_FIELDS = {"realname", "gender", "birthdayyear", "birthdaymonth", "birthdayday",
            "countrycode", "mobilephone", "email", "address"};

    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> roleLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextGuest = 1;

    public static AccountServer start() throws IOException {
        AccountServer s = new AccountServer();
        s.listen(ACCOUNT_PORT);
        s.listen(CODE_PORT);
        s.listen(ROLE_PORT);
        s.listen(PAGE_PORT);
        s.listen(SUPPORT_PORT);
        return s;
    }

    protected void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    /** The code last sent to this number (or email), as a person would read it from the log. */
    public synchronized String codeFor(String countryCode, String phone) {
        return codes.get(countryCode + " " + phone);
    }

    public synchronized List<String> roleEvents() {
        return new ArrayList<>(roleLog);
    }

    protected void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().substring(1);
            int port = ex.getLocalAddress().getPort();
            if (port == PAGE_PORT && path.startsWith("avatar/")) {
                avatar(ex, path);
                return;
            }
            if (port == PAGE_PORT || port == SUPPORT_PORT) {
                page(ex, PAGES.get(port + "/" + path), body);
                return;
            }
            reply = answer(port, path, body);
        } catch (RuntimeException e) {
            reply = error("bad request: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", reply);
    }

    /** The sign-in stand-ins' profile pictures: a square in a colour of the user's own. */
    private static void avatar(HttpExchange ex, String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    /** A web page that lists the form fields posted to it. */
    private static void page(HttpExchange ex, String title, String form) throws IOException {
        if (title == null) {
            send(ex, 404, "text/plain", "no such page");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + title + "</h1><ul>");
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            html.append("<li>").append(escape(URLDecoder.decode(kv[0], StandardCharsets.UTF_8))).append(": ")
                    .append(escape(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "")).append("</li>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    protected static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized String answer(int port, String path, String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        switch (port + "/" + path) {
            case "16668/517": return guestCreate();
            case "16668/518": return guestLogin(in);
            case "16668/519": return login(byPhone(str(in, "countrycode"), str(in, "mobilephone")), str(in, "password"));
            case "16668/520": return login(byEmail(dec(in, "email")), str(in, "password"));
            case "16668/507": return login(byName(dec(in, "name")), str(in, "password"));
            case "16668/508": return signUp(in, "name");
            case "16668/513": return signUp(in, "phone");
            case "16668/515": return signUp(in, "email");
            case "16668/510": return taken(byName(dec(in, "name")));
            case "16668/514": return taken(byPhone(str(in, "countrycode"), str(in, "mobilephone")));
            case "16668/516": return taken(byEmail(dec(in, "email")));
            case "16668/511": return changePassword(in);
            case "16668/521": return bindExisting(in);
            case "16668/522": return bindNew(in);
            case "16668/523": return profile(in);
            case "16668/524": return updateProfile(in);
            case "16668/525": return socialLogin("gp", str(in, "gpid"), str(in, "gpname"), str(in, "password"), 8);
            case "16668/527": return in.has("naverid")
                    ? bindSocial(in, "naver", dec(in, "naverid"), str(in, "navername"), 6)
                    : bindSocial(in, "gp", str(in, "gpid"), str(in, "gpname"), 8);
            case "16668/530": return socialLogin("naver", dec(in, "naverid"), str(in, "navername"), str(in, "password"), 6);
            case "16668/535": return socialLogin("fb", str(in, "fbcompanyid"), str(in, "fbname"), str(in, "password"), fbPrefix(str(in, "fbcompanyid")));
            case "16668/536": return bindSocial(in, "fb", str(in, "fbcompanyid"), str(in, "fbname"), fbPrefix(str(in, "fbcompanyid")));
            case "16888/706": return sendCode(str(in, "countrycode") + " " + str(in, "mobilephone"));
            case "16888/707": return sendCode(dec(in, "email"));
            case "16888/708": return checkCode(str(in, "countrycode") + " " + str(in, "mobilephone"), str(in, "checkcode"))
                    ? ok() : error("wrong verification code");
            case "16888/701":
            case "16888/702": return recover(path, in);
            case "17888/605":
            case "17888/606":
            case "17888/607":
            case "17888/610": return role(path, in);
            default: return error("unknown request " + port + "/" + path);
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    private String guestCreate() {
        String id = String.format("G%07d", nextGuest++);
        Account a = new Account(id);
        a.passwordMd5 = md5(id.substring(0, 5));
        accounts.put(id, a);
        JsonObject o = okObject();
        o.addProperty("loginid", id);
        return o.toString();
    }

    private String guestLogin(JsonObject in) {
        Account a = accounts.get(str(in, "loginid"));
        if (a == null) return error("no such account");
        if (!a.isGuest()) return error("this guest is bound to an account: log in with it");
        return login(a, str(in, "password"));
    }

    private String login(Account a, String passwordMd5) {
        if (a == null) return error("no such account");
        if (!a.passwordMd5.equals(passwordMd5)) return error("wrong password");
        a.token = newToken();
        JsonObject o = okObject();
        o.addProperty("loginid", a.loginId);
        o.addProperty("token", a.token);
        for (String k : new String[]{"vip", "allgiftdata", "actionredpoint"}) {
            JsonArray arr = new JsonArray();
            arr.add(0);
            o.add(k, arr);
        }
        o.addProperty("dataredpoint", 0);
        o.addProperty("qaredpoint", 0);
        return o.toString();
    }

    private String signUp(JsonObject in, String kind) {
        Account a = new Account(newLoginId());
        String err = setIdentity(a, in, kind, str(in, "phonecheckcode"), str(in, "mailcheckcode"));
        if (err != null) return error(err);
        accounts.put(a.loginId, a);
        return ok();
    }

    /** Gives a the name, phone or email of the request and its encoded password; null when it worked. */
    private String setIdentity(Account a, JsonObject in, String kind, String phoneCode, String mailCode) {
        switch (kind) {
            case "name": {
                String name = dec(in, "name");
                if (name.length() < 6 || name.length() > 16) return "account must be 6-16 characters";
                if (byName(name) != null) return "account already exists";
                a.name = name;
                break;
            }
            case "phone": {
                String cc = str(in, "countrycode"), phone = str(in, "mobilephone");
                if (byPhone(cc, phone) != null) return "phone number already registered";
                if (!checkCode(cc + " " + phone, phoneCode)) return "wrong verification code";
                a.countryCode = cc;
                a.phone = phone;
                break;
            }
            default: {
                String email = dec(in, "email");
                if (byEmail(email) != null) return "email already registered";
                if (!checkCode(email, mailCode)) return "wrong verification code";
                a.email = email;
            }
        }
        String password = dec(in, "password");
        if (password.length() < 6) return "password must be at least 6 characters";
        a.passwordMd5 = md5(password);
        return null;
    }

    private String taken(Account a) {
        JsonObject o = okObject();
        o.addProperty("result", a == null ? 0 : 1);
        return o.toString();
    }

    private String changePassword(JsonObject in) {
        Account a = byType(in);
        if (a == null) return error("no such account");
        if (!a.passwordMd5.equals(str(in, "password"))) return error("wrong password");
        String newPassword = dec(in, "newpassword");
        if (newPassword.length() < 6) return error("password must be at least 6 characters");
        a.passwordMd5 = md5(newPassword);
        return ok();
    }

    /** Binds the guest to an account that exists: that account takes over the guest's loginid. */
    private String bindExisting(JsonObject in) {
        Account guest = guestOf(in);
        if (guest == null) return error("guest login expired");
        Account a = byType(in);
        if (a == null) return error("no such account");
        if (!a.passwordMd5.equals(str(in, "password"))) return error("wrong password");
        accounts.remove(a.loginId);
        Account moved = new Account(guest.loginId);
        copyIdentity(a, moved);
        accounts.put(moved.loginId, moved);
        return ok();
    }

    /** Binds the guest to a new account: the guest keeps its loginid and gains the identity. */
    private String bindNew(JsonObject in) {
        Account guest = guestOf(in);
        if (guest == null) return error("guest login expired");
        String type = str(in, "type");
        String kind = "2".equals(type) ? "phone" : "3".equals(type) ? "email" : "name";
        Account tmp = new Account(guest.loginId);
        String err = setIdentity(tmp, in, kind, str(in, "checkcode"), str(in, "checkcode"));
        if (err != null) return error(err);
        copyIdentity(tmp, guest);
        return ok();
    }

    private String socialLogin(String kind, String id, String name, String passwordMd5, int prefix) {
        if (id.length() < prefix || !md5(id.substring(0, prefix)).equals(passwordMd5)) return error("sign-in refused");
        Account a = bySocial(kind, id);
        if (a == null) {
            a = new Account(newLoginId());
            setSocial(a, kind, id, name);
            a.passwordMd5 = passwordMd5;
            accounts.put(a.loginId, a);
        }
        return login(a, passwordMd5);
    }

    private String bindSocial(JsonObject in, String kind, String id, String name, int prefix) {
        Account guest = guestOf(in);
        if (guest == null) return error("guest login expired");
        if (id.length() < prefix || !md5(id.substring(0, prefix)).equals(str(in, "password"))) return error("sign-in refused");
        if (bySocial(kind, id) != null) return error("this account is already bound");
        setSocial(guest, kind, id, name);
        guest.passwordMd5 = str(in, "password");
        return ok();
    }

    private String profile(JsonObject in) {
        Account a = authorised(in);
        if (a == null) return error("login expired");
        JsonObject o = okObject();
        for (Map.Entry<String, String> e : a.profile.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o.toString();
    }

    private String updateProfile(JsonObject in) {
        Account a = authorised(in);
        if (a == null) return error("login expired");
        String phone = str(in, "mobilephone");
        if (!phone.isEmpty() && !checkCode(str(in, "countrycode") + " " + phone, str(in, "phonecheckcode")))
            return error("wrong verification code");
        for (String k : PROFILE_FIELDS) {
            String v = "email".equals(k) ? dec(in, k) : str(in, k);
            if (!v.isEmpty()) a.profile.put(k, v);
        }
        return ok();
    }

    // ---- codes, recovery, roles -----------------------------------------------------------

    private String sendCode(String to) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(to, code);
        System.out.println("[account server] verification code for " + to + ": " + code);
        return ok();
    }

    private boolean checkCode(String to, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(to));
    }

    private String recover(String path, JsonObject in) {
        Account a = byType(in);
        if (a == null) return error("no such account");
        String to = a.email != null ? a.email : a.phone != null ? a.countryCode + " " + a.phone : a.name;
        System.out.println("[account server] " + ("701".equals(path) ? "password reset" : "account recovery")
                + " sent for " + to);
        return ok();
    }

    private String role(String path, JsonObject in) {
        Account a = accounts.get(str(in, "loginid"));
        if (a == null) return error("no such account");
        if (!"610".equals(path) && !a.token.equals(str(in, "token"))) return error("login expired");
        String what = "605".equals(path) ? "create" : "606".equals(path) ? "login" : "607".equals(path) ? "levelup" : "rename";
        String line = what + " " + a.loginId + " server=" + str(in, "serverid")
                + ("610".equals(path) ? " role=" + str(in, "gameuuid") + " name=" + str(in, "newname")
                : " name=" + str(in, "nameingame") + ("605".equals(path) ? " role=" + str(in, "gameuuid") : " level=" + str(in, "gamelv")));
        roleLog.add(line);
        System.out.println("[account server] role " + line);
        return ok();
    }

    // ---- lookups --------------------------------------------------------------------------

    private Account byName(String name) {
        for (Account a : accounts.values()) if (name.equals(a.name)) return a;
        return null;
    }

    private Account byPhone(String cc, String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone) && cc.equals(a.countryCode)) return a;
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (email.equals(a.email)) return a;
        return null;
    }

    private Account bySocial(String kind, String id) {
        for (Account a : accounts.values()) {
            String have = "fb".equals(kind) ? a.fbId : "gp".equals(kind) ? a.gpId : a.naverId;
            if (id.equals(have)) return a;
        }
        return null;
    }

    /** "type" 1 name, 2 phone, 3 email, as the change-password, bind and recovery requests send it. */
    private Account byType(JsonObject in) {
        switch (str(in, "type")) {
            case "1": return byName(dec(in, "name"));
            case "2": return byPhone(str(in, "countrycode"), str(in, "mobilephone"));
            case "3": return byEmail(dec(in, "email"));
            default: return null;
        }
    }

    private Account guestOf(JsonObject in) {
        Account a = accounts.get(str(in, "loginid"));
        return a != null && a.isGuest() && a.token.equals(str(in, "token")) ? a : null;
    }

    private Account authorised(JsonObject in) {
        Account a = accounts.get(str(in, "loginid"));
        return a != null && a.token.equals(str(in, "token")) ? a : null;
    }

    private static void setSocial(Account a, String kind, String id, String name) {
        if ("fb".equals(kind)) { a.fbId = id; a.fbName = name; }
        else if ("gp".equals(kind)) { a.gpId = id; a.gpName = name; }
        else { a.naverId = id; a.naverName = name; }
    }

    private static void copyIdentity(Account from, Account to) {
        to.passwordMd5 = from.passwordMd5;
        to.name = from.name;
        to.countryCode = from.countryCode;
        to.phone = from.phone;
        to.email = from.email;
        to.fbId = from.fbId;
        to.fbName = from.fbName;
        to.gpId = from.gpId;
        to.gpName = from.gpName;
        to.naverId = from.naverId;
        to.naverName = from.naverName;
        to.profile.putAll(from.profile);
    }

    // ---- helpers --------------------------------------------------------------------------

    private String newLoginId() {
        String id;
        do {
            id = String.valueOf(10000000 + random.nextInt(90000000));
        } while (accounts.containsKey(id));
        return id;
    }

    private String newToken() {
        return new BigInteger(64, random).toString(16);
    }

    static int fbPrefix(String id) {
        return id.length() >= 8 ? 8 : 4;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Decodes a field in the SDK's field encoding. */
    static String dec(JsonObject o, String key) {
        return new String(Base64.getDecoder().decode(str(o, key)), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject okObject() {
        JsonObject o = new JsonObject();
        o.addProperty("error", "00");
        return o;
    }

    static String ok() {
        return okObject().toString();
    }

    static String error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return new Gson().toJson(o);
    }
}
