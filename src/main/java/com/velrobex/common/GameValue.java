package com.velrobex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.widget.Toast;

import com.velrobex.model.AccountDetail;
import com.velrobex.model.RoleProfile;

public class GameValue {

	private static boolean releaseMode; // debug or release 
	private static String host; // set: replaces the built-in server hosts
	private static DeviceInfo deviceInfo;
	//当前取到的错误信息
	public static String ErrorString;
		
	//游戏及渠道信息
	private static int gameId; // 游戏ID
	private static int channelId; // 渠道ID
	private static int serverId; // EG.SERVER ID
	
	// 游戏信息
	private static String gameName; // 游戏名称
	private static String gameVersion; // 游戏版本
	
	// CP信息
	private static Toast toast = null;
	private static String appId; // CP ID
	private static String appKey; // CP Key
	private static String appSecret; // CP Sected
	
	// 登陆令牌
	private static String sessionData; // 取到的登录访问凭证
	
	// 用户登陆方式
	private static String phoneAccount; // 手机登录账号
	private static String phonePassword; // 手机登录密码
	private static String emailAccount; // 邮箱登陆账号
	private static String emailPassword; // 邮箱登陆密码
	private static String otherAccount; // 其它用户名
	private static String otherPassword; // 其它密码
	
	//设备信息
	private static String deviceModel; //device model
	private static String deviceBrand; //device brand
	private static String buildVersion; //build version
	
	private static String phoneLoginId="";
    private static String emailLoginId="";
	// 登陆方式：0-无，1-访问凭证，2-手机，3-邮箱，4-帐号，5-Facebook，6-Google，7-Naver
	private static int loginType; 
	private static AccountDetail accountInfo = new AccountDetail(); // 用户登陆状态信息
	private static boolean roleInfoSet = false;
	private static RoleProfile roleInfo = new RoleProfile();
	
	private static Display display;
	private static int scaledLong;
	private static int scaledShort;
	private static int screenLong;
	private static int screenShort;

	private static double scaleWidth;
	private static double scaleHeight;
	

	public static void initDevice(Activity activity) {
		deviceInfo = new DeviceInfo();
		deviceInfo.init(activity);
	}
	
	public static void setVersion(boolean version) {
		releaseMode = version; 
	}
	public static boolean getVersion() {
		return releaseMode;
	}
	public static void setHost(String paramHost) {
		host = paramHost;
	}
	public static String getSdkUrl() {
		if (host != null)
		   return host;
		if (releaseMode)
		   return "http://sdk.service.example";
		return "http://testsdk.service.example";
	}
	public static String getServerUrl() {
		if (host != null)
		   return host;
		if (releaseMode)
		   return "http://webview.service.example";
		return "http://testsdk.service.example";
	}
	
	public static void initScreen(Display paramDisplay) {
		display = paramDisplay;
		if (display.getWidth() > display.getHeight()) {
			screenLong = display.getWidth();
			screenShort = display.getHeight();
		} else {
			screenLong = display.getHeight();
			screenShort = display.getWidth();
		}

		scaledLong = (int) (screenLong * 0.75);
		scaledShort = (int) (screenShort * 0.75);
		scaleWidth = scaledLong / 788.0;
		scaleHeight = scaledShort / 411.0;
	}
	public static int getScaledLong() {
		return scaledLong;
	}
	public static int getScaledShort() {
		return scaledShort;
	}
	public static int getScreenLong() {
		return screenLong;
	}
	public static int getScreenShort() {
		return screenShort;
	}
	
	
	public static void setGameInfo(int paramGameId, int paramChannelId) {
		gameId = paramGameId;
		channelId = paramChannelId;
	}
	
	public static void setServerId(int paramServerId) {
		serverId = paramServerId;
	}	
	
	public static void setGameName(String paramGameName) {
		gameName=paramGameName;
	}
	
	public static void setGameVersion(String paramGameVersion) {
		gameVersion = paramGameVersion;
	}

	public static void setSession(int paramLoginType, String paramId, String paramKey,String paramSected) {
		appId = paramId;
		appKey = paramKey;
		loginType = paramLoginType;    //直接从初始化取得loginType
		appSecret = paramSected;
	}
	
	public static void loginByToken(String paramSessionData) {
		sessionData = paramSessionData;
		loginType = 1; //token
		accountInfo.setLoginId(sessionData);
	}
	
	public static void loginByPhone(String paramAccount, String paramPassword) {
		phoneAccount = paramAccount;
		phonePassword = paramPassword;
		loginType = 5; //phone
        accountInfo.setLoginId(sessionData);
	}
	
	public static void loginByFacebook(String paramAccount, String paramPassword) {
		loginByPhone(paramAccount, paramPassword);
	}
	
	public static void loginByEmail(String paramAccount, String paramPassword) {
		emailAccount = paramAccount;
		emailPassword = paramPassword;
		loginType = 6;
		accountInfo.setLoginId(sessionData);
	}
	
	public static void loginByOther(String paramAccount, String paramPassword) {
		otherAccount = paramAccount;
		otherPassword = paramPassword;
		loginType = 7;
		accountInfo.setLoginId(sessionData);
		
	}

	public static void clearSessionData() {
		sessionData = "";
	}
	
	public static void setAccountInfo(AccountDetail data) {
		accountInfo = data;
	}
	
	public static void setRoleInfo(RoleProfile data) {
		roleInfoSet = true;
		roleInfo = data;
	}
	
	public static void setDeviceModel(String model) {
		deviceModel = model;
	}
	public static void setDeviceBrand(String brand) {
		deviceBrand = brand;
	}
	
	public static void setBuildVersion(String version) {
		buildVersion = version;
	}
	
	public static void onRoleInfoDone() {
		accountInfo.setDataRedpoint(0);
	}
	
	public static void onServiceOpened() {
		accountInfo.setQaRedpoint(0);
	}
	
	public static int[] getVipLevels() {
		return accountInfo.getVip();
	}
	
	public static void onNewsOpened() {
		int[] data = accountInfo.getActionRedpoint();
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
		accountInfo.setActionRedpoint(data);
	}
	
	public static void onChangeInfoOpened() {
		int[] data = accountInfo.getAllGiftData();
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
		accountInfo.setAllGiftData(data);
	}
	
  	public static RoleProfile getUserInfo() {
		return roleInfo;
	}

	///////////////////////////////////////////////////////////
	// get方法
	///////////////////////////////////////////////////////////
	
	public static void setAppKey(String key) {
        appKey = key;
	}
	public static String getLoginid() {
		return accountInfo.getLoginId();
	}
	public static String getToken() {
		return accountInfo.getToken();
	}

	public static String getAppId() {
		return appId;
	}
	public static String getAccount() { return appId; }
	public static String getPassword() { return appKey; }
	public static String getPhoneTitle() { return appSecret; }
	public static String getFastAccount() { return sessionData; }
	public static String getFbId() { return phoneAccount; }
	public static String getFbName() { return phonePassword; }
	public static void setFbPictureUrl(String url) { phoneLoginId = url; }
	public static String getGpId() { return emailAccount; }
	public static String getGpName() { return emailPassword; }
	public static void setGpPhoto(String url) { emailLoginId = url; }
	public static String getNaverId() { return otherAccount; }
	public static String getNaverName() { return otherPassword; }
	public static String getCountry() { return deviceModel; }
	public static String getLanguage() { return getBrandModel(); }
	public static int getGameId() { return gameId; }
	
	public static String getGameName() {
		return gameName;
	}
	
	public static String getPhoneAccount() {
		return phoneAccount;
	}
	
	public static String getFbPicture() {
		return phoneLoginId;
	}
	
	public static void setPhoneLoginId(String id) {
		phoneLoginId = id;
	}
	
	public static String getLoginAccount() {
		String account = "";
		if (loginType == 5)
			account = phoneLoginId;
		else if (loginType == 6)
			account = emailLoginId;
		else if (!phoneLoginId.equals(""))
			account = phoneLoginId;
		else if (!emailLoginId.equals(""))
			account = emailLoginId;
		
		return account;
	}
	
	public static String getPhonePassword() {
		return phonePassword;
	}
	
	public static String getEmailAccount() {
		return emailAccount;
	}
	
	public static String getEmailPassword() {
		return emailPassword;
	}
	
	public static String getOtherAccount() {
		return otherAccount;
	}
	
	public static String getOtherPassword() {
		return otherPassword;
	}
	
	public static String getDeviceModel() {
		return deviceModel;
	}
	public static String getBrandModel() {
		String deviceInfo;
		if (Build.VERSION.SDK_INT > 23) {
			String[] splitStrings = buildVersion.split("-");
			if (splitStrings.length >= 2)
				deviceInfo = splitStrings[0] + "-" + splitStrings[1];
			else
				deviceInfo = buildVersion;
		} else {
			deviceInfo = deviceBrand +"-"+deviceModel;
		}
		return deviceInfo;
	}
	
	public static String getGpPhoto() {
		return emailLoginId;
	}
	public static void setEmailLoginId(String id) {
		emailLoginId = id;
	}
	public static String getAppKey() {
		return appKey;
	}
	
	public static String getSessionData() {
		return sessionData;
	}
	
	public static String getAppSecret() {
		return appSecret;
	}
	
	public static int getGameid() {
		return gameId;
	}
	
	public static int getServerid(){
		return serverId;
	}
	
	public static String getGameIdString() {
		return Integer.toString(gameId);
	}
	
	public static int getLoginType() {
		return loginType;
	}
	
	public static int getChannel(){
		return channelId;
	}
	
	public static void clearLoginData() {
		appId = "";
		appKey = "";
		appSecret = "";
		sessionData = "";
		phoneAccount = "";
		emailAccount = "";
		loginType = 0;
		roleInfoSet = false;
	}
	
	public static String getDeviceStr() {
		return deviceInfo.buildParams();
	}
	
	public static String getDeviceImei() {
		return deviceInfo.getImei();
	}
	
	public static String getDeviceAndroidId() {
		return deviceInfo.getAndroidId();
	}
	
	public static void showToast(Context context ,String text) {
		if (toast == null)
			  toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
	  	else { 
			  toast.setText(text); 
			  toast.setDuration(Toast.LENGTH_SHORT);
		} 	  
		toast.show();
	}
}
