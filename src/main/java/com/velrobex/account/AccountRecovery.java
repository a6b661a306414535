/*
 * Sends an account-recovery or password-reset request on a background thread and reports the
 * outcome to the caller's Handler. Each public method stores its arguments in fields, sets mode
 * and starts a thread running task. The task builds a JSON body from requestType and a URL from
 * mode, posts it with HttpSend and parses the reply into ApiResult. Every path ends in one Message
 * whose Bundle holds senddata and sendresult.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.FieldEncoder;
import com.velrobex.function.HttpSend;
import com.velrobex.model.ApiResult;

public class AccountRecovery {
	private Activity activity;	
	private Handler handler;
	private int requestType;
	private String name="";
	private String mobile="";
	private String countryCode="";
	private String email = "";
	/**
	 * 1 selects endpoint 702 and 2 selects endpoint 701; only the two public methods set it.
	 */
	private int mode;
	
	public AccountRecovery(Activity activity){
		this.activity = activity;
	}
	
	public void sendRecovery(int type,String name,String mobile,String countryCode,String email,Handler handler){
		mode = 1;
		this.handler = handler;
		this.requestType = type;
		this.name=name;
		this.mobile = mobile;
		this.countryCode=countryCode;
		this.email=email;
		new Thread(task).start();
	}
	
	public void sendFindPassword(int type,String name,String mobile,String countryCode,String email,Handler handler){
		mode = 2;
		this.handler = handler;
		this.requestType = type;
		this.name=name;
		this.mobile = mobile;
		this.countryCode=countryCode;
		this.email=email;
		new Thread(task).start();
	}
	
	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";
			Boolean result = false;
			
			try{
				String _msg = "";
				String _url = "";
				
				// Type 2 sends the country code and phone number unencoded, type 4 sends the
				// encoded name under type "1", and type 3 sends the encoded email; any other value
				// leaves the body empty.
				switch(requestType){
				case 2:
					_msg = "{\"type\":\"2\","
							+ "\"gameid\":\"" + GameValue.getGameIdString() + "\","
							+ "\"countrycode\":\"" + countryCode + "\","
							+ "\"mobilephone\":\"" + mobile + "\"}";   
					break;
				case 4:
					String encodedName = FieldEncoder.encode(name,"");
					_msg = "{\"type\":\"1\","
							+ "\"gameid\":\"" + GameValue.getGameIdString() + "\","
							+ "\"name\":\"" + encodedName + "\"}";   
					break;					
				case 3:
					String email = FieldEncoder.encode(AccountRecovery.this.email,"");
					_msg = "{\"type\":\"3\","
							+ "\"gameid\":\"" + GameValue.getGameIdString() + "\","
					    	+ "\"email\":\""+email+"\"}";
					break;
				}
				
				switch (mode)
				{
				case 1:
					_url = GameValue.getSdkUrl() + ":16888/702";
					break;
				case 2:
					_url = GameValue.getSdkUrl() + ":16888/701";	
					break;
				}
				returnString = HttpSend.Post(_url, _msg);
				 
				// A refused connection is reported as GameValue.ErrorString with false, returning
				// before any parsing.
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
				ApiResult re = json.fromJson(returnString, ApiResult.class);
				// On success senddata carries the reply re-serialized from ApiResult; otherwise it
				// is replaced by the error code below.
				returnString = json.toJson(re);
				if (re.getErrorString().equals("00")){
					//成功
					result = true;
				}
				else{							
					returnString = re.getErrorString();
				}
			}
			catch(Exception ex){
			}
						
			// Also reached after an exception, which is swallowed: the message then carries false
			// and returnString as it stood when the throw happened.
			android.os.Message mes = new android.os.Message();
			Bundle b = new Bundle();
			b.putString("senddata", returnString);
			b.putBoolean("sendresult", result);
			mes.setData(b);
			handler.sendMessage(mes);	
		}
	}; 

}
