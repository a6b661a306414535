package com.xiaomi.migamechannel.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.migamechannel.MiGameOfficialWebsiteStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the statistics service at the URL of the app's meta-data MI_STATISTICS_URL: an event is
 * POSTed there as its encoded payload (HTTP 200 means accepted), and a GET with ?token= answers
 * the website status's name. The callers are often on the UI thread, where Android refuses network
 * work, so each request runs on a worker thread and the caller waits for it at most WAIT_MS; every
 * failure gives false (or Error) and nothing is thrown.
 */
public final class StatisticsUploader {
  private static final int TIMEOUT_MS = 2000;
  private static final int WAIT_MS = 2 * TIMEOUT_MS + 500;
  private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "MiGameStatistics");
      t.setDaemon(true);
      return t;
    }
  });

  public static boolean send(String encodedPayload) {
    return request("", encodedPayload) != null;
  }

  public static MiGameOfficialWebsiteStatus getWebsiteStatus(String token) {
    try {
      return MiGameOfficialWebsiteStatus.valueOf(request("?token=" + URLEncoder.encode(token, "UTF-8"), null));
    } catch (Exception e) {
      return MiGameOfficialWebsiteStatus.Error;
    }
  }

  /** POSTs body (GETs when it is null) to the endpoint plus query; the reply, or null on failure. */
  private static String request(final String query, final String body) {
    Future<String> reply = worker.submit(new Callable<String>() {
      @Override
      public String call() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint() + query).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
          if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
              out.write(body.getBytes("UTF-8"));
            }
          }
          if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
          }
          ByteArrayOutputStream text = new ByteArrayOutputStream();
          try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
              text.write(buffer, 0, n);
            }
          }
          return text.toString("UTF-8").trim();
        } finally {
          connection.disconnect();
        }
      }
    });
    try {
      return reply.get(WAIT_MS, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      reply.cancel(true);
      return null;
    }
  }

  /** The running application (send takes no Context) gives the endpoint from its meta-data. */
  private static String endpoint() throws Exception {
    Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
        .metaData.getString("MI_STATISTICS_URL");
  }
}
