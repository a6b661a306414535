/*
 * Holds the SDK's process-wide state in static fields: server hosts, screen sizes, game and
 * channel IDs, the current login and its type, the account and role records from the server,
 * locale values and device info. Callers fill it through the setters and read it through the
 * getters. initScreen and initDevice must run first, or the screen getters return zero and
 * deviceInfo stays null for the device getters. The login methods set loginType and copy the
 * current sessionData into accountInfo's login ID, and clearLoginData resets the main login
 * fields.
 */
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
	/**
	 * Null until initDevice runs; getDeviceStr, getDeviceImei and getDeviceAndroidId all read
	 * through it.
	 */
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
	
	// 账号信息
	private static Toast toast = null;
	private static String userAccount; // 账号
	private static String userPassword; // 密码
	private static String userCountryCode; // 地区码
	
	// 登陆令牌
	private static String sessionData; // 取到的登录访问凭证
	
	// 用户登陆方式
	private static String fbId; // Facebook ID
	private static String fbName; // Facebook 名称
	private static String gpId; // Google Play ID
	private static String gpName; // Google Play 名称
	private static String naverId; // Naver ID
	private static String naverName; // Naver 名称
	
	//地区及语言
	private static String country; //locale country
	private static String language; //locale language
	private static String languageTag; //locale language tag
	
	private static String fbPicture="";
    private static String gpPhoto="";
	// 登陆方式：0-无，1-访问凭证，2-手机，3-邮箱，4-帐号，5-Facebook，6-Google，7-Naver
	private static int loginType; 
	/**
	 * Starts as an empty record, so its getters work before setAccountInfo; until the server
	 * supplies the arrays, they return one-element arrays holding 0.
	 */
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
	
	public static void setReleaseMode(boolean release) {
		releaseMode = release; 
	}
	public static boolean isReleaseMode() {
		return releaseMode;
	}
	public static void setHost(String paramHost) {
		host = paramHost;
	}
	public static String getSdkUrl() {
		// A non-null host from setHost overrides both built-in addresses; otherwise releaseMode
		// chooses between the release address and the test address.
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
		// Long and short sides are taken whatever the rotation, so portrait and landscape give the
		// same values.
		if (display.getWidth() > display.getHeight()) {
			screenLong = display.getWidth();
			screenShort = display.getHeight();
		} else {
			screenLong = display.getHeight();
			screenShort = display.getWidth();
		}

		// A 1920x1080 display gives scaledLong 1440 and scaledShort 810, then scaleWidth 1440/788
		// ≈ 1.827 and scaleHeight 810/411 ≈ 1.971.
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

	/**
	 * Stores the credentials and login type as given; neither sessionData nor accountInfo is
	 * touched.
	 */
	public static void setSession(int paramLoginType, String paramAccount, String paramPassword,String paramCountryCode) {
		userAccount = paramAccount;
		userPassword = paramPassword;
		loginType = paramLoginType;    //直接从初始化取得loginType
		userCountryCode = paramCountryCode;
	}
	
	/**
	 * Type 1 makes the token itself the account's login ID.
	 */
	public static void loginByToken(String paramSessionData) {
		sessionData = paramSessionData;
		loginType = 1; //token
		accountInfo.setLoginId(sessionData);
	}
	
	/**
	 * The login ID copied into accountInfo is the current sessionData, not paramId;
	 * loginByGooglePlay (type 6) and loginByNaver (type 7) do the same.
	 */
	public static void setFacebookLogin(String paramId, String paramName) {
		fbId = paramId;
		fbName = paramName;
		loginType = 5; //Facebook
        accountInfo.setLoginId(sessionData);
	}
	
	public static void loginByFacebook(String paramId, String paramName) {
		setFacebookLogin(paramId, paramName);
	}
	
	public static void loginByGooglePlay(String paramId, String paramName) {
		gpId = paramId;
		gpName = paramName;
		loginType = 6;
		accountInfo.setLoginId(sessionData);
	}
	
	public static void loginByNaver(String paramId, String paramName) {
		naverId = paramId;
		naverName = paramName;
		loginType = 7;
		accountInfo.setLoginId(sessionData);
		
	}

	/**
	 * Only sessionData is emptied; accountInfo keeps whatever login ID was copied into it earlier.
	 */
	public static void clearSessionData() {
		sessionData = "";
	}
	
	/**
	 * Replaces the whole record, so the getters below read from the new object from now on.
	 */
	public static void setAccountInfo(AccountDetail data) {
		accountInfo = data;
	}
	
	public static void setRoleInfo(RoleProfile data) {
		roleInfoSet = true;
		roleInfo = data;
	}
	
	public static void setCountry(String paramCountry) {
		country = paramCountry;
	}
	public static void setLanguage(String paramLanguage) {
		language = paramLanguage;
	}
	
	public static void setLanguageTag(String paramLanguageTag) {
		languageTag = paramLanguageTag;
	}
	
	/**
	 * Zeroes the matching red-point counter in the current account record.
	 */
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
		// The getter returns the stored array itself, so it is zeroed in place and the set writes
		// back the same array; when the server sent none, a new one-element {0} array is stored
		// instead.
		int[] data = accountInfo.getActionRedpoint();
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
		accountInfo.setActionRedpoint(data);
	}
	
	public static void onChangeInfoOpened() {
		// Same in-place zeroing as onNewsOpened, applied to the gift array.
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
	
	public static void setPassword(String paramPassword) {
        userPassword = paramPassword;
	}
	public static String getLoginid() {
		return accountInfo.getLoginId();
	}
	public static String getToken() {
		return accountInfo.getToken();
	}

	public static String getAccount() {
		return userAccount;
	}
	public static String getFastAccount() { return sessionData; }
	
	public static String getGameName() {
		return gameName;
	}
	
	public static String getFbId() {
		return fbId;
	}
	
	public static String getFbPicture() {
		return fbPicture;
	}
	
	public static void setFbPictureUrl(String url) {
		fbPicture = url;
	}
	
	public static String getLoginAccount() {
		// Returns a photo URL: type 5 gives fbPicture and type 6 gives gpPhoto; any other type
		// gives whichever of fbPicture or gpPhoto is non-empty, checking fbPicture first, or ""
		// when both are empty.
		String account = "";
		if (loginType == 5)
			account = fbPicture;
		else if (loginType == 6)
			account = gpPhoto;
		else if (!fbPicture.equals(""))
			account = fbPicture;
		else if (!gpPhoto.equals(""))
			account = gpPhoto;
		
		return account;
	}
	
	public static String getFbName() {
		return fbName;
	}
	
	public static String getGpId() {
		return gpId;
	}
	
	public static String getGpName() {
		return gpName;
	}
	
	public static String getNaverId() {
		return naverId;
	}
	
	public static String getNaverName() {
		return naverName;
	}
	
	public static String getCountry() {
		return country;
	}
	public static String getLanguage() {
		String tag;
		// Above API 23 the result keeps the first two dash-separated parts of languageTag, so
		// "zh-Hant-TW" gives "zh-Hant" and "en" stays "en"; otherwise language and country are
		// joined, so "en" and "US" give "en-US".
		if (Build.VERSION.SDK_INT > 23) {
			String[] splitStrings = languageTag.split("-");
			if (splitStrings.length >= 2)
				tag = splitStrings[0] + "-" + splitStrings[1];
			else
				tag = languageTag;
		} else {
			tag = language +"-"+country;
		}
		return tag;
	}
	
	public static String getGpPhoto() {
		return gpPhoto;
	}
	public static void setGpPhoto(String url) {
		gpPhoto = url;
	}
	public static String getPassword() {
		return userPassword;
	}
	
	public static String getSessionData() {
		return sessionData;
	}
	
	/**
	 * Returns the country code stored by setSession.
	 */
	public static String getPhoneTitle() {
		return userCountryCode;
	}
	
	public static int getGameId() {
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
	
	/**
	 * Resets credentials, sessionData, fbId, gpId and roleInfoSet, and sets loginType to 0; names,
	 * photos, accountInfo and roleInfo stay as they are.
	 */
	public static void clearLoginData() {
		userAccount = "";
		userPassword = "";
		userCountryCode = "";
		sessionData = "";
		fbId = "";
		gpId = "";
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
	
	/**
	 * The first call builds the toast from the application context, so it does not hold the
	 * caller's activity; later calls reuse it with the new text.
	 */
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
