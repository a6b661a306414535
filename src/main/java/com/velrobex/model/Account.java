/*
 * Gson-mapped reply holding an error field and a login ID; getCode returns the error and
 * getAccount returns the login ID.
 */
package com.velrobex.model;

import com.google.gson.annotations.SerializedName;

public class Account {


    @SerializedName("error")
	private String error;
	@SerializedName("loginid")
	private String loginId;
	public String getCode () {
		return error;
	}
	
	public String getAccount () {
		return loginId;
	}
	public String toString() {
	
		return "Account [error=" + error + ", loginid="+loginId+"]\n\n";
	}
}
