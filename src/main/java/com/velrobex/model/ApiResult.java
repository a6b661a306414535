/*
 * Gson-mapped reply carrying only an error string, which getErrorString returns and toString
 * prints.
 */
package com.velrobex.model;

import com.google.gson.annotations.SerializedName;

public class ApiResult {


	@SerializedName("error")
	private String error;

	public String getErrorString () {
		return error;
	}
	
	public String toString() {
	
		return "Result [error=" + error + "]\n\n";
	}
}
