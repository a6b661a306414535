/*
 * Holds the integer codes, display names, name prefixes and per-platform settings strings that
 * identify each supported platform, plus small result holders that turn themselves into JSON. A
 * platform code is resolved through three separate lookups over the same codes 1 to 19:
 * IsSupportedPlatform, GetGameInfoByPlatformType and getPlatformTypeStr. Adding a platform
 * therefore means adding a code, a name, a prefix and a settings string, and extending all three
 * lookups. The nested holders are filled field by field and then serialized with ToJsonString.
 * They share no state beyond the static constants.
 */
package com.zaltanex.base;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer class has no instance fields or instance methods; everything in it is reached
 * statically.
 */
public class PlatformAndGameInfo {

	/**
	 * Unlike every other constant here this field is not final, so any code can reassign it at run
	 * time and later readers see the new value.
	 */
	public static String UnityGameObjectName = "AppChannelManagerCenter";
	/**
	 * Of the platform codes, 0 is the only one none of the lookups below recognise:
	 * IsSupportedPlatform returns false, GetGameInfoByPlatformType returns its initial value and
	 * getPlatformTypeStr returns its fallback name.
	 */
	public static final int enPlatform_Default = 0;
	/**
	 * Codes 1 to 19 run without gaps, and each of the three lookups matches exactly this range, so
	 * a new code must be added to all of them to be handled consistently.
	 */
	public static final int enPlatform_Puppets = 1;
	public static final int enPlatform_XiaoMi = 2;
	public static final int enPlatform_XiaoMiTiYan = 3;
	public static final int enPlatform_Xsdk = 4;
	public static final int enPlatform_YingYongBao = 5;
	public static final int enPlatform_UC = 6;
	public static final int enPlatform_QiHu = 7;
	public static final int enPlatform_BaiDu = 8;
	public static final int enPlatform_HuaWei = 9;
	public static final int enPlatform_Oppo = 10;
	public static final int enPlatform_Vivo = 11;
	public static final int enPlatform_Lenovo = 12;
	public static final int enPlatform_CoolPad = 13;
	public static final int enPlatform_MeiZu = 14;
	public static final int enPlatform_Gionee = 15;
	public static final int enPlatform_XiGua = 16;
	public static final int enPlatform_DoSDK  = 17;
	public static final int enPlatform_4399  = 18;
	public static final int enPlatform_Ifun   = 19;
	
	//=====================================================
	public static final String enPlatformName_Puppets = "Android_Puppets";
	/**
	 * These are the display names returned by getPlatformTypeStr. The Ifun name has a lower-case
	 * suffix where the others are capitalised, so string comparisons against these names must use
	 * the exact spelling.
	 */
	public static final String enPlatformName_XiaoMi = "Android_XiaoMi";
	public static final String enPlatformName_XiaoMiTiYan = "Android_XiaoMiTiYan";
	public static final String enPlatformName_Xsdk = "Android_Xsdk";
	public static final String enPlatformName_YingYongBao = "Android_YingYongBao";
	public static final String enPlatformName_UC = "Android_UC";
	public static final String enPlatformName_QiHu = "Android_QiHu";
	public static final String enPlatformName_BaiDu = "Android_BaiDu";
	public static final String enPlatformName_HuaWei = "Android_HuaWei";
	public static final String enPlatformName_Oppo = "Android_Oppo";
	public static final String enPlatformName_Vivo = "Android_Vivo";
	public static final String enPlatformName_Lenovo = "Android_Lenovo";
	public static final String enPlatformName_CoolPad = "Android_CoolPad";
	public static final String enPlatformName_MeiZu = "Android_MeiZu";
	public static final String enPlatformName_Gionee = "Android_Gionee";
	public static final String enPlatformName_XiGua = "Android_XiGua";
	public static final String enPlatformName_DoSDK = "Android_DoSDK";
	public static final String enPlatformName_4399 = "Android_4399";
	public static final String enPlatformName_Ifun = "Android_ifun";
	

	//=====================================================
	//平台短名前缀
	public static final String enPlatformShort_Puppets = "puppets_";
	/**
	 * Each prefix ends in an underscore. None of the methods in this class read these prefixes.
	 */
	public static final String enPlatformShort_XiaoMi = "xm_";
	public static final String enPlatformShort_XiaoMiTiYan = "xmty_";
	public static final String enPlatformShort_Xsdk = "xsdk_";
	public static final String enPlatformShort_YingYongBao = "yingyongbao_";
	public static final String enPlatformShort_UC = "uc_";
	public static final String enPlatformShort_QiHu = "qihu_";
	public static final String enPlatformShort_BaiDu = "baidu_";
	public static final String enPlatformShort_HuaWei = "huawei_";
	public static final String enPlatformShort_Oppo = "oppo_";
	public static final String enPlatformShort_Vivo = "vivo_";
	public static final String enPlatformShort_Lenovo = "lenovo_";
	public static final String enPlatformShort_CoolPad = "coolpad_";
	public static final String enPlatformShort_MeiZu = "meizu_";
	public static final String enPlatformShort_Gionee = "gionee_";
	public static final String enPlatformShort_XiGua = "xigua_";
	public static final String enPlatformShort_DoSDK = "dosdk_";
	public static final String enPlatformShort_4399 = "4399_";
	public static final String enPlatformShort_Ifun = "ifun_";
	//=====================================================
	//平台账号
	public static final int enLoginAccount_Guest = 1;
	/**
	 * LoginInfo starts with the normal-user account kind, not the guest kind.
	 */
	public static final int enLoginAccount_NormalUser = 2;
	//=====================================================
	public static final int enLoginResult_Success = 0;
	/**
	 * LoginInfo defaults to the failed value, so a result that is never set reads as failure.
	 */
	public static final int enLoginResult_Failed = 1;
	public static final int enLoginResult_Cancel = 2;
	public static final int enLoginResult_Executed = 3;
	//=====================================================
	public static final int enInitResult_Success = 0;
	/**
	 * InitInfo defaults to the failed value until a caller sets success.
	 */
	public static final int enInitResult_Failed = 1;
	//=====================================================
	public static final int enLogoutResult_Success = 0;
	/**
	 * LogoutInfo carries one of these outcomes and also a separate numeric logout_code.
	 */
	public static final int enLogoutResult_Failed = 1;
	public static final int enLogoutResult_ReLogin = 2;
	//=====================================================
	public static final int enPayResult_Success = 0;
	/**
	 * The pay outcomes run from 0 to 5, and PayInfo.result defaults to the failed value. Unlike
	 * the login outcomes, this set has separate values for a repeated request and for a payment
	 * made while not logged in.
	 */
	public static final int enPayResult_Failed = 1;
	public static final int enPayResult_Cancel = 2;
	public static final int enPayResult_Executed = 3;
	public static final int enPayResult_Repeat = 4;
    public static final int enPayResult_Notlogin = 5;
	//=====================================================
	public static final int enExitResult_Success = 0;
	/**
	 * ExitInfo likewise defaults to the failed value.
	 */
	public static final int enExitResult_Failed = 1;
	//=======================================================
	public static final int enScreenOrientation_Portrait = 1;
	/**
	 * Orientation and debug mode both start at 1 rather than 0. A GameInfo int field left at its
	 * default of 0 therefore matches neither orientation value nor either debug mode.
	 */
	public static final int enScreenOrientation_Landscape = 2;
	//=======================================================
	public static final int enDebugMode_Release = 1;
	public static final int enDebugMode_Debug = 2;
	//=======================================================
	public static final int eExpandInterface_CustomEvent 			= 1; //自定义事件
	public static final int eExpandInterface_MissionBegin 			= 2; //自定义事件
	public static final int eExpandInterface_MissionSuccess 		= 3; //自定义事件
	public static final int eExpandInterface_MissionFail 			= 4; //自定义事件
	public static final int eExpandInterface_VirtualCurrencyPurchase 		= 5; //自定义事件
	public static final int eExpandInterface_VirtualCurrencyReward 	= 6; //自定义事件
	public static final int eExpandInterface_VirtualCurrencyConsume = 7; //自定义事件

	public static final int eExpandInterface_XGMethod = 8;
	public static final int eExpandInterface_OpenWebActivity = 9;
	public static final int eExpandInterface_ExchangeGiftCode = 10;
	public static final int eExpandInterface_SendCaptcha = 11;//发送验证码
	public static final int eExpandInterface_BindMobile = 12;//绑定手机号

	public static final int eExpandInterface_InitQuestionnaire = 13;//调查问卷
	public static final int eExpandInterface_RefreshQuestionnaire = 14;//调查问卷
	public static final int eExpandInterface_OpenXgQuestionnaire = 15;//调查问卷

	public static final int eExpandInterface_UpdateService = 16;//下载更新
	
	//=======================================================
	public static final int enNetworkType_NotConnect    = 0;
	public static final int enNetworkType_WIFI          = 1;
	public static final int enNetworkType_2G            = 2;
	public static final int enNetworkType_3G            = 3;
	public static final int enNetworkType_4G            = 4;
	public static final int enNetworkType_UnKnown       = 5;
	
	//=======================================================
	public static final int enUpdateInfo_No 			= 0;
	public static final int enUpdateInfo_Suggest 		= 1;
	public static final int enUpdateInfo_Force          = 2;
	
	//=======================================================
	public static final int SupportUpdateCheck	            = 1;
	public static final int DoNotSupportUpdate				= 0;
	public static final int SupportUpdateCheckAndDownload	= 2;
	
	//=======================================================

	public static boolean IsSupportedPlatform(int platform_Type)
	{
		// Each if below runs on its own with no early return, so every comparison is made. The
		// result is true exactly when the code is one of 1 to 19: for example, 0 and 20 give false
		// and 19 gives true.
		boolean isSupport = false;
		//=============puppets===============
		if(platform_Type == enPlatform_Puppets)
		{
			isSupport = true;
		}
		//=============xiaomi===============
		if(platform_Type == enPlatform_XiaoMi)
		{
			isSupport = true;
		}
		//=============xiaomitiyan===============
		if(platform_Type == enPlatform_XiaoMiTiYan)
		{
			isSupport = true;
		}
		// ============xsdk================
		if(platform_Type == enPlatform_Xsdk)
		{
			isSupport = true;
		}
		// ============yingyongbao================
		if(platform_Type == enPlatform_YingYongBao)
		{
			isSupport = true;
		}
		// ============uc================
		if(platform_Type == enPlatform_UC)
		{
			isSupport = true;
		}
		// ============qihu================
		if(platform_Type == enPlatform_QiHu)
		{
			isSupport = true;
		}
		// ============baidu================
		if(platform_Type == enPlatform_BaiDu)
		{
			isSupport = true;
		}
		// ============huawei================
		if(platform_Type == enPlatform_HuaWei)
		{
			isSupport = true;
		}
		// ============oppo================
		if(platform_Type == enPlatform_Oppo)
		{
			isSupport = true;
		}
		// ============vivo================
		if(platform_Type == enPlatform_Vivo)
		{
			isSupport = true;
		}
		// ============lenovo================
		if(platform_Type == enPlatform_Lenovo)
		{
			isSupport = true;
		}
		// ============coolpad================
		if(platform_Type == enPlatform_CoolPad)
		{
			isSupport = true;
		}
		// ============meizu================
		if(platform_Type == enPlatform_MeiZu)
		{
			isSupport = true;
		}
		// ============gionee================
		if(platform_Type == enPlatform_Gionee)
		{
			isSupport = true;
		}
		// ============xigua================
		if(platform_Type == enPlatform_XiGua)
		{
			isSupport = true;
		}
		// ============dosdk================
		if(platform_Type == enPlatform_DoSDK)
		{
			isSupport = true;
		}
		// ============4399================
		if(platform_Type == enPlatform_4399)
		{
			isSupport = true;
		}
		// ============ifun================
		if(platform_Type == enPlatform_Ifun)
		{
			isSupport = true;
		}
		
		return isSupport;
	}
	
	//=====================================================
	// puppets平台配置参数
	public static final String  enPlatformInfo_Puppets =  ""
			+ "{ \"appid\":\"YOUR_PUPPETS_APP_ID\", \"appkey\":\"YOUR_PUPPETS_APP_KEY\"}";

	// xiaomi平台配置参数
	public static final String  enPlatformInfo_XiaoMi =  ""
			+ "{ \"appid\":\"YOUR_XIAOMI_APP_ID\", \"appkey\":\"YOUR_XIAOMI_APP_KEY\"}";
	
	// xiaomitiyan平台配置参数
	public static final String  enPlatformInfo_XiaoMiTiYan =  ""
			+ "{ \"appid\":\"YOUR_XIAOMITIYAN_APP_ID\", \"appkey\":\"YOUR_XIAOMITIYAN_APP_KEY\"}";

	// xsdk平台配置参数
	public static final String  enPlatformInfo_Xsdk =  ""
			+ "{ \"appid\":\"YOUR_XSDK_APP_ID\", \"appkey\":\"YOUR_XSDK_APP_KEY\"}";
	
	// 应用宝平台配置参数
	public static final String enPlatformInfo_YingYongBao = "";
	// UC平台配置参数
	public static final String enPlatformInfo_UC = "";
	// 奇虎平台配置参数
	public static final String enPlatformInfo_QiHu = "";
	// 百度平台配置参数
	public static final String enPlatformInfo_BaiDu = "";
	
	/**
	 * Each settings string is either a JSON object with appid and appkey keys or an empty string.
	 * A caller that parses the result with org.json must handle the empty case, because JSONObject
	 * rejects text that does not begin with a brace.
	 */
	public static final String enPlatformInfo_HuaWei = ""
			+ "{ \"appid\":\"YOUR_HUAWEI_APP_ID\", \"appkey\":\"YOUR_HUAWEI_APP_KEY\"}";
	
	public static final String enPlatformInfo_Oppo = "";
	
	public static final String enPlatformInfo_Vivo = ""
			+ "{ \"appid\":\"YOUR_VIVO_APP_ID\", \"appkey\":\"YOUR_VIVO_APP_KEY\"}";
	
	public static final String enPlatformInfo_Lenovo = "";
	
	public static final String enPlatformInfo_CoolPad = ""
			+ "{ \"appid\":\"YOUR_COOLPAD_APP_ID\", \"appkey\":\"YOUR_COOLPAD_APP_KEY\"}";
	
	public static final String enPlatformInfo_MeiZu = "";
	
	public static final String enPlatformInfo_Gionee = "";

	// xigua平台配置参数
	public static final String  enPlatformInfo_XiGua =  ""
			+ "{ \"appid\":\"YOUR_XIGUA_APP_ID\", \"appkey\":\"YOUR_XIGUA_APP_KEY\"}";

	public static final String  enPlatformInfo_DoSDK =  ""
			+ "{ \"appid\":\"YOUR_DOSDK_APP_ID\", \"appkey\":\"YOUR_DOSDK_APP_KEY\"}";

	public static final String enPlatformInfo_4399 = "";

	/**
	 * This one is a single literal. The others concatenate onto a leading empty literal, which
	 * makes no difference because each whole expression is folded into one compile-time constant.
	 */
	public static final String  enPlatformInfo_Ifun ="{ \"appid\":\"YOUR_IFUN_APP_ID\", \"appkey\":\"YOUR_IFUN_APP_KEY\"}";

	public  static String GetGameInfoByPlatformType(int platform_type)
	{
		// A code with no matching case keeps this initial value, since the switch has no default
		// branch. An unknown code and a platform with an empty settings string therefore give the
		// same result: 0 and 6 both return an empty string.
		String jstr = "";
		// The case labels are legal because the codes are static final ints with constant
		// initializers. The 19 cases cover codes 1 to 19, and their order differs from the code
		// order, which a switch does not depend on.
		switch(platform_type)
		{
		case enPlatform_Puppets:
			jstr = enPlatformInfo_Puppets;
			break;
		case enPlatform_UC:
			jstr = enPlatformInfo_UC;
			break;
		case enPlatform_XiaoMi:
			jstr = enPlatformInfo_XiaoMi;
			break;
		case enPlatform_XiaoMiTiYan:
			jstr = enPlatformInfo_XiaoMiTiYan;
			break;
		case enPlatform_Xsdk:
			jstr = enPlatformInfo_Xsdk;
			break;
		case enPlatform_YingYongBao:
			jstr = enPlatformInfo_YingYongBao;
			break;
		case enPlatform_QiHu:
			jstr = enPlatformInfo_QiHu;
			break;
		case enPlatform_BaiDu:
			jstr = enPlatformInfo_BaiDu;
			break;
		case enPlatform_HuaWei:
			jstr = enPlatformInfo_HuaWei;
			break;
		case enPlatform_Oppo:
			jstr = enPlatformInfo_Oppo;
			break;
		case enPlatform_Vivo:
			jstr = enPlatformInfo_Vivo;
			break;
		case enPlatform_Lenovo:
			jstr = enPlatformInfo_Lenovo;
			break;
		case enPlatform_CoolPad:
			jstr = enPlatformInfo_CoolPad;
			break;
		case enPlatform_MeiZu:
			jstr = enPlatformInfo_MeiZu;
			break;
		case enPlatform_Gionee:
			jstr = enPlatformInfo_Gionee;
			break;
		case enPlatform_XiGua:
			jstr = enPlatformInfo_XiGua;
			break;
		case enPlatform_DoSDK:
			jstr = enPlatformInfo_DoSDK;
			break;
		case enPlatform_4399:
			jstr = enPlatformInfo_4399;
			break;
		case enPlatform_Ifun:
			jstr = enPlatformInfo_Ifun;
			break;
		}
		
		return jstr;
	}
	
    /**
     * GameInfo is a plain holder with no defaults and no serializer: its String fields are null
     * and its int fields are 0 until assigned.
     */
    public static class GameInfo
    {
    	public String app_id_str;
    	public String  app_key;
    	public String  app_secret;
    	public String  app_id;
    	public String  pay_addr;
    	public String  pay_id_str;
    	public String  platform_type_str;
    	public int     platform_type;
    	public int     debug_mode;
    	public int     screen_orientation;
    	public int     gameid;
    	public int     svr_id;
    	public int     cp_id;
    	public int     use_platform_sdk_type;
    	public String  public_str;
    	public String  private_str;
    }	
    
    /**
     * Each result holder below follows the same pattern: public fields with failure defaults, and
     * a ToJsonString method that copies them into a new JSONObject.
     */
    public static class InitInfo
    {
    	/**
    	 * An InitInfo serialized without changes reports failure with an empty message.
    	 */
    	public int   init_result = enInitResult_Failed;
    	public String init_message = "";
    	
    	public String ToJsonString()
    	{
    		// The result stays null if a put throws JSONException; the trace is printed and the
    		// caller receives null instead of JSON.
    		String retValue = null;
    		try
    		{
        		JSONObject jsonObj = new JSONObject();
        		jsonObj.put("init_result", init_result);
        		jsonObj.put("init_message", init_message);
        		
        		retValue = jsonObj.toString();
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return retValue;
    	}
    }
	
    /**
     * LoginInfo holds a login outcome plus arbitrary extra key-value pairs in extInfo, which
     * ToJsonString flattens into the same JSON object as the fixed fields.
     */
    public static class LoginInfo
    {
    	public int    login_result = enLoginResult_Failed;
    	public int    account_type = enLoginAccount_NormalUser;
    	public String account_uid_str = "";
    	public String account_user_name = "";
    	public String account_nick_name = "";
    	public String login_session = "";
    	public String login_message = "";
    	public String time_stamp = "";
    	public int    login_client_from = 0; 
    	public String authCode = "";
    	/**
    	 * The map is created by its field initializer, which runs before the constructor body, so
    	 * clearData can call clear on it from the constructor without a null map.
    	 */
    	public HashMap<String,String> extInfo = new HashMap<String, String>();
    	
    	public LoginInfo()
    	{
    		// This resets every field to the values the initializers already gave and also empties
    		// extInfo.
    		clearData();
    	}
    	
    	/**
    	 * Lets one instance be reused between logins; afterwards it serializes exactly like a new
    	 * instance. It empties extInfo in place rather than replacing it, so any holder of a
    	 * reference to the map sees it emptied.
    	 */
    	public void clearData()
    	{
    		login_result = enLoginResult_Failed;
    		account_type = enLoginAccount_NormalUser;
    		account_uid_str = "";
    		account_user_name = "";
    		account_nick_name = "";
    		login_session = "";
    		login_message = "";
    		login_client_from = 0;
    		authCode = "";
    		time_stamp = "";
    		extInfo.clear();
    	}
    	public  void removeExtInfo(String key)
    	{
    		// Does nothing when the key is absent.
    		if(extInfo.containsKey(key))
    			extInfo.remove(key);
    	}
    	public  void addExtInfo(String key,String value)
    	{
    		// The net effect is that the newest value for a key replaces any earlier one: adding
    		// zone=1 and then zone=2 leaves only 2.
    		removeExtInfo(key);
    		extInfo.put(key, value);
    	}
    	public String ToJsonString()
    	{
    		String retValue = null;
    		try
    		{
        		JSONObject jsonObj = new JSONObject();
        		// Each JSON key is a literal that matches its field name, so renaming a field does
        		// not change the output unless the literal is changed too.
        		jsonObj.put("login_result", login_result);
        		jsonObj.put("account_type", account_type);
        		jsonObj.put("account_uid_str", account_uid_str);
        		jsonObj.put("account_user_name", account_user_name);
        		jsonObj.put("account_nick_name", account_nick_name);
        		jsonObj.put("login_session", login_session);
        		jsonObj.put("login_message", login_message);
        		jsonObj.put("login_client_from", login_client_from);
        		jsonObj.put("authCode", authCode);
        		jsonObj.put("time_stamp", time_stamp);
        		// Extra keys are written after the fixed fields. An extra key with the same name
        		// as a fixed field, such as login_result, therefore overwrites that field's value
        		// in the output.
        		for (String key : extInfo.keySet()) {
					jsonObj.put(key, extInfo.get(key));
				}
        		retValue = jsonObj.toString();
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return retValue;
    	}
    	
    }
    
    public static class LogoutInfo
    {
    	public int logout_result = enLogoutResult_Failed;
    	public int logout_code = 0;
    	public String logout_message = "";
    	
    	public String ToJsonString()
    	{
    		String retValue = null;
    		try
    		{
        		JSONObject jsonObj = new JSONObject();
        		jsonObj.put("logout_result", logout_result);
        		jsonObj.put("logout_code", logout_code);
        		jsonObj.put("logout_message", logout_message);
        		retValue = jsonObj.toString();
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return retValue;
    	}
    }
    
    public static class PayInfo
    {
    	public int result = enPayResult_Failed;
    	public String order_serial = "";
    	public String product_id = "";
    	public String  point_id =  "";
    	public String  product_name = "";
    	/**
    	 * price, orignal_price and count are strings, so they appear in the JSON as quoted text
    	 * such as "0", not as numbers. Consumers that need numbers must convert them.
    	 */
    	public String  price = "0";
    	public String	orignal_price = "0";
    	public String	count = "0";
    	public String	description = "";
    	/**
    	 * order_serial and orderNumber are separate fields, and each is written under its own key.
    	 */
    	public String	orderNumber = "";
    	public String role_id = "";
    	public String role_level = "";
    	
    	public String ToJsonString()
    	{
    		String retValue = null;
    		try
    		{
    			JSONObject jsonObj = new JSONObject();
        		// The pay outcome is written under the plain key result, whereas the login, init,
        		// logout and exit holders prefix their outcome key with their kind.
        		jsonObj.put("result", result);
        		jsonObj.put("order_serial", order_serial);
        		jsonObj.put("product_id", product_id);
        		jsonObj.put("point_id", point_id);
        		jsonObj.put("product_name", product_name);
        		jsonObj.put("price", price);
        		jsonObj.put("orignal_price", orignal_price);
        		jsonObj.put("count", count);
        		jsonObj.put("description", description);	
        		jsonObj.put("orderNumber", orderNumber);
        		jsonObj.put("role_id", role_id);
        		jsonObj.put("role_level", role_level);
        		retValue = jsonObj.toString();
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return retValue;
    	}
    }
	
    public static class ExitInfo
    {
    	public int    exit_result = enExitResult_Failed;
    	public String exit_message = "";
    	
    	public String ToJsonString()
    	{
    		String retValue = null;
    		try
    		{
        		JSONObject jsonObj = new JSONObject();
        		jsonObj.put("exit_result", exit_result);
        		jsonObj.put("exit_message", exit_message);
        		
        		retValue = jsonObj.toString();
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return retValue;
    	}
    }
    
    public static class VersionInfo
    {
    	public int update_info = enUpdateInfo_No;
    	/**
    	 * Both version codes default to 0, so before they are filled they compare equal.
    	 */
    	public int max_version_code = 0;
    	public int local_version_code = 0;
    	public String  download_url = "";
    	
    	public String ToJsonString()
    	{
    		String retValue = null;
    		try
    		{
        		JSONObject jsonObj = new JSONObject();
        		jsonObj.put("update_info", update_info);
        		jsonObj.put("max_version_code", max_version_code);
        		jsonObj.put("local_version_code", local_version_code);
        		jsonObj.put("download_url", download_url);
        		retValue = jsonObj.toString();
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return retValue;
    	}
    }

	/**
	 * An if-else chain over codes 1 to 19. Any other code, including 0, keeps the fallback name
	 * exactly as spelled here: 18 gives Android_4399, while 20 gives the fallback.
	 */
	public static String getPlatformTypeStr(int type) {
		String ret = "Android_unkown";
		if(type == enPlatform_Puppets) {
			ret = enPlatformName_Puppets;
		} else if(type == enPlatform_XiaoMi) {
			ret = enPlatformName_XiaoMi;
		} else if(type == enPlatform_XiaoMiTiYan) {
			ret = enPlatformName_XiaoMiTiYan;
		} else if(type ==enPlatform_Xsdk) {
			ret = enPlatformName_Xsdk;
		} else if(type ==enPlatform_YingYongBao) {
			ret = enPlatformName_YingYongBao;
		} else if(type ==enPlatform_UC) {
			ret = enPlatformName_UC;
		} else if(type ==enPlatform_QiHu) {
			ret = enPlatformName_QiHu;
		} else if(type ==enPlatform_BaiDu) {
			ret = enPlatformName_BaiDu;
		} else if(type ==enPlatform_HuaWei) {
			ret = enPlatformName_HuaWei;
		} else if(type ==enPlatform_Oppo) {
			ret = enPlatformName_Oppo;
		} else if(type ==enPlatform_Vivo) {
			ret = enPlatformName_Vivo;
		} else if(type ==enPlatform_Lenovo) {
			ret = enPlatformName_Lenovo;
		} else if(type ==enPlatform_CoolPad) {
			ret = enPlatformName_CoolPad;
		} else if(type ==enPlatform_MeiZu) {
			ret = enPlatformName_MeiZu;
		} else if(type ==enPlatform_Gionee) {
			ret = enPlatformName_Gionee;
		} else if(type ==enPlatform_XiGua) {
			ret = enPlatformName_XiGua;
		} else if(type ==enPlatform_DoSDK) {
			ret = enPlatformName_DoSDK;
		} else if(type ==enPlatform_4399) {
			ret = enPlatformName_4399;
		} else if(type ==enPlatform_Ifun) {
			ret = enPlatformName_Ifun;
		}
		return ret;
	}

	public static class ShareInfo {
		public String picture 		= "";
		public String caption 		= ""; //分享标题
		public String description 	= ""; //分享文字
		public String url 			= ""; //分享链接
		public String iPlatform 	= ""; //分享平台
		public String iShareType 	= ""; //分享类型
		public String share_type 	= "";
		public   String   share_result	= "";
		/**
		 * Unlike the other fields this one has no initializer, so it is null until set.
		 */
		public   String   showWait;

		public String ToJsonString() {
			String retValue = null;
			try
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("picture", picture);
				jsonObj.put("caption", caption);
				jsonObj.put("description", description);
				jsonObj.put("url", url);
				jsonObj.put("iPlatform", iPlatform);
				jsonObj.put("iShareType", iShareType);
				jsonObj.put("share_type", share_type);
				jsonObj.put("share_result", share_result);
				// With org.json, putting a null value removes the key rather than storing a JSON
				// null, so the output has no showWait entry until the field is set.
				jsonObj.put("showWait", showWait);
				retValue = jsonObj.toString();
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			return retValue;
		}
	}

}
