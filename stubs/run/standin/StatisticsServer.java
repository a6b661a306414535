/*
 * Stand-in for the game statistics service (the real one can't be had here). It listens on
 * 127.0.0.1:18666. Events POSTed to /statistics arrive as Base64 of their JSON; it prints each
 * decoded event on one line and keeps it (an undecodable one gets 400). A GET of
 * /statistics?token=... answers the embedded website's status for that token: Normal for a token,
 * Error for none. /website is the website's default page; its buttons ask the app, through the
 * page's "MiGameWebsite" object, to share and to close.
 */
package standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class StatisticsServer {
    public static final int PORT = 18666;

    static final String PAGE = "<!DOCTYPE html><html><body><h3>Official website</h3>"
            + "<button onclick=\"MiGameWebsite.share('WeChat','WebPage','','Official website','','','',location.href)\">Share</button> "
            + "<button onclick=\"MiGameWebsite.close('finish')\">Close</button><p id=\"r\"></p>"
            + "<script>function onShareResult(ok) { document.getElementById('r').textContent = 'shared: ' + ok; }</script>"
            + "</body></html>";

    private final HttpServer server;
    private final List<String> events = new ArrayList<>();

    private StatisticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/statistics", this::statistics);
        server.createContext("/website", ex -> AccountServer.send(ex, 200, "text/html; charset=utf-8", PAGE));
        server.start();
    }

    public static StatisticsServer start() throws IOException {
        return new StatisticsServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decoded events received since the last call, oldest first. */
    public synchronized List<String> takeEvents() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private void statistics(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            String query = ex.getRequestURI().getRawQuery();
            String token = query != null && query.startsWith("token=")
                    ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
            AccountServer.send(ex, 200, "text/plain", token.isEmpty() ? "Error" : "Normal");
            return;
        }
        String event;
        try {
            byte[] body = Base64.getDecoder().decode(ex.getRequestBody().readAllBytes());
            event = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().toString();
        } catch (RuntimeException e) {
            AccountServer.send(ex, 400, "text/plain", "bad event: " + e.getMessage());
            return;
        }
        synchronized (this) {
            events.add(event);
        }
        System.out.println("[statistics] " + event);
        AccountServer.send(ex, 200, "text/plain", "ok");
    }
}
