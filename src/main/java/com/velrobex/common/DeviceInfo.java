/*
 * Gathers device identifiers and formats some of them into a fragment of a JSON request body. The
 * constructor copies Build fields and sets the identifier strings to empty. init must then run
 * with an activity: it reads the Android ID, starts a thread for the advertising ID, and reads
 * telephony values. buildParams reads androidId, imei and advertisingId as they stand when it is
 * called, so the advertising ID may still be empty if that thread has not finished.
 */
package com.velrobex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.velrobex.function.FieldEncoder;

import java.io.IOException;

public class DeviceInfo {

	String board;
	String brand;
	String cpuAbi;
	String device;
	String display;
	String fingerprint;
	String host;
	String id;
	String manufacturer;
	String model;
	String product;
	String tags;
	String type;
	String user;
	
	String imei;
	String phoneNumber;
	String simSerial;
	String subscriberId;
	String androidId;
	String advertisingId;
	
	Activity activity;

	public DeviceInfo() {
		board = Build.BOARD;
		brand = Build.BRAND;
		cpuAbi = Build.CPU_ABI;
		device = Build.DEVICE;
		display = Build.DISPLAY;
		fingerprint = Build.FINGERPRINT;
		host = Build.HOST;
		id = Build.ID;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		product = Build.PRODUCT;
		tags = Build.TAGS;
		type = Build.TYPE;
		user = Build.USER;
		
		imei = "";
		phoneNumber = "";
		simSerial = "";
		subscriberId = "";
		androidId = "";
		advertisingId = "";
	}
	
	/**
	 * A lookup that throws leaves its value empty instead of failing init.
	 */
	public void init(Activity paramActivity) {
		try {
			androidId = Settings.Secure.getString(paramActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			androidId = "";
		}
		
		// The activity is stored before the thread starts because advertisingIdTask reads it.
		activity = paramActivity;
		(new Thread(advertisingIdTask)).start();
		
		try {
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			// From Android M (API 23) on, the IMEI is not read, and FieldEncoder is given an empty
			// string instead.
			String tmpImei = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "" : tm.getDeviceId();
			imei = FieldEncoder.encode(tmpImei, "");
			phoneNumber = tm.getLine1Number();
			simSerial = tm.getSimSerialNumber();
			subscriberId = tm.getSubscriberId();
		} catch (Exception ex) {
			subscriberId = "";
			phoneNumber = "";
			simSerial = "";
			subscriberId = "";
		}
	}
	
	public String buildParams() {
		// The fragment opens by closing a previous quoted value and leaves the channel value
		// unclosed, so the caller must supply the text before it and the closing quote after it;
		// with gameId 7 and channel 3 it ends in "channelid":"3.
		return "\",\"gameid\":\"" + GameValue.getGameIdString() 
			     + "\",\"equipmenttype\":\"1" 
			     + "\",\"equipmentid1\":\"" + androidId 
			     + "\",\"equipmentid2\":\"" + imei
                 + "\",\"equipmentid3\":\"" + advertisingId 
			     + "\",\"channelid\":\"" + GameValue.getChannel();
	}
	
	public String getImei() {
		return imei;
	}
	
	public String getAndroidId() {
		return androidId;
	}
		 
	/**
	 * Runs on its own thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and must not
	 * be called on the main thread; on any of the caught failures advertisingId stays empty.
	 */
	Runnable advertisingIdTask = new Runnable() {     
		@Override     
        public void run() {     
            advertisingId = "";     
            try {    
            	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());     
                advertisingId = adInfo.getId();         
            } catch (GooglePlayServicesNotAvailableException e) {     
            	Log.e("AdvertisingId", "GooglePlayServices not available.");     
            } catch (GooglePlayServicesRepairableException e) {
            	
            } catch (IOException e) {
            	
            }                  
        }     
     };
}
