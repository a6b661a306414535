/*
 * Creates a guest account on a background thread with no user input and, on success, logs in with
 * the returned account value. The body carries the game id plus the country and language values
 * from GameValue and goes to endpoint 517. The Bundle adds an account string beside senddata and
 * sendresult.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.HttpSend;
import com.velrobex.model.Account;

public class GuestRegister {
	private Activity activity;
	private Handler handler;
	
	public GuestRegister(Activity activity){
		this.activity = activity;
	}
	
	public void register(Handler handler){
		this.handler = handler;
		new Thread(task).start();
	}
	
	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";	
			String account = "";
			Boolean result = false;
			try{
				// The gameid field holds the game id and the device string joined with no
				// separator.
				String _msg = "{\"gameid\":\"" + GameValue.getGameIdString() + GameValue.getDeviceStr() +"\","
						+ "\"createcountry\":\"" +GameValue.getScaledLong() +"\","
						+ "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}";                 
				returnString = HttpSend.Post(GameValue.getSdkUrl() + ":16668/517", _msg);
				 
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
				Account re = json.fromJson(returnString, Account.class);
				returnString = json.toJson(re);
				if (re.getCode().equals("00")){
					//成功
					account = re.getAccount();
					// The account is stored through GameValue.loginByToken before the handler is
					// told of the success.
					GameValue.loginByToken(account);
					result = true;
				}	
				else{							
					// account stays empty on failure or exception, so it agrees with a false
					// sendresult.
					account = "";
					returnString = re.getCode();
				}
			}
			catch(Exception ex){
			}
						
			android.os.Message mes = new android.os.Message();
			Bundle b = new Bundle();
			b.putString("senddata", returnString);
			b.putBoolean("sendresult", result);
			b.putString("account", account);
			mes.setData(b);
			handler.sendMessage(mes);	
		}
	}; 	

}
