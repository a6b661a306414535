/*
 * Creates an email, phone or name-and-password account on a background thread and reports the
 * outcome together with the submitted credentials. Either entry point stores its arguments and
 * starts task. The task picks a body and endpoint by signUpType, posts it, parses an Account and
 * sends a Bundle with senddata, sendresult, account, password and phoneTitle. Success here changes
 * no GameValue state.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.FieldEncoder;
import com.velrobex.function.HttpSend;
import com.velrobex.model.Account;

public class SignUp {
	private Activity activity;	
	private Handler handler;
	private int signUpType;
	private String contact = "";
	private String password = "";
	private String countryCode = "";
	private String checkCode = "";

	public SignUp(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Sets neither countryCode nor checkCode, so they keep "" or the values from an earlier
	 * signUpWithCode call on this object; type 4 sends neither.
	 */
	public void signUp(int type, String contact, String password,Handler handler){
		this.handler = handler;
		this.signUpType = type;
		this.contact = contact;
		this.password = password;		
		
		new Thread(task).start();
	}
	
	public void signUpWithCode(int type,String countryCode,String contact, String password,String checkCode,Handler handler){
		this.handler = handler;
		this.signUpType = type;
		this.contact = contact;
		this.password = password;
		this.countryCode = countryCode;
		this.checkCode = checkCode;
		
		new Thread(task).start();
	}
	
	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";	
			Boolean result = false;
			
			try{
				String _msg = "";
				String _url = "";
				
				// Type 2 posts the unencoded phone number with its country code and check code to
				// 513, type 3 posts the encoded email and mail check code to 515, and type 4 posts
				// the encoded name to 508. Every password is encoded and followed by the device
				// string.
				switch(signUpType){
				case 2:
					String pwd = FieldEncoder.encode(password,"");
				
					_msg = "{\"countrycode\":\"" + countryCode + "\","
							+ "\"mobilephone\":\"" + contact + "\","
							+ "\"password\":\"" + pwd+GameValue.getDeviceStr() + "\","
							+ "\"phonecheckcode\":\"" + checkCode + "\","
							+ "\"createcountry\":\"" +GameValue.getScaledLong() +"\","
       						+ "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}";                
					_url = GameValue.getSdkUrl() + ":16668/513";               
					
					break;
				case 3:
					String email = FieldEncoder.encode(contact,"");
					String pass = FieldEncoder.encode(password,"");
					_msg = "{\"email\":\"" + email + "\","
							+ "\"password\":\"" + pass+GameValue.getDeviceStr() + "\","
							+ "\"mailcheckcode\":\"" + checkCode + "\","
							+ "\"createcountry\":\"" +GameValue.getScaledLong() +"\","
     						+ "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}";                 
					_url = GameValue.getSdkUrl() + ":16668/515";
					
					break;
				case 4:
					String encodedName = FieldEncoder.encode(contact,"");
					String encodedPassword = FieldEncoder.encode(password,"");
					_msg = "{\"name\":\"" + encodedName + "\","
							+ "\"password\":\"" + encodedPassword+GameValue.getDeviceStr() + "\","
							+ "\"createcountry\":\"" +GameValue.getScaledLong() +"\","
     						+ "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}";                 
					_url = GameValue.getSdkUrl() + ":16668/508";
					
					break;
				}				
				returnString = HttpSend.Post(_url, _msg);
				 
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
				
				// Success leaves senddata as the re-serialized Account; failure replaces it with
				// the code.
				if (re.getCode().equals("00")){
					//成功
					result = true;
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
			b.putBoolean("sendresult", result);
			// These three values are returned whatever the outcome, including after an exception;
			// phoneTitle holds the country code.
			b.putString("account", contact);
			b.putString("password", password);
			b.putString("phoneTitle", countryCode);
			mes.setData(b);
			handler.sendMessage(mes);	
		}
	}; 
	
}
