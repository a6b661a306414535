/*
 * Sends one of four role operations (login, create, update, rename) to the SDK server on a
 * background thread. Each public method stores its arguments and an operation code in instance
 * fields, then starts a new thread running the shared task. That task reads those fields, builds a
 * JSON body by string concatenation, posts it to port 17888 on a path chosen by the code, and
 * parses the reply as AccountDetail. The task reads the fields only when it runs, so a later call
 * on the same instance can overwrite values an earlier thread has not read yet.
 */
package com.velrobex.account;

import android.app.Activity;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.HttpSend;
import com.velrobex.model.AccountDetail;

public class RoleRequest {
	private Activity activity;
	private String roleName;
	private int gameLevel;
	private int serverId;
	/**
	 * Selects the request built in task: 0 login, 1 create, 2 update, 3 rename; any other value
	 * makes the task return without sending anything.
	 */
	private int opType;
	private String gameUuid;

	public RoleRequest(Activity ac) {
		activity = ac;
	}

	public void loginRole(int serverid, int gamelevel, String rolename) {
		opType = 0;
		roleName = rolename;
		serverId = serverid;
		gameLevel = gamelevel;
		Thread thread = new Thread(task);
		thread.start();
	}

	public void createGameRole(int serverid, String rolename, String gameuuid) {
		opType = 1;
		roleName = rolename;
		serverId = serverid;
		gameUuid = gameuuid;
		Thread thread = new Thread(task);
		thread.start();
	}

	public void updateRole(int serverid, int gamelevel, String rolename) {
		opType = 2;
		serverId = serverid;
		gameLevel = gamelevel;
		roleName = rolename;
		Thread thread = new Thread(task);
		thread.start();
	}

	public void renameRole(int serverid, String gameuuid, String rolename) {
		opType = 3;
		serverId = serverid;
		gameUuid = gameuuid;
		roleName = rolename;
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Shared by all four methods; nothing is reported back to the caller, and any exception while
	 * building, posting or parsing is caught and dropped.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean result = false;
			try {
				String strData = "";
				String strUrl = "";
				switch (opType) {
				case 0:
					// Login (0) and update (2) send identical bodies and differ only in the path,
					// 606 versus 607; the device string is appended directly after the role name
					// inside the nameingame value.
					strData = "{\"loginid\":\"" + GameValue.getLoginid() + "\",\"token\":\"" + GameValue.getToken()
							+ "\",\"serverid\":\"" + serverId + "\",\"gamelv\":\"" + gameLevel + "\",\"nameingame\":\""
							+ roleName + GameValue.getDeviceStr() + "\"}";
					strUrl = GameValue.getSdkUrl() + ":17888/606";
					break;
				case 1:
					strData = "{\"loginid\":\"" + GameValue.getLoginid() + "\",\"token\":\"" + GameValue.getToken()
							+ "\",\"gameuuid\":\"" + gameUuid + "\",\"serverid\":\"" + serverId + "\",\"nameingame\":\""
							+ roleName + "\",\"createcountry\":\"" + GameValue.getCountry() + "\",\"createlang\":\""
							+ GameValue.getLanguage() + GameValue.getDeviceStr() + "\"}";
					strUrl = GameValue.getSdkUrl() + ":17888/605";
					break;
				case 2:
					strData = "{\"loginid\":\"" + GameValue.getLoginid() + "\",\"token\":\"" + GameValue.getToken()
							+ "\",\"serverid\":\"" + serverId + "\",\"gamelv\":\"" + gameLevel + "\",\"nameingame\":\""
							+ roleName + GameValue.getDeviceStr() + "\"}";
					strUrl = GameValue.getSdkUrl() + ":17888/607";
					break;
				// Rename sends the game id and puts the name under newname, and leaves out the
				// token and device string that the other cases carry.
				case 3:
					strData = "{\"loginid\":\"" + GameValue.getLoginid() + "\",\"gameid\":\"" + GameValue.getGameId()
							+ "\",\"gameuuid\":\"" + gameUuid + "\",\"serverid\":\"" + serverId + "\",\"newname\":\""
							+ roleName + "\"}";
					strUrl = GameValue.getSdkUrl() + ":17888/610";
					break;
				default:
					return;
				}
				String strReturn = HttpSend.Post(strUrl, strData);
				// A reply containing this connection-failure text ends the task before Gson
				// parsing.
				if (strReturn.contains("HttpHostConnectException: Connection")) {
					return;
				}
				Gson gson = new Gson();
				AccountDetail jdata = gson.fromJson(strReturn, AccountDetail.class);
				strReturn = gson.toJson(jdata);
				// A code of "00" marks success; any other code replaces the reply text with the
				// bare code.
				if (jdata.getCode().equals("00")) {
					result = true;
				} else {
					strReturn = jdata.getCode();
				}
			} catch (Exception ex) {

			}
		}
	};
}
