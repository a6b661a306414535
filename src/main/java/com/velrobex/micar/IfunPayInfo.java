package com.velrobex.micar;

import com.zaltanex.base.PayInfoBase;

/**
 * A pay request as the game sends it for the ifun platform: the product, the paying role, and the
 * Google Play product id with its prices.
 */
public class IfunPayInfo extends PayInfoBase {
	public String cpUserInfo = "";
	public long role_balance;
	public String role_vip;
	public int role_level;
	public String role_userparty;
	public String role_name;
	public String role_id;
	public String role_servername;
	public int role_serverid;

	public float ifun_usd;
	public float ifun_twd;
	public String ifun_productid;
}
