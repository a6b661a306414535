/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.velrobex.function;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String str) {
		String ret = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("UTF-8"));
			byte result[] = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : result) {
				String temp = Integer.toHexString(b & 0xFF);
				// toHexString drops leading zeros, so the byte 0x0A gives "a", which is padded to
				// "0a" to keep every byte two characters.
				while (temp.length() < 2) {
					temp = '0' + temp;
				}
				sb.append(temp);
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}
}
