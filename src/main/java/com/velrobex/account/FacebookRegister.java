/*
 * Registers a Facebook-linked account on a background thread, deriving a password from the company
 * id, and on success records the login and account details in GameValue. Both entry points store
 * their arguments and start task. The task builds the JSON body by string concatenation, posts it
 * to endpoint 535, parses an AccountDetail and reports senddata and sendresult to the handler.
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

public class FacebookRegister {
	private Activity activity;	
	private Handler handler;
	private AccountDetail result = null;
	private String companyId;
	private String name;
	private String[] saveData;
	
	public FacebookRegister(Activity activity){
		this.activity = activity;
	}
	
	public void registerWithData(String companyId, String name, String[] saveData,Handler handler){
		
		this.handler = handler;
		this.companyId = companyId;
		this.name = name;
		this.saveData = saveData;
		
		new Thread(task).start();
	}
	
	/**
	 * Leaves saveData untouched, so it posts whatever array an earlier registerWithData call on
	 * this object stored, or the placeholder list when none was set.
	 */
	public void register(String companyId, String name,Handler handler){

		this.handler = handler;
		this.companyId = companyId;
		this.name = name;
		
		new Thread(task).start();
	}

	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";	
			Boolean resultCode = false;
			try{
				String _msg = "";
				
				String id;
				// Ids of 8 or more characters use their first 8 and shorter ones their first 4:
				// "1234567890" gives "12345678" and "12345" gives "1234". An id under 4 characters
				// throws here, which ends in a false result with empty senddata.
				int idLength = companyId.length();
				if ( idLength >= 8)
					id = String.copyValueOf(companyId.toCharArray(), 0,8);
				else
					id = String.copyValueOf(companyId.toCharArray(), 0,4);
				
				String password = Md5Util.md5(id);
				if (saveData != null)
				{
					_msg = "{\"fbcompanyid\":\"" + companyId + "\","
							+ "\"fbsavedata\":[";
					// the closing quote of the last entry, if any, is appended after the loop
					for(int i =0;i< saveData.length;i ++)
					{
						if (i == saveData.length - 1)
						{
							_msg += "\"" + saveData[i];
						}
						else
						{
							_msg += "\"" + saveData[i] + "\", ";
						}
					}
					// For saveData {"a","b"} the loop yields ["a", "b and this line closes it to
					// ["a", "b"]; an empty array gives []. The password field is the MD5 of the id
					// followed by the device string.
					_msg += (saveData.length > 0 ? "\"" : "") + "],\"fbname\":\"" + name + "\","
									         + "\"password\":\"" + password+GameValue.getDeviceStr() + "\","
									         + "\"createcountry\":\"" +GameValue.getScaledLong() +"\","
       												+ "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}";                 
	
					returnString = HttpSend.Post(GameValue.getSdkUrl() + ":16668/535", _msg);
				}
				else
				{
					_msg = "{\"fbcompanyid\":\"" + companyId + "\","
							+ "\"fbsavedata\":[";
					
					// Without save data the list holds the single placeholder entry "0".
					_msg += "\"0";
					_msg += "\"],\"fbname\":\"" + name + "\","
							+ "\"password\":\"" + password+GameValue.getDeviceStr() + "\","
							+ "\"createcountry\":\"" +GameValue.getScaledLong() +"\","
         					+ "\"createlanguage\":\"" + GameValue.getScaledShort() + "\"}";                 

					returnString = HttpSend.Post(GameValue.getSdkUrl() + ":16668/535", _msg);
					
				}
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
				// The login and the account info are stored before the handler hears of the
				// success.
				if (re.getCode().equals("00")){
					//成功
					GameValue.loginByFacebook(companyId,name);
					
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
