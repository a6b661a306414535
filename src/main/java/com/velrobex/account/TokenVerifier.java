/*
 * Checks the stored login token with the server on a background thread and, on success, loads the
 * role profile into GameValue. verify stores the handler and starts task. The task posts the login
 * id, game id and token taken from GameValue to endpoint 523 and parses a RoleProfile.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.HttpSend;
import com.velrobex.model.RoleProfile;

public class TokenVerifier {
	private Activity activity;
	private Handler handler;
	
	public TokenVerifier(Activity activity){
		this.activity = activity;
	}	
	
	public void verify(Handler handler){
		this.handler = handler;
		new Thread(task).start();
	}

	Runnable task = new Runnable() {
		public void run() {
			String returnString = "";
			Boolean resultCode = false;
			try{
				
				// All three values are read from GameValue when the request is sent, so they
				// reflect whatever login state is stored there at that moment.
				String _msg = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
						+ "\"gameid\":\"" + GameValue.getGameId() + "\","
						+ "\"token\":\"" + GameValue.getToken() + "\"}";                 
				
				returnString = HttpSend.Post(GameValue.getSdkUrl() + ":16668/523", _msg);                 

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
				RoleProfile re = json.fromJson(returnString, RoleProfile.class);
				returnString = json.toJson(re);				
								
				// On failure senddata becomes the server code and no role data is stored.
				if (re.getCode().equals("00")){
					//成功
					GameValue.setRoleInfo(re);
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
			// The final message is skipped when verify was passed null.
			if (handler != null)
				handler.sendMessage(mes);	
		}
	}; 	

}
