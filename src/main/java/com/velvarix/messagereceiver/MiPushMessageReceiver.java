/*
 * Forwards MiPush SDK callbacks to the Unity game as JSON strings. onReceiveMessage first brings
 * the app's launch activity to the front. It then copies the fields of an arriving push message
 * into a JSON object and sends it to the Unity method "RecvPushMessage". onCommandResult reports
 * the outcome of SDK commands (register, set-alias, set-account, subscribe-topic) to
 * "RecvCommandMessage". Both callbacks target the game object named in
 * PlatformAndGameInfo.UnityGameObjectName, so that name must match an object in the running Unity
 * scene.
 */
package com.velvarix.messagereceiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zaltanex.base.DeviceUtil;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

	
	
    /**
     * Log tag shared by both callbacks; the "CatDog" prefix plus the class name lets the log lines
     * be filtered together with the other classes that use the same prefix.
     */
    private static final String TAG = "CatDog" + MiPushMessageReceiver.class.getSimpleName();
    
    
	/**
	 * Called by the SDK for each delivered message; the app is launched before any JSON is built,
	 * so the launch happens even if building the JSON later fails.
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		PLog.d(TAG, "--------------> package naem :" + DeviceUtil.packageName);

	    // The launch intent is resolved from this app's own package name, so the activity started
	    // is whatever the manifest marks as the launcher entry.
	    PackageManager packageManager = context.getPackageManager();
	    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
    	context.startActivity(intent);
	    
	    try {
		    // Every string field is written under a fixed key, so the Unity side always sees all
		    // eleven keys even when the SDK supplies nothing for some of them.
		    JSONObject jsonReturnObject = new JSONObject();
	    	//组装Json数据
	    	if(message.getAlias() != null && message.getAlias() != "")
	    	{
	    		// A null alias becomes "" in the JSON; any non-null value is passed through as is.
	    		// The same pattern repeats for each string field below.
	    		jsonReturnObject.put("alias", message.getAlias());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("alias", "");
	    	}
	    	
	    	if(message.getCategory() != null && message.getCategory() != "")
	    	{
	    		jsonReturnObject.put("category", message.getCategory());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("category", "");
	    	}
	    	
	    	if(message.getContent() != null && message.getContent() != "")
	    	{
	    		jsonReturnObject.put("content", message.getContent());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("content", "");
	    	}

	    	if(message.getDescription() != null && message.getDescription() != "")
	    	{
	    		jsonReturnObject.put("description", message.getDescription());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("description", "");
	    	}
	    	
	    	if(message.getMessageId() != null && message.getMessageId() != "")
	    	{
	    		jsonReturnObject.put("messageId", message.getMessageId());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("messageId", "");
	    	}
	    	
	    	if(message.getTitle() != null && message.getTitle() != "")
	    	{
	    		jsonReturnObject.put("title", message.getTitle());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("title", "");
	    	}
	    	
	    	if(message.getTopic() != null && message.getTopic() != "")
	    	{
	    		jsonReturnObject.put("topic", message.getTopic());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("topic", "");
	    	}
	    	
	    	// These four values are put directly without a null check, because they are not
	    	// handled like the string fields above.
	    	jsonReturnObject.put("messageType", message.getMessageType());
	    	jsonReturnObject.put("notifyId", message.getNotifyId());
	    	jsonReturnObject.put("notifyType", message.getNotifyType());
	    	jsonReturnObject.put("passThrough", message.getPassThrough());
	    		    	
	    	PLog.d(TAG, "---------------> 收到小米推送过来的消息：alias :" + message.getAlias() + "; category:" + message.getCategory() + "; content:" + message.getContent() 
	    			+ "; description:" + message.getDescription() + "; messageId:" + message.getMessageId() + "; title:" + message.getTitle() + "; topic:" + message.getTopic()
	    			+ "; messageType:" + message.getMessageType() + "; notifyId:" + message.getNotifyId() + "; notifyType:" + message.getNotifyType() + "; passthrough:" + message.getPassThrough());
	    	// The JSON is serialized to one string because UnitySendMessage carries only a single
	    	// string argument; the Unity handler must parse it back.
	    	UnityPlayer.UnitySendMessage(PlatformAndGameInfo.UnityGameObjectName, "RecvPushMessage", jsonReturnObject.toString());
	    } catch (JSONException e) {
	    	// If any put throws, the message is not sent to Unity at all, but the activity launch
	    	// above has already happened.
	    	e.printStackTrace();
	    }
	}
	/**
	 * Builds a JSON object with command, resultCode, reason and arguments for each command result
	 * the SDK reports, then hands it to Unity.
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	    try {
	    	JSONObject jsonReturnObject = new JSONObject();
	    	//组装Json数据
	    	jsonReturnObject.put("command", message.getCommand());
	    	// The result code is sent as a string, so a success code of 0 arrives in Unity as "0"
	    	// rather than as a number.
	    	jsonReturnObject.put("resultCode", String.valueOf(message.getResultCode()));
	    	if(message.getReason() != null && message.getReason() != "")
	    	{
	    		PLog.d(TAG, "------------------> 收到小米服务器命令结果，错误原因:" + message.getReason());
	    		jsonReturnObject.put("reason", message.getReason());
	    	}
	    	else
	    	{
	    		jsonReturnObject.put("reason", "");
	    	}
	        
	    	List<String> arguments = message.getCommandArguments();
	        // For the four known commands, a result code of 0 means success and the first command
	        // argument is forwarded. For example, a successful "register" with arguments ["abc"]
	        // yields "arguments":"abc". A non-zero code yields "".
	        if("register".equals(message.getCommand())){
	        	if (message.getResultCode() == 0L){
	        		// This assumes the SDK supplies at least one argument on success; an empty
	        		// list would throw here, and that exception is not a JSONException, so it is
	        		// not caught below.
	        		String mRegID = arguments.get(0);
		        	jsonReturnObject.put("arguments", mRegID);
		        	PLog.d(TAG, "---------------------------> 收到小米服务器命令结果，mRegID:" + mRegID);
	        	}
	        	else
	        	{
	        		jsonReturnObject.put("arguments", "");
	        	}
	        }
	        else if("set-alias".equals(message.getCommand())){
	        	if (message.getResultCode() == 0L){
	        		String mAlias = arguments.get(0);
	        		jsonReturnObject.put("arguments", mAlias);
	        		PLog.d(TAG, "---------------------------> 收到小米服务器命令结果，mAlias:" + mAlias);
	        	}
	        	else
	        	{
	        		jsonReturnObject.put("arguments", "");
	        	}
	        }
	        else if ("set-account".equals(message.getCommand())){
	        	if (message.getResultCode() == 0L){
		        	String mAccount = arguments.get(0);
		        	jsonReturnObject.put("arguments", mAccount);
		        	PLog.d(TAG, "---------------------------> 收到小米服务器命令结果，mAccount:" + mAccount);
		        }
	        	else
	        	{
	        		jsonReturnObject.put("arguments", "");
	        	}
	        }
	        else if ("subscribe-topic".equals(message.getCommand())){
	        	if (message.getResultCode() == 0L){
		        	String mTopic = arguments.get(0);
		        	jsonReturnObject.put("arguments", mTopic);
		        	PLog.d(TAG, "---------------------------> 收到小米服务器命令结果，mTopic:" + mTopic);
		        }
	        	else
	        	{
	        		jsonReturnObject.put("arguments", "");
	        	}
	        }
	        else
	        {
	        	// Commands other than the four handled above always report an empty arguments
	        	// string, whatever their result code.
	        	jsonReturnObject.put("arguments", "");
	        }
	        
	        PLog.d(TAG, "---------------> 收到小米推送结果：command:" + message.getCommand() + "; resultCode:" + message.getResultCode() + "; reason:" + message.getReason());
	    	// The reason was already logged separately above when present; this line logs the full
	    	// result and then delivers the JSON to Unity.
	    	UnityPlayer.UnitySendMessage(PlatformAndGameInfo.UnityGameObjectName, "RecvCommandMessage", jsonReturnObject.toString());
	        
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	}
	
	

}
