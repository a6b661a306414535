package com.velrobex.model;

import com.google.gson.annotations.SerializedName;

public class CodeResponse {


	@SerializedName("error")
	private String error;
	// 1: the name or number is already taken, 0: it is free
	@SerializedName("result")
	private int result;

	public String getErrorString () {
		return error;
	}

	public int getResultCode () {
		return result;
	}

	public String toString() {

		return "CodeResponse [error=" + error + ", result=" + result + "]\n\n";
	}
}
