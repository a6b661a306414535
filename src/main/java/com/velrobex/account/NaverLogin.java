/*
 * Logs in with a Naver id on a background thread and, on success, records the login and account
 * details in GameValue. login stores the id, name and handler. The task builds the body, posts it
 * to endpoint 530, parses an AccountDetail and reports senddata and sendresult.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.FieldEncoder;
import com.velrobex.function.HttpSend;
import com.velrobex.function.Md5Util;
import com.velrobex.model.AccountDetail;

public class NaverLogin {
	private Activity activity;	
	private Handler handler;
	private String naverId;
	private String naverName;

	
	public NaverLogin(Activity activity){
		this.activity = activity;
	}

	public void login(String naverId, String naverName,Handler handler){

		this.handler = handler;
		this.naverId = naverId;
		this.naverName = naverName;
		
		new Thread(task).start();
	}

	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";	
			Boolean resultCode = false;
			
			try{
				String _msg = "";
				
				// the password is hashed from the first six characters of the raw id
				String id = String.copyValueOf(naverId.toCharArray(), 0,6);
				// The full id is sent encoded, while the password uses only the raw prefix; an id
				// shorter than six characters throws before any request is made.
				String encodedId = FieldEncoder.encode(naverId,"");
				String password = Md5Util.md5(id);
				_msg = "{\"naverid\":\"" + encodedId + "\","
						+ "\"navername\":\"" + naverName + "\","
						+ "\"password\":\"" + password+GameValue.getDeviceStr() + "\"}";    
				
				returnString = HttpSend.Post(GameValue.getSdkUrl() + ":16668/530", _msg); 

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
				
				if (re.getCode().equals("00")){
					//成功
					GameValue.loginByNaver(naverId, naverName);
					GameValue.setAccountInfo(re);
					resultCode = true;
					
				}			
				else{							
					returnString = re.getCode();
				}
			}
			catch(Exception ex){
				// Unlike the other requests in this package, an exception reaches the caller as
				// its text in senddata, with sendresult false.
				returnString = ex.toString();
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
