/*
 * Opens a share page in a WebView, builds its address from four intent extras, and closes itself
 * when navigation reaches a closing address. onCreate sets the layout and calls loadShareContent,
 * which wires the back button, builds the URL and loads it. onCreate then sizes the window from
 * GameValue's screen sides; GameValue.initScreen must have run first, or both sides are zero. The
 * webViewClient field keeps every other navigation inside the same WebView.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

public class Web2Activity extends Activity {

	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the view ids below are looked up by name at run time, so they must exist
		// in the application's resources under exactly these names.
		setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "activity_web"));

		try {
			// An encoding failure is only printed, and the window sizing below still runs.
			loadShareContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// Height takes the short screen side and width the long one, so the window fills a
		// landscape screen.
		wlp.height = GameValue.getScreenShort();
		wlp.width = GameValue.getScreenLong();
		wlp.alpha = 1;
		// A dim amount of 0 leaves whatever lies behind the window undimmed.
		wlp.dimAmount = 0;
		getWindow().setAttributes(wlp);
	}

	private void loadShareContent() throws UnsupportedEncodingException {
		Intent intent = getIntent();

		// Missing extras become empty strings, so URLEncoder.encode below is never handed null.
		String title = Objects.toString(intent.getStringExtra("title"), "");
		String description = Objects.toString(intent.getStringExtra("description"), "");
		String quote = Objects.toString(intent.getStringExtra("quote"), "");
		String picture = Objects.toString(intent.getStringExtra("picture"), "");

		ImageButton btn_back = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_btn"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Web2Activity.this.finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_web"));
		txtTitle.setText("");
	

		// Each value is form-encoded as UTF-8, so a title of "Hi there" is sent as "Hi+there"; the
		// u parameter is fixed and takes no extra.
		String url = "https://www.facebook.com/sharer.php?u=http://app.service.example&picture="+URLEncoder.encode(picture, "UTF-8")
				+"&title="+URLEncoder.encode(title, "UTF-8")+"&description="+URLEncoder.encode(description, "UTF-8")+"&quote="+URLEncoder.encode(quote, "UTF-8");
		
		webView = (WebView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "web_view_001"));
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());

		// An initial scale of 1 together with overview mode and a wide viewport zooms the page out
		// until its full width fits the view.
		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(url);
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("url   ", url);
			// A URL containing either marker closes the activity, and any other URL is loaded into
			// this same WebView; returning true in both cases tells the WebView the app has
			// handled the navigation.
			if (url.contains("/return/close?#") || url.contains("katana&referrer")) {
				
				finish();

			} else {
				view.loadUrl(url);
			}
			return true;
		}
	};
}
