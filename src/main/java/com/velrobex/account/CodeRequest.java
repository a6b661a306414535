/*
 * Asks the server to send a verification code to a phone number or email on a background thread
 * and reports back through a Handler. send stores the type, country code, contact and handler,
 * then task builds the body and URL for that type, posts it and parses the reply as ApiResult. The
 * final Bundle adds an int result beside senddata and sendresult.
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

public class CodeRequest {
	private Activity activity;	
	private Handler handler;
	private int codeType;
	private String contact="";
	private String countryCode="";
	
	public CodeRequest(Activity activity){
		this.activity = activity;
	}
	
	public void send(int type,String countryCode,String contact,Handler handler){
		this.handler = handler;
		this.codeType = type;
		this.contact = contact;
		this.countryCode=countryCode;
		new Thread(task).start();
	}
	
	
	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";
			Boolean result = false;
			// 0 on success and 1 otherwise, so it stays 1 when the post, the parsing or the code
			// check throws.
			int checkCodeResult=1;
			try{
				String _msg = "";
				String _url = "";
				
				// Type 2 posts the country code and phone to 706, and type 3 posts the encoded
				// email to 707; any other type leaves both body and URL empty.
				switch(codeType){
				case 2:
					_msg = "{\"countrycode\":\"" + countryCode + "\","
							+ "\"mobilephone\":\"" + contact + "\","
							+ "\"gameid\":\"" + GameValue.getGameIdString() + "\"}";   
					_url = GameValue.getSdkUrl() + ":16888/706";
					break;
				case 3:
					String email = FieldEncoder.encode(contact,"");
					_msg = "{\"email\":\"" + email + "\","
							+ "\"gameid\":\"" + GameValue.getGameIdString() + "\"}";   

					_url = GameValue.getSdkUrl() + ":16888/707";
					break;
				}				
				returnString = HttpSend.Post(_url, _msg);
				 
				// This early return for a refused connection puts no result int in its Bundle.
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
				returnString = json.toJson(re);
				if (re.getErrorString().equals("00")){
					//成功
					result = true;
					checkCodeResult = 0;
				}
				else{							
					returnString = re.getErrorString();
					checkCodeResult = 1;
				}
			}
			catch(Exception ex){
			}
						
			android.os.Message mes = new android.os.Message();
			Bundle b = new Bundle();
			b.putString("senddata", returnString);
			b.putBoolean("sendresult", result);
			b.putInt("result", checkCodeResult);
			mes.setData(b);
			handler.sendMessage(mes);	
		}
	}; 

}
