/*
 * Registers an account linked to a game-platform id on a background thread and, on success,
 * records the login and account details in GameValue. register stores the id, name and handler.
 * The task derives a password, posts the JSON body to endpoint 525, parses an AccountDetail and
 * reports senddata and sendresult.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.HttpSend;
import com.velrobex.function.Md5Util;
import com.velrobex.model.AccountDetail;

public class GamePlatformRegister {
	private Activity activity;	
	private Handler handler;
	private String gpId;
	private String gpName;

	public GamePlatformRegister(Activity activity){
		this.activity = activity;
	}
	
	public void register(String gpId, String gpName,Handler handler){
		this.handler = handler;
		this.gpId = gpId;
		this.gpName = gpName;
		
		new Thread(task).start();
	}

	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";	
			Boolean resultCode = false;
			try{
				String _msg = "";
				
				// Needs a gpId of at least 8 characters; a shorter id throws, and the catch lets
				// the final message go out with false and empty senddata. The password is the MD5
				// of these 8 characters and is sent with the device string appended.
				String id = String.copyValueOf(gpId.toCharArray(), 0,8);
				String password = Md5Util.md5(id);
				

				_msg = "{\"gpid\":\"" + gpId + "\","
							    + "\"gpname\":\"" + gpName + "\","
							    + "\"password\":\"" + password+GameValue.getDeviceStr() + "\","
							    + "\"createcountry\":\"" + GameValue.getScaledLong() +"\","
							    + "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}"; 
	
				returnString = HttpSend.Post(GameValue.getSdkUrl() + ":16668/525", _msg); 
				
				if (returnString.contains("HttpHostConnectException: Connection")){
					android.os.Message mes = new android.os.Message();
					Bundle b = new Bundle();
					b.putString("senddata", GameValue.ErrorString);
					b.putBoolean("sendresult", false);
					mes.setData(b);
					handler.sendMessage(mes);
					return;
				}
				
				Gson json = new Gson();
				AccountDetail re = json.fromJson(returnString, AccountDetail.class);
				returnString = json.toJson(re);
				// On failure senddata becomes the server's code instead of the reply JSON.
				if (re.getCode().equals("00")){
					//成功
					GameValue.loginByGooglePlay(gpId,gpName);
					
					GameValue.setAccountInfo(re);
					resultCode = true;
				}	
				else{						
					returnString = re.getCode();
				}
				
			}
			catch(Exception ex){
			}
						
			android.os.Message mes = new android.os.Message();
			Bundle b = new Bundle();
			b.putString("senddata", returnString);
			b.putBoolean("sendresult", resultCode);
			mes.setData(b);
			handler.sendMessage(mes);	
		}
	}; 	
}
