package com.velrobex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrobex.common.GameValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import standin.AccountServer;

/** The account requests, called as the SDK's screens call them, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private static AccountServer server;
    private static int serial;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String host = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("SDK_HOST");
        GameValue.setHost(host);
        GameValue.initDevice(activity);
    }

    /** Runs a request and waits until its handler gets the reply on the main looper. */
    public static Bundle await(Consumer<Handler> request) throws InterruptedException {
        final Bundle[] reply = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData();
            }
        };
        request.accept(handler);
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (reply[0] == null) throw new AssertionError("no reply");
        return reply[0];
    }

    static String unique(String prefix) {
        return prefix + (++serial) + System.nanoTime() % 10000;
    }

    private String guest() throws Exception {
        Bundle created = await(h -> new GuestRegister(activity).register(h));
        assertTrue(created.getString("senddata"), created.getBoolean("sendresult"));
        String id = created.getString("account");
        Bundle login = await(h -> new LoginRequest2(activity).login(id, h));
        assertTrue(login.getString("senddata"), login.getBoolean("sendresult"));
        return id;
    }

    private String phoneCode(String cc, String phone) throws Exception {
        Bundle sent = await(h -> new CodeRequest(activity).send(2, cc, phone, h));
        assertEquals(0, sent.getInt("result"));
        return server.codeFor(cc, phone);
    }

    @Test
    public void guestRegisterThenGuestLogin() throws Exception {
        String id = guest();
        assertEquals(1, GameValue.getLoginType());
        assertEquals(id, GameValue.getFastAccount());
        assertEquals(id, GameValue.getLoginid());
        assertFalse(GameValue.getToken().isEmpty());
    }

    @Test
    public void accountSignUpLoginAndWrongPassword() throws Exception {
        String name = unique("player");
        Bundle free = await(h -> new SendCodeRequest(activity).sendCode(4, name, h));
        assertEquals(0, free.getInt("result"));
        Bundle signUp = await(h -> new SignUp(activity).signUp(4, name, "secret1", h));
        assertTrue(signUp.getString("senddata"), signUp.getBoolean("sendresult"));
        Bundle taken = await(h -> new SendCodeRequest(activity).sendCode(4, name, h));
        assertTrue(taken.getBoolean("sendresult"));
        assertEquals(1, taken.getInt("result"));
        Bundle again = await(h -> new SignUp(activity).signUp(4, name, "secret1", h));
        assertFalse(again.getBoolean("sendresult"));

        Bundle login = await(h -> new RegisterRequest2(activity).startRegister(4, name, "secret1", h));
        assertTrue(login.getBoolean("sendresult"));
        assertEquals(4, GameValue.getLoginType());
        assertEquals(name, GameValue.getAccount());

        Bundle wrong = await(h -> new RegisterRequest2(activity).startRegister(4, name, "secret2", h));
        assertFalse(wrong.getBoolean("sendresult"));
        assertEquals("wrong password", wrong.getString("senddata"));
    }

    @Test
    public void phoneSignUpWithCode() throws Exception {
        String phone = unique("0912");
        Bundle wrongCode = await(h -> new VerifyCodeRequest(activity).verify("886", phone, "0000", h));
        assertFalse(wrongCode.getBoolean("sendresult"));
        assertEquals(1, wrongCode.getInt("result"));
        String code = phoneCode("886", phone);
        Bundle verified = await(h -> new VerifyCodeRequest(activity).verify("886", phone, code, h));
        assertTrue(verified.getBoolean("sendresult"));
        Bundle signUp = await(h -> new SignUp(activity).signUpWithCode(2, "886", phone, "secret1", code, h));
        assertTrue(signUp.getString("senddata"), signUp.getBoolean("sendresult"));
        Bundle taken = await(h -> new SendCodeRequest(activity).sendCodeWithCountry(2, "886", phone, h));
        assertEquals(1, taken.getInt("result"));
        Bundle login = await(h -> new RegisterRequest2(activity).startRegisterWithCountry(2, "886", phone, "secret1", h));
        assertTrue(login.getBoolean("sendresult"));
        assertEquals("886", GameValue.getPhoneTitle());
    }

    @Test
    public void guestBoundToNewAndToExistingAccountKeepsItsLoginId() throws Exception {
        String guestId = guest();
        String name = unique("binder");
        Bundle bound = await(h -> new RegisterRequest(activity).register(4, name, "secret1", h));
        assertTrue(bound.getString("senddata"), bound.getBoolean("sendresult"));
        assertEquals("", GameValue.getSessionData());
        await(h -> new RegisterRequest2(activity).startRegister(4, name, "secret1", h));
        assertEquals(guestId, GameValue.getLoginid());

        String other = unique("existing");
        await(h -> new SignUp(activity).signUp(4, other, "secret1", h));
        String secondGuest = guest();
        Bundle wrong = await(h -> new LoginRequest(activity).login(4, other, "nope123", h));
        assertEquals("wrong password", wrong.getString("senddata"));
        Bundle joined = await(h -> new LoginRequest(activity).login(4, other, "secret1", h));
        assertTrue(joined.getString("senddata"), joined.getBoolean("sendresult"));
        await(h -> new RegisterRequest2(activity).startRegister(4, other, "secret1", h));
        assertEquals(secondGuest, GameValue.getLoginid());
    }

    @Test
    public void changePasswordThenRecovery() throws Exception {
        String name = unique("changer");
        await(h -> new SignUp(activity).signUp(4, name, "secret1", h));
        Bundle wrongOld = await(h -> new ChangePasswordRequest(activity).changePasswordByName(1, name, "secret9", "secret2", h));
        assertFalse(wrongOld.getBoolean("sendresult"));
        Bundle changed = await(h -> new ChangePasswordRequest(activity).changePasswordByName(1, name, "secret1", "secret2", h));
        assertTrue(changed.getString("senddata"), changed.getBoolean("sendresult"));
        assertEquals("secret2", GameValue.getPassword());
        assertTrue(await(h -> new RegisterRequest2(activity).startRegister(4, name, "secret2", h)).getBoolean("sendresult"));

        assertTrue(await(h -> new AccountRecovery(activity).sendRecovery(4, name, "", "", "", h)).getBoolean("sendresult"));
        assertTrue(await(h -> new AccountRecovery(activity).sendRecoveryAlt(4, name, "", "", "", h)).getBoolean("sendresult"));
        Bundle unknown = await(h -> new AccountRecovery(activity).sendRecovery(4, unique("nobody"), "", "", "", h));
        assertEquals("no such account", unknown.getString("senddata"));
    }

    @Test
    public void tokenVerifyAndProfileUpdate() throws Exception {
        guest();
        String phone = unique("0933");
        String code = phoneCode("852", phone);
        String fields = "\",\"realname\":\"Ann Lee\",\"gender\":\"2\",\"birthdayyear\":\"1990\",\"birthdaymonth\":\"4\","
                + "\"birthdayday\":\"12\",\"countrycode\":\"852\",\"mobilephone\":\"" + phone + "\",\"phonecheckcode\":\""
                + code + "\",\"email\":\"" + com.velrobex.function.FieldEncoder.encode("ann@example.org", "")
                + "\",\"emailcheckcode\":\"\",\"address\":\"Harbour Road";
        Bundle saved = await(h -> new TokenCheckRequest(activity).checkToken(fields, h));
        assertTrue(saved.getString("senddata"), saved.getBoolean("sendresult"));
        Bundle blank = await(h -> new TokenCheckRequest(activity).checkToken(fields.replace("Ann Lee", ""), h));
        assertTrue(blank.getBoolean("sendresult"));

        Bundle verified = await(h -> new TokenVerifier(activity).verify(h));
        assertTrue(verified.getBoolean("sendresult"));
        assertEquals("Ann Lee", GameValue.getUserInfo().getRealName());
        assertEquals("1990", GameValue.getUserInfo().getBirthYear());
        assertEquals("ann@example.org", GameValue.getUserInfo().getEmail());
        assertEquals(phone, GameValue.getUserInfo().getMobilePhone());
    }

    @Test
    public void socialLoginsAndBinds() throws Exception {
        String gp = unique("1088776655");
        Bundle google = await(h -> new GamePlatformRegister(activity).register(gp, "Gina", h));
        assertTrue(google.getString("senddata"), google.getBoolean("sendresult"));
        assertEquals(6, GameValue.getLoginType());
        String googleId = GameValue.getLoginid();
        await(h -> new GamePlatformRegister(activity).register(gp, "Gina", h));
        assertEquals(googleId, GameValue.getLoginid());

        String fb = unique("2233445566");
        Bundle facebook = await(h -> new FacebookRegister(activity).registerWithData(fb, "Fay", new String[]{"app1", "u1"}, h));
        assertTrue(facebook.getString("senddata"), facebook.getBoolean("sendresult"));
        assertEquals(5, GameValue.getLoginType());
        assertEquals("Fay", GameValue.getFbName());

        String naver = unique("nina") + "@naver.example";
        Bundle nav = await(h -> new NaverLogin(activity).login(naver, "Nina", h));
        assertTrue(nav.getString("senddata"), nav.getBoolean("sendresult"));
        assertEquals(7, GameValue.getLoginType());

        String guestG = guest();
        String gp2 = unique("3099887766");
        Bundle bindG = await(h -> new GooglePlayBindRequest(activity).bind(gp2, "Gus", h));
        assertTrue(bindG.getString("senddata"), bindG.getBoolean("sendresult"));
        await(h -> new GamePlatformRegister(activity).register(GameValue.getGpId(), GameValue.getGpName(), h));
        assertEquals(guestG, GameValue.getLoginid());

        String guestF = guest();
        String fb2 = unique("4455667788");
        Bundle bindF = await(h -> new SaveFacebookDataRequest(activity).save(fb2, "Fred", new String[]{"app1", "u2"}, h));
        assertTrue(bindF.getString("senddata"), bindF.getBoolean("sendresult"));
        await(h -> new FacebookRegister(activity).register(GameValue.getFbId(), GameValue.getFbName(), h));
        assertEquals(guestF, GameValue.getLoginid());

        String guestN = guest();
        String naver2 = unique("ned") + "@naver.example";
        Bundle bindN = await(h -> new NaverBindRequest(activity).bind(naver2, "Ned", h));
        assertTrue(bindN.getString("senddata"), bindN.getBoolean("sendresult"));
        await(h -> new NaverLogin(activity).login(GameValue.getNaverId(), GameValue.getNaverName(), h));
        assertEquals(guestN, GameValue.getLoginid());
        Bundle twice = await(h -> new NaverBindRequest(activity).bind(naver2, "Ned", h));
        assertFalse(twice.getBoolean("sendresult"));
    }

    @Test
    public void roleRequestsReachTheServer() throws Exception {
        String id = guest();
        RoleRequest roles = new RoleRequest(activity);
        GameValue.setDeviceModel("TW");
        GameValue.setBuildVersion("zh-TW");
        roles.createGameRole(3, "Hero", "r-77");
        waitForRole("create " + id + " server=3 name=Hero role=r-77");
        new RoleRequest(activity).createRole(3, 1, "Hero");
        waitForRole("login " + id + " server=3 name=Hero level=1");
        new RoleRequest(activity).updateRole(3, 9, "Hero");
        waitForRole("levelup " + id + " server=3 name=Hero level=9");
        new RoleRequest(activity).renameRole(3, "r-77", "Hero2");
        waitForRole("rename " + id + " server=3 role=r-77 name=Hero2");
    }

    private void waitForRole(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!server.roleEvents().contains(line) && System.currentTimeMillis() < end) Thread.sleep(5);
        assertTrue(server.roleEvents().toString(), server.roleEvents().contains(line));
    }

    @Test
    public void refusedConnectionIsReportedAsFailure() throws Exception {
        server.stop();
        try {
            Bundle reply = await(h -> new RegisterRequest2(activity).startRegister(4, "someone", "secret1", h));
            assertFalse(reply.getBoolean("sendresult"));
            assertTrue(reply.getString("senddata"), reply.getString("senddata").contains("Connect"));
        } finally {
            server = AccountServer.start();
        }
    }

    @Test
    public void fieldEncodingIsJsonSafe() {
        assertEquals("", com.velrobex.function.FieldEncoder.encode(null, ""));
        String enc = com.velrobex.function.FieldEncoder.encode("名字\"x\\ and a long enough value to wrap lines", "");
        assertFalse(enc.contains("\"") || enc.contains("\n") || enc.contains("\\"));
    }
}
