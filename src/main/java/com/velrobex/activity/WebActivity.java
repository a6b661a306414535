/*
 * Shows a web page in a WebView sized to the full landscape screen, with an optional header title
 * and image passed as resource ids in the intent. loadContent reads the extras, wires the header,
 * and then either POSTs the data to the url or loads it with a GET, depending on kind. onCreate
 * then sizes the window from GameValue's screen sides. Links stay inside the WebView, and the
 * hardware back key is swallowed, so the header button or the home menu item is what finishes the
 * activity.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends Activity {

	private WebView webView = null;
	/**
	 * 1 selects a POST of the data extra; any other value, including the default 0, selects a
	 * plain GET.
	 */
	private int kind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "activity_web"));

		try {
			loadContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.height = GameValue.getScreenShort();
		wlp.width = GameValue.getScreenLong();
		wlp.alpha = 1;
		wlp.dimAmount = 0;
		getWindow().setAttributes(wlp);
	}

	private void loadContent() throws UnsupportedEncodingException {
		Intent intent = getIntent();
		
		kind = intent.getIntExtra("kind", 0);
		String url = intent.getStringExtra("url");
		String data = intent.getStringExtra("data");
		
		// Both are resource ids, and 0, the default when the extra is missing, leaves the header
		// view as the layout defines it.
		int title = intent.getIntExtra("title", 0);
		int image = intent.getIntExtra("image", 0);
		

		ImageButton btn_back = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_btn"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});
		
		TextView txtTitle = (TextView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_web"));
		if (title > 0)
			txtTitle.setText(title);
		
		ImageView imgvTitle = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_image"));
		if (image > 0)
			imgvTitle.setImageResource(image);
		
		
		webView = (WebView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "web_view_001"));
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());

		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// With kind 1 the data string becomes the body of a POST to url; with any other kind, data
		// is ignored.
		if(kind == 1) {
			byte[] post_bytes = EncodingUtils.getBytes(data, "base64"); 
			webView.postUrl(url, post_bytes);
		} else {
			webView.loadUrl(url);
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded back into this WebView instead of being handed to another app.
			view.loadUrl(url);
			return true;
		}
	};
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the activity's default back handling, so the
		// back key does not close this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        switch (item.getItemId()) {  
        	// android.R.id.home is the action bar's home item, and selecting it closes the
        	// activity just as the header button does.
        	case android.R.id.home:  
        		finish();  
            return true;  
            default:  
                return super.onOptionsItemSelected(item);  
        }  
	}


}
