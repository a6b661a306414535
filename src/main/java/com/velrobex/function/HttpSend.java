/*
 * Sends a JSON string as the body of an HTTP POST and returns the response body as text. Each call
 * builds its own client and shuts its connection manager down in the finally block, so no
 * connection outlives the call.
 */
package com.velrobex.function;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpSend {
	
	public static String Post(String url, String json) {
        String result = "";
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpost = new HttpPost(url);
            httpost.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity se = new StringEntity(json, "utf8");
            httpost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpost);
            result = EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
            // On any exception the exception's toString is returned in place of a response body,
            // so callers get a string either way.
            result = e.toString();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

}
