/*
 * Bridges the game's platform-neutral login, payment and player-data calls to the ifunSDK and
 * IfunPay modules, and reports the outcomes back through callbacks the game registers. One shared
 * instance holds the activity and the latest init, login and pay results. init must run first,
 * because it stores the activity that login and payment hand to the SDK. After a successful login,
 * the product string given to callLogin(String) is split into ids for IfunPay.init_pay. Login,
 * purchase and customer-center results arrive asynchronously in ResultHandler callbacks and are
 * forwarded through mGameAppStateCallback.
 */
package com.velrobex.micar;

import android.app.Activity;

import com.velrobex.common.ResultHandler;
import com.velrobex.ifunSDK;
import com.velrobex.micarpay.IfunPay;
import com.zaltanex.base.GlobalParam;
import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.game.GameInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 此处为具体登录和支付实现类
 */
public class IfunLoginAndPay implements IPlatformLoginAndPay {
	private static final String TAG = "CatDog" + IfunLoginAndPay.class.getSimpleName();

	/**
	 * Created on the first getInstance call and reused after that; the constructor is private, so
	 * this is the only way to obtain one.
	 */
	private static IfunLoginAndPay sInstance = null;

	private IGameActivity mGameActivity;

	/**
	 * Each is only stored by its setter; the login, pay and customer-center callbacks all report
	 * through mGameAppStateCallback.
	 */
	private GameInterface.IPlatformSDKStateCallback mPlatformSDKStateCallback;
	private GameInterface.IGameUpdateStateCallback mGameUpdateStateCallback;
	private GameInterface.IGameAppStateCallback mGameAppStateCallback;

	public static IfunLoginAndPay getInstance() {
		if (sInstance == null)
			sInstance = new IfunLoginAndPay();
		return sInstance;
	}

	private IfunLoginAndPay() {
	}

	/**
	 * game_ctx is filled in by init and passed to the login and payment SDK calls, so both depend
	 * on init having run.
	 */
	public Activity game_ctx = null;
	public PlatformAndGameInfo.GameInfo game_info = null;
	public PlatformAndGameInfo.InitInfo init_info = null;
	public PlatformAndGameInfo.ExitInfo exit_info = null;
	/**
	 * login_info holds the latest login result; the customer-center callback in expandInterface
	 * compares its account id with the incoming one to detect an account switch.
	 */
	public PlatformAndGameInfo.LoginInfo login_info = null;
	public PlatformAndGameInfo.LogoutInfo logout_info = null;
	public PlatformAndGameInfo.VersionInfo version_info = null;
	public PlatformAndGameInfo.PayInfo pay_info = null;

	private boolean mIsInited = false;
	private boolean mIsVersionUpdateCheckReturned = false;

	/**
	 * Set to true by a successful login or customer-center callback and read by isLogin; nothing
	 * in this class sets it back to false.
	 */
	private boolean mIsLogined = false;
	
	//初始化商品信息
	private String products = null;

	@Override
	public int isSupportInSDKGameUpdate() {
		return 0;
	}

	@Override
	public void callCheckVersionUpdate() {
	}

	@Override
	public void setPlatformSDKStateCallback(GameInterface.IPlatformSDKStateCallback callback) {
		PLog.d(TAG, "------------------------------------setPlatformSDKStateCallback");
		mPlatformSDKStateCallback = callback;
	}

	@Override
	public void setGameUpdateStateCallback(GameInterface.IGameUpdateStateCallback callback) {
		PLog.d(TAG, "------------------------------------setGameUpdateStateCallback");
		mGameUpdateStateCallback = callback;
	}

	@Override
	public void setGameAppStateCallback(GameInterface.IGameAppStateCallback callback) {
		PLog.d(TAG, "------------------------------------setGameAppStateCallback");
		mGameAppStateCallback = callback;
	}

	@Override
	public void init(IGameActivity game_ctx, PlatformAndGameInfo.GameInfo game_info) {
		PLog.d(TAG, "gameactivity :" + game_ctx.getClass().getSimpleName());
		this.mGameActivity = game_ctx;
		this.game_ctx = this.mGameActivity.getActivity();
		this.game_info = game_info;
		// Debug mode is forced to release whatever the caller passed.
		this.game_info.debug_mode = PlatformAndGameInfo.enDebugMode_Release;
		
		// If the game activity reports the SDK as already initialized, init_SDK is skipped below;
		// otherwise it is called here with that activity.
		if(mGameActivity.IsSDKInited()){
			mIsInited = true;
		}

		try {

			if (!mIsInited) {
				ifunSDK.init_SDK(mGameActivity.getActivity());
			}

			PLog.d(TAG, "ifun init success...");

			// Success is reported whenever init_SDK returns without throwing; only an exception
			// leads to the failure branch below.
			init_info = new PlatformAndGameInfo.InitInfo();
			init_info.init_result = PlatformAndGameInfo.enInitResult_Success;
			init_info.init_message = "success";
			// The init result goes to mPlatformSDKStateCallback if it is set, else to
			// mGameAppStateCallback. With neither set it is only logged. init_result 0 means success
			// and 1 means failure.
			if (mPlatformSDKStateCallback != null) {
				PLog.d(TAG, "------------------------------------mCallback1");
				mPlatformSDKStateCallback.notifyInitPlatformSDKComplete(init_info);
			} else if (mPlatformSDKStateCallback == null && mGameAppStateCallback != null) {
				PLog.d(TAG, "------------------------------------mCallback3");
				mGameAppStateCallback.notifyInitResult(init_info);
			} else
				PLog.d(TAG, "------------------------------------mCallback1 and mCallback3 both null...");

		} catch (Exception e) {
			PLog.d(TAG, "error--------------ifun  init");
			init_info = new PlatformAndGameInfo.InitInfo();
			init_info.init_result = PlatformAndGameInfo.enInitResult_Failed;
			init_info.init_message = "failed";
			if (mPlatformSDKStateCallback != null) {
				PLog.d(TAG, "------------------------------------mCallback1");
				mPlatformSDKStateCallback.notifyInitPlatformSDKComplete(init_info);
			} else if (mPlatformSDKStateCallback == null && mGameAppStateCallback != null) {
				PLog.d(TAG, "------------------------------------mCallback3");
				mGameAppStateCallback.notifyInitResult(init_info);
			} else
				PLog.d(TAG, "------------------------------------mCallback1 and mCallback3 both null...");

			e.printStackTrace();
		}

	}

	@Override
	public void Exit() {

	}

	@Override
	public PlatformAndGameInfo.GameInfo getGameInfo() {
		return game_info;
	}

	@Override
	public int callLogin(String str_Info) {
		// Keeps the hyphen-separated product id string for InitPayProduct, which runs only after a
		// later successful login; the returned 0 does not reflect the login outcome.
		products = str_Info;
		PLog.d(TAG, "ifun 登陆传过来的数据:"+products);
		
		callLogin();
		return 0;
	}

	@Override
	public void callLogin() {
		try {
			// The login result arrives only through this handler. mGameAppStateCallback is used
			// without a null check, so setGameAppStateCallback must come before any login.
			ifunSDK.open_SDK(game_ctx, GlobalParam.IfunGameId, 1, true, new ResultHandler() {

				@Override
				public void HandlerResult(String result) {
					PLog.d(TAG, "ifun 登陆返回的参数："+result);
					try {
						// The result must carry both "loginid" and "token"; if either is missing
						// or the text is not JSON, the catch below reports a failed login instead.
						JSONObject dataJsonObj = new JSONObject(result);
						String loginId = dataJsonObj.getString("loginid");
						String token = dataJsonObj.getString("token");

						mIsLogined = true;
						
						PLog.d(TAG, "账号ID："+loginId);
						
						login_info = new PlatformAndGameInfo.LoginInfo();
						login_info.login_result = PlatformAndGameInfo.enLoginResult_Success;
						login_info.account_uid_str = loginId;
						login_info.login_session = token;
						login_info.account_type = PlatformAndGameInfo.enLoginAccount_NormalUser;
						login_info.login_message = "success";

						// The game hears of the login before products are initialized, so init_pay
						// runs only after notifyLoginResult returns.
						mGameAppStateCallback.notifyLoginResult(login_info);
						
						//调用初始化商品列表接口
						InitPayProduct();

					} catch (JSONException e) {
						e.printStackTrace();
						PLog.d(TAG, "login failed:" + result);
						login_info = new PlatformAndGameInfo.LoginInfo();
						login_info.login_result = PlatformAndGameInfo.enLoginResult_Failed;
						login_info.login_message = "failed";

						mGameAppStateCallback.notifyLoginResult(login_info);
					}
				}
			});

		} catch (Exception e) {
			// Reached when open_SDK itself throws, as opposed to a bad result string, which is
			// handled inside the callback.
			PLog.d(TAG, "login failed:" + e.getMessage());
			login_info = new PlatformAndGameInfo.LoginInfo();
			login_info.login_result = PlatformAndGameInfo.enLoginResult_Failed;
			login_info.login_message = "failed";

			mGameAppStateCallback.notifyLoginResult(login_info);
		}
	}

	@Override
	public void callLogout() {

	}
	
	
	/**
	 * Runs after each successful login. While products is null nothing is sent to IfunPay, and any
	 * exception is only logged.
	 */
	void InitPayProduct() {
		try {
			
			PLog.d(TAG, "初始化商品:" + products);
			
			if(products != null)
			{
				// For example, "p1--p2-" splits into "p1", "", "p2", because String.split drops
				// trailing empties, and the filter below keeps "p1" and "p2".
				String[] ids = products.split("-");  
				
				// This local list shadows the products field inside the block; the field keeps the
				// raw string, so a later login rebuilds the list from it.
				ArrayList<String> products = new ArrayList<String>();
				
				for(int i=0; i<ids.length; i++)
				{
					PLog.d(TAG, "筛选前，商品ID：" + ids[i]);
					
					//过滤空白内容
					if(ids[i] != null && !ids[i].isEmpty())
					{
						products.add(ids[i]);
					}
				}
				
				String[] productIds = products.toArray(new String[products.size()]);

				for(int j=0; j<productIds.length; j++)
				{
					PLog.d(TAG, "筛选后，商品ID：" + productIds[j]);
				}

				IfunPay.init_pay(productIds);
			}
			
		
		} catch (Exception e) {
			PLog.d(TAG, "初始化商品清单错误:" + e.getMessage());
		}
	}
	
	
	/**
	 * One instance is shared by every callPayRecharge call. Each call overwrites its fields, and
	 * the purchase callback reads them when it runs, not when the purchase started.
	 */
	IfunPayInfo ifunPayInfo = new IfunPayInfo();

	@Override
	public int callPayRecharge(String pay_Info) {
		try {
			
			PLog.d(TAG, "pay_info:"+pay_Info);

			// Every key below is required: a missing one throws, skips the purchase and reports
			// result 1 through the outer catch.
			JSONObject json = new JSONObject(pay_Info);
			
			String order_id = json.getString("order_id");   
			String product_id = json.getString("product_id");   
			String product_name = json.getString("product_name");   
			String price = json.getString("price");   
			String orignal_price = json.getString("orignal_price");   
			String count = json.getString("count");   
			String description = json.getString("description");   
			String cpUserInfo = json.getString("cpUserInfo");   
			String role_balance = json.getString("role_balance");   
			String role_vip = json.getString("role_vip");   
			String role_level = json.getString("role_level");   
			String role_userparty = json.getString("role_userparty");   
			String role_name = json.getString("role_name");   
			String role_id = json.getString("role_id");   
			String role_servername = json.getString("role_servername");   
			String role_serverid = json.getString("role_serverid");
			
			String ifun_usd = json.getString("ifun_usd");   
			String ifun_twd = json.getString("ifun_twd");   
			String ifun_productid = json.getString("ifun_productid");   
			 

			ifunPayInfo.order_id = order_id;
			ifunPayInfo.product_id = product_id;
			ifunPayInfo.product_name = product_name;
			// price, orignal_price, ifun_usd and ifun_twd must parse as floats, count, role_level
			// and role_serverid as ints, and role_balance as a long. A failure here also ends in
			// the outer catch, with the fields assigned before it already overwritten.
			ifunPayInfo.price = Float.parseFloat(price);
			ifunPayInfo.orignal_price = Float.parseFloat(orignal_price);
			ifunPayInfo.count = Integer.parseInt(count);
			ifunPayInfo.description = description;
			ifunPayInfo.cpUserInfo = cpUserInfo;
			ifunPayInfo.role_balance = Long.parseLong(role_balance);
			ifunPayInfo.role_vip = role_vip;
			ifunPayInfo.role_level = Integer.parseInt(role_level);
			ifunPayInfo.role_userparty = role_userparty;
			ifunPayInfo.role_name = role_name;
			ifunPayInfo.role_id = role_id;
			ifunPayInfo.role_servername = role_servername;
			ifunPayInfo.role_serverid = Integer.parseInt(role_serverid);
			ifunPayInfo.ifun_usd = Float.parseFloat(ifun_usd);
			ifunPayInfo.ifun_twd = Float.parseFloat(ifun_twd);
			ifunPayInfo.ifun_productid = ifun_productid;

			
			 PLog.d(TAG, "购买商品:product_id:" + ifun_productid + ", 价格：" + ifun_usd+", 订单号:"+ifunPayInfo.order_id);

			// ifun_usd, not price, is the amount sent. The returned 0 says nothing about the
			// outcome, which comes only through mGameAppStateCallback.
			IfunPay.google_pay(game_ctx, ifunPayInfo.ifun_productid, ifun_usd,
					ifunPayInfo.order_id, new ResultHandler() {

						@Override
						public void HandlerResult(String result) {

							PLog.d(TAG, "购买商品返回的数据:" + result);

							try {
								
								// The purchase result must hold "loginid", "productid" and
								// "productname"; otherwise the catch reports result 1.
								JSONObject dataJsonObj = new JSONObject(result);
								String loginId = dataJsonObj.getString("loginid");
								String productId = dataJsonObj.getString("productid");
								String productName = dataJsonObj.getString("productname");
								
								PLog.d(TAG, "账号ID："+loginId+", 商品单据ID:"+productId+", client端商品名称:"+productName);

								pay_info = new PlatformAndGameInfo.PayInfo();
								// result 0 marks success. Some fields carry other data: role_id
								// holds the SDK login id, role_level the returned product name and
								// orderNumber the returned productid, while price reports ifun_usd
								// rather than the game's price.
								pay_info.result = 0;
								pay_info.order_serial = ifunPayInfo.order_id;
								pay_info.product_id = ifunPayInfo.product_id;
								pay_info.product_name = ifunPayInfo.product_name;
								pay_info.price = String.valueOf(ifunPayInfo.ifun_usd);// 实际支付价格
								pay_info.orignal_price = String.valueOf(ifunPayInfo.orignal_price);
								pay_info.count = String.valueOf(ifunPayInfo.count);
								pay_info.description = "success";
								pay_info.role_id = loginId;
								pay_info.role_level = productName;
								pay_info.orderNumber = productId;//交易流水号，放入orderNumber字段
										

								mGameAppStateCallback.notifyPayRechargeResult(pay_info);
							} catch (JSONException e) {
								e.printStackTrace();
								PLog.d(TAG,"---------------------购买商品返回的结果数据解析错误");
										
								pay_info = new PlatformAndGameInfo.PayInfo();
								pay_info.result = 1;
								pay_info.description = "failed, json analysis error";

								mGameAppStateCallback.notifyPayRechargeResult(pay_info);
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			// Reached for a missing key, a number that fails to parse or a throw from google_pay
			// itself; the description is the same "json analysis error" text in each case.
			PLog.d(TAG, "---------------------call pay charge error");
			pay_info = new PlatformAndGameInfo.PayInfo();
			pay_info.result = 1;
			pay_info.description = "failed, json analysis error";

			mGameAppStateCallback.notifyPayRechargeResult(pay_info);
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public void callShowbar() {

	}

	@Override
	public void callHidebar() {

	}

	@Override
	public void uploadUserData(String upload_info) {
		PLog.d(TAG, "---> upload user data:" + upload_info);
		
		try {
			// All ten keys must be present, though four are read only to check that they exist, so
			// a missing key stops everything before any SDK call. A non-numeric number used by the
			// chosen branch throws before that branch's SDK call. Both cases are only logged.
			JSONObject json = new JSONObject(upload_info);

			String role_id = json.getString("role_id");  
			String role_name = json.getString("role_name");  
			String role_level = json.getString("role_level");  
			json.getString("role_balance");  
			json.getString("role_vip");  
			json.getString("role_userparty");  
			json.getString("server_name");  
			String server_id = json.getString("server_id");  
			String role_infostate = json.getString("role_infostate");
			String pass_stage_id = json.getString("pass_stage_id");

			int infoState = Integer.parseInt(role_infostate);
			PLog.d(TAG, "---> upload user data infoState: "+ infoState);
			

			// role_infostate selects the SDK report: 1 create role, 2 role login, 4 level up, 6
			// stage pass, 7 rename. Values 3 and 5 are only logged, and any other value does
			// nothing.
			if (infoState == 1) {
				PLog.d(TAG, "------------------------> create role, uuid:" + role_id);
				ifunSDK.createplayer(Integer.parseInt(server_id), role_name, role_id);
			}

			else if (infoState == 2) {
				PLog.d(TAG, "------------------------> login role");
				ifunSDK.login(Integer.parseInt(server_id), Integer.parseInt(role_level), role_name);
			} 
			
			else if (infoState == 3) {
				PLog.d(TAG, "------------------------> exit role");
			}
			
			else if (infoState == 4) {
				PLog.d(TAG, "------------------------> level up role");
				ifunSDK.levelup(Integer.parseInt(role_level));
			}
			
			else if (infoState == 5) {
				PLog.d(TAG, "------------------------> pay");
			}
			else if (infoState == 6) {
				PLog.d(TAG, "------------------------> pass record");
				ifunSDK.stage(pass_stage_id);
			}
			else if (infoState == 7) {
				PLog.d(TAG, "------------------------> rename");
				ifunSDK.rename(Integer.parseInt(server_id), role_name, role_id);
			}
			
			
		} catch (Exception e) {
			PLog.d(TAG, "uploadUserData error :" + e.getMessage());
		}
	}

	@Override
	public boolean isLogin() {
		return mIsLogined;
	}

	@Override
	public void ChangeAccount() {
		
		PLog.d(TAG, "-------------------> ChangeAccount...");
		
		// Reruns the same login flow. products keeps the string from the last callLogin(String),
		// so a successful switch reinitializes the same product list.
		callLogin();
	}

	@Override
	public void onGameExit() {

	}

	@Override
	public void onGamePause() {

	}

	@Override
	public void onGameResume() {

	}
	
	@Override
	public void expandInterface(String expandJsonStr){
		
		PLog.d(TAG, "-------------------> expandInterface:"+expandJsonStr);
		
		try {
			
			//通用接口，开发者自行通过expandJsonStr控制对应个性化功能
			JSONObject json = new JSONObject(expandJsonStr);
			
			String method_name = json.getString("method_name");  
			
			// Only method_name "ifun_Custom" is acted on. Any other name is parsed and ignored,
			// and a missing method_name is logged by the outer catch.
			if(method_name.equals("ifun_Custom"))
			{
				ifunSDK.Custom(new ResultHandler(){

					@Override
					public void HandlerResult(String result)
					{
						PLog.d(TAG, "调用客服中心接口回调:" + result);

						try {
							JSONObject dataJsonObj = new JSONObject(result);
							String loginId = dataJsonObj.getString("loginid");
							String token = dataJsonObj.getString("token");

							// Any parsable callback marks the user as logged in, even when the
							// account is unchanged.
							mIsLogined = true;
							
							PLog.d(TAG, "客服中心回调账号ID："+loginId);
							
							// A new login is reported only when an earlier login is recorded and
							// its account id differs; while login_info is still null, nothing is
							// reported.
							if(login_info != null && loginId.equals(login_info.account_uid_str) == false)//登录ID变化了
							{
								PLog.d(TAG, "原来的账号:"+login_info.account_uid_str);
								login_info = new PlatformAndGameInfo.LoginInfo();
								login_info.login_result = PlatformAndGameInfo.enLoginResult_Success;
								login_info.account_uid_str = loginId;
								login_info.login_session = token;
								login_info.account_type = PlatformAndGameInfo.enLoginAccount_NormalUser;
								login_info.login_message = "success";

								mGameAppStateCallback.notifyLoginResult(login_info);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							
							PLog.d(TAG, "回掉结果出错:" + e.getMessage());
						}
					}
					
				});
			}
			
			
		} catch (Exception e) {
			PLog.d(TAG, "expandInterface error :" + e.getMessage());
		}
	}
}
