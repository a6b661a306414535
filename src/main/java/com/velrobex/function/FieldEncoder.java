package com.velrobex.function;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class FieldEncoder {

	/**
	 * Encodes a field of the account protocol (names, emails, the IMEI, passwords being set) as
	 * Base64 of its UTF-8 bytes, without line breaks, so the result sits safely inside a JSON
	 * string. The server decodes it. A null value gives "".
	 */
	public static String encode(String value, String key) {
		if (value == null)
			return "";
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
