package com.xiaomi.migamechannel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.migamechannel.callback.MiGameOfficialWebsiteCallback;

/**
 * The embedded official website: a web view on the given url, or on the page of the app's
 * meta-data MI_WEBSITE_URL. The page reaches the game through the JavaScript object
 * "MiGameWebsite": share(shareType, contentType, text, title, description, thumbImageBase64,
 * imageBase64, url) and close(result); a share result comes back to the page as
 * onShareResult(success). The Back key closes it with a null result.
 */
public class MiGameWebsiteActivity extends Activity {
  static MiGameOfficialWebsiteCallback callback;
  private static MiGameWebsiteActivity current;
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    current = this;
    String url = getIntent().getStringExtra("url");
    if (url == null) {
      try {
        url = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
            .metaData.getString("MI_WEBSITE_URL");
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient());
    webView.addJavascriptInterface(new Page(), "MiGameWebsite");
    setContentView(webView);
    webView.loadUrl(url);
  }

  @Override
  public void onBackPressed() {
    close(null);
  }

  @Override
  protected void onDestroy() {
    if (current == this) {
      current = null;
    }
    super.onDestroy();
  }

  private void close(String result) {
    MiGameOfficialWebsiteCallback closed = callback;
    callback = null;
    finish();
    if (closed != null) {
      closed.finish(result);
    }
  }

  static void shareResult(final boolean success) {
    final MiGameWebsiteActivity activity = current;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.webView.evaluateJavascript("onShareResult(" + success + ")", null);
        }
      });
    }
  }

  private static byte[] decode(String base64) {
    return base64 == null || base64.isEmpty() ? null : Base64.decode(base64, Base64.DEFAULT);
  }

  /** The page's requests; they arrive on the web view's own thread and are handled on the UI thread. */
  final class Page {
    @JavascriptInterface
    public void share(final String shareType, final String contentType, final String text, final String title,
                      final String description, final String thumbImage, final String image, final String url) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.share(MiGameOfficialWebsiteShareType.valueOf(shareType),
                MiGameOfficialWebsiteShareContentType.valueOf(contentType), text, title, description,
                decode(thumbImage), decode(image), url);
          }
        }
      });
    }

    @JavascriptInterface
    public void close(final String result) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MiGameWebsiteActivity.this.close(result);
        }
      });
    }
  }
}
