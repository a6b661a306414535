/*
 * Static helpers for HTTP requests, MD5 hashing, configuration lookup, date conversion and
 * key=value file parsing. HTTP and asset reads print their errors and return whatever text or map
 * they had built so far. Date helpers all use the "yyyy/MM/dd HH:mm:ss" pattern in the default
 * time zone. readAddress fills the shared _addressMap and _addressData. getAddressData and
 * getAddressValue depend on that state and throw Error if no read has run.
 */
package com.zaltanex.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Util {

	/**
	 * Sends str encoded as UTF-8 as a form-encoded body, with 20-second connect and read timeouts.
	 * The status code is not checked; any exception is printed and the text read so far, possibly
	 * "", is returned.
	 */
	public static String doPost(String url, String str) {
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		// 请求的地址，要记得加http
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpParams param = client.getParams();

			HttpConnectionParams.setConnectionTimeout(param, 20000);
			HttpConnectionParams.setSoTimeout(param, 20000);

			HttpPost request = new HttpPost(url);

			// 设定 HTTP Header (例如 Content-Type)
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded");

			// 填充 HTTP 内容
			request.setEntity(new ByteArrayEntity(str.getBytes("UTF-8")));
			// 发出 HTTP request
			HttpResponse response = client.execute(request);

			HttpEntity resEntity = response.getEntity();
			in = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));

			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
				// Every line gets CRLF appended, so a body "a\nb" comes back as "a\r\nb\r\n".
				sb.append("\r\n");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A new client is made per call, so its connection manager is shut down each time.
			client.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	public static String doGet(String str) {
		StringBuffer sb = new StringBuffer();
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(str);
		httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

		try {
			HttpResponse response = httpclient.execute(httpget);

			int statusCode = response.getStatusLine().getStatusCode();

			// Only a 200 response is read; any other status and every exception make this return
			// "".
			if (statusCode == 200) {
				HttpEntity resEntity = response.getEntity();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						resEntity.getContent()));

				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
					sb.append("\r\n");
				}

				in.close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes so the result is always 32 lowercase hex characters, e.g.
			// byte 0x0A becomes "0a" rather than "a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	// 获取配制文件内容
	public static String getConfig(String str) throws Exception {
		String result = "";
		try {
			// Reloads /conf.Properties from the classpath on every call; a missing file or missing
			// key both yield "".
			InputStream in = Util.class
					.getResourceAsStream("/conf.Properties");
			Properties p = new Properties();

			p.load(in);
			in.close();
			// 根据属性关键字获取属性值
			result = p.get(str).toString().trim();
		} catch (Exception e) {
			System.out.println("配置文件不存在" + e.toString());
			result = "";
		}
		return result;
	}

	/* 判断字符串是否为空，空返回true; 非空返回false */
	public static boolean stringIsNullOrEmpty(String str) {
		if (str == null || str.length() <= 0)
			return true;
		else
			return false;
	}

	public static String getCurrentDate() {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		return sf.format(d);
	}

	public static String getDateToString(long time) {
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sf.format(d);
	}

	public static long getStringToDate(String time) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		try {
			// If parsing fails, date keeps the current time, so bad input returns "now" in
			// milliseconds.
			date = sf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date.getTime();
	}

	public static long getCurSysTime() {
		Date d = new Date();
		return d.getTime();
	}

	public static void readAddress(String dir, String file) {
		PLog.d("Util", "readAddress " + dir + " " + file);
		readAddress(new File(dir, file));
	}

	public static void readAddress(File f) {
		// A missing file is only logged; the FileInputStream below then throws, the IOException is
		// caught, and both static fields stay as they were.
		if (!f.exists()) {
			PLog.d("Util", "not exist " + f.getAbsolutePath());
		}
		PLog.d("Util", "readAddress " + f.getAbsolutePath());

		// The map is created once and kept across calls, so later reads add to it rather than
		// replace it.
		if (_addressMap == null) {
			_addressMap = new HashMap<String, String>();
		}

		try {
			InputStream is = new FileInputStream(f);

			StringBuilder buffer = new StringBuilder();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line;
			for (;;) {
				line = reader.readLine();
				if (line != null) {
					// Raw lines, comments included, are concatenated with no separators to form
					// _addressData.
					buffer.append(line);

					String linevalue = line.trim();
					if (linevalue.startsWith("//")) {
						continue;
					}
					// Only the first '=' splits, so "k=a=b" gives key "k" and value "a=b"; lines
					// without '=' or with an empty key are skipped.
					int id = linevalue.indexOf("=");
					if (id == -1) {
						continue;
					}

					String key = linevalue.substring(0, id).trim();
					if (key.length() < 1 || key.startsWith("//")) {
						continue;
					}

					String value = linevalue.substring(id + 1).trim();
					// The first value seen for a key wins, even across repeated readAddress calls:
					// "host=a" and then "host=b" keeps "a".
					if (!_addressMap.containsKey(key)) {
						_addressMap.put(key, value);
					}
				} else {
					break;
				}
			}

			reader.close();
			is.close();

			// Replaced on every successful read, unlike the map, which accumulates.
			_addressData = buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getAddressData() {
		if (_addressData == null) {
			throw new Error("must readAddress first");
		}
		return _addressData;
	}

	public static String getAddressValue(String key) {
		if (_addressMap == null) {
			throw new Error("must readAddress first");
		}

		if (_addressMap.containsKey(key)) {
			return _addressMap.get(key);
		} else {
			// Unknown keys give "" rather than null.
			return "";
		}
	}

	/**
	 * Same parsing rules as readAddress, but it reads from the app's assets, treats '#' as the
	 * comment marker and returns a new map. On failure it returns the pairs parsed so far.
	 */
	public static HashMap<String, String> readFileContent(Context context,
			String file) {
		PLog.d("Util", "not exist   " + file);
		HashMap<String, String> contentMap = new HashMap<String, String>();

		try {
			InputStream is = context.getAssets().open(file);

			StringBuilder buffer = new StringBuilder();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line;
			for (;;) {
				line = reader.readLine();
				if (line != null) {
					buffer.append(line);

					String linevalue = line.trim();
					if (linevalue.startsWith("#")) {
						continue;
					}
					int id = linevalue.indexOf("=");
					if (id == -1) {
						continue;
					}

					String key = linevalue.substring(0, id).trim();
					if (key.length() < 1 || key.startsWith("#")) {
						continue;
					}

					String value = linevalue.substring(id + 1).trim();
					if (!contentMap.containsKey(key)) {
						contentMap.put(key, value);
					}
				} else {
					break;
				}
			}

			reader.close();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return contentMap;
	}

	/**
	 * Shared by all callers; filled only by readAddress.
	 */
	private static String _addressData;
	private static HashMap<String, String> _addressMap;
}
