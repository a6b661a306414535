/*
 * Gson-mapped account status reply: error, login ID, token, red-point counters, and gift and VIP
 * arrays. When an array is present, its getter returns the stored array itself, so GameValue can
 * zero its entries in place and write it back. When the reply lacked an array, the getter builds a
 * new one-element {0} array each call and does not store it.
 */
package com.velrobex.model;

import com.google.gson.annotations.SerializedName;

public class AccountDetail {


	@SerializedName("error")
	private String error;
    @SerializedName("loginid")
	private String loginId;
    @SerializedName("allgiftdata")
    private int[] allGiftData;
    /**
     * Both red-point counters stay 0 when the reply omits them, because Gson leaves missing int
     * fields at their default.
     */
    @SerializedName("dataredpoint")
    private int dataRedpoint;
    @SerializedName("qaredpoint")
    private int qaRedpoint;
    @SerializedName("actionredpoint")
    private int[] actionRedpoint;
    /**
     * GameValue.getToken reads this value.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("vip")
	private int[] vip;
	public String getCode () {
		return error;
	}
	public void setLoginId (String loginId) {
		this.loginId = loginId;
	}
	public String getLoginId () {
		return loginId;
	}
	public void setAllGiftData (int[] allGiftData) {
		this.allGiftData = allGiftData;
	}
	public int[] getAllGiftData () {
		if (allGiftData != null)
			return allGiftData;
		else {
			int[] temp_allGiftData = new int[1];
			temp_allGiftData[0] = 0;
			return temp_allGiftData;
		}
	}
	public void setDataRedpoint (int dataRedpoint) {
		this.dataRedpoint = dataRedpoint;
	}
	public void setQaRedpoint (int qaRedpoint) {
		this.qaRedpoint = qaRedpoint;
	}
	public void setActionRedpoint (int[] actionRedpoint) {
		this.actionRedpoint = actionRedpoint;
	}
	public int[] getActionRedpoint () {
		if (actionRedpoint != null)
			return actionRedpoint;
		else {
			int[] temp_actionRedpoint = new int[1];
			temp_actionRedpoint[0] = 0;
			return temp_actionRedpoint;
		}
		
	}
	public int[] getVip () {
		if (vip != null)
			return vip;
		else {
			int[] temp_vip = new int[1];
			temp_vip[0] = 0;
			return temp_vip;
		}
	}
	public String getToken () {
		return token;
	}
	public String toString() {
		// a reply may lack the arrays: print what the getters give in their place
		int[] allGiftData = getAllGiftData(), actionRedpoint = getActionRedpoint(), vip = getVip();
		String data = "Account [error=" + error + ", loginid="+loginId+", allgiftdata=[";
		// A comma goes only between elements, so {1,2,3} prints as 1,2,3; this same pattern
		// repeats for the other two arrays.
		for (int i = 0; i < allGiftData.length; i++) {
			if (i == allGiftData.length -1)
				data += allGiftData[i];
			else 
				data += allGiftData[i] + ",";
		}
		data += "], dataredpoint="+ dataRedpoint+", qaredpoint="+qaRedpoint+", actionredpoint=[";
		
		for (int i = 0; i < actionRedpoint.length; i++) {
			if (i == actionRedpoint.length -1)
				data += actionRedpoint[i];
			else
				data += actionRedpoint[i] + ",";
		}
		data += "], token=" + token + ", vip=[";
		for (int i = 0; i < vip.length; i++) {
			if (i == vip.length -1)
				data += vip[i];
			else
				data += vip[i] + ",";
		}
		
		data += "]]\n\n";
		return data;
	}
}
