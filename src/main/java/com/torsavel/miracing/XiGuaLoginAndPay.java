/*
 * Connects the game's platform interface to the XGSDK client through one shared instance. The game
 * side calls init, login, logout, account switch, pay, user-data upload, exit and a
 * JSON-dispatched extension entry, and most SDK calls are posted to UnityPlayer.currentActivity's
 * UI thread. init must run first, because it stores the IGameActivity and its Activity (game_ctx).
 * Those are then passed to the SDK by the login, logout, pay, switch-account and exit calls.
 * Results go back to the game through the callbacks set by the three setters, and JSON from the
 * game is parsed with org.json, where any missing key or bad number sends that call into its catch
 * block.
 */
package com.torsavel.miracing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IPermissionCallback;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.game.GameInterface;
import com.unity3d.player.UnityPlayer;
import com.xgsdk.client.api.XGSDK;
import com.xgsdk.client.api.callback.ExitCallBack;
import com.xgsdk.client.api.callback.PayCallBack;
import com.xgsdk.client.api.entity.PayInfo;
import com.xgsdk.client.api.entity.PayResult;
import com.xgsdk.client.api.entity.RoleInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements IPermissionCallback so the permission request made in callLogin reports back to
 * onPermissionResult on this same object.
 */
public class XiGuaLoginAndPay implements IPlatformLoginAndPay, IPermissionCallback {
	private static final String TAG = "CatDog" + XiGuaLoginAndPay.class.getSimpleName();
	/**
	 * Holds the one instance that getInstance hands out; the class's own state lives in it.
	 */
	private static XiGuaLoginAndPay sInstance = null;
	/**
	 * Set by init; callLogin uses it to request permissions, so init must come before login on the
	 * tt and htc channels.
	 */
	private IGameActivity mGameActivity;

	private XiGuaLoginAndPay() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static XiGuaLoginAndPay getInstance() {
		if (sInstance == null) {
			sInstance = new XiGuaLoginAndPay();
		}
		return sInstance;
	}

	/**
	 * Filled in by init from mGameActivity. The login, logout, pay, switch-account and exit calls
	 * hand it to the SDK, and the exit dialog is built on it.
	 */
	public Activity game_ctx = null;
	public PlatformAndGameInfo.GameInfo game_info = null;
	public PlatformAndGameInfo.InitInfo init_info = null;
	public PlatformAndGameInfo.ExitInfo exit_info = null;
	public PlatformAndGameInfo.LoginInfo login_info = null;
	public PlatformAndGameInfo.LogoutInfo logout_info = null;
	public PlatformAndGameInfo.VersionInfo version_info = null;
	/**
	 * Replaced by a new object on every pay outcome, including the JSON error path, so it only
	 * ever holds the latest result.
	 */
	public PlatformAndGameInfo.PayInfo pay_info = null;

	/**
	 * Only ever set to true, in init, so after one successful init a later init still reports
	 * success even if the activity no longer says the SDK is initialized.
	 */
	private boolean mIsInited = false;
	private boolean mIsVersionUpdateCheckReturned = false;
	private boolean mIsLogined = false;

	/**
	 * mPlatformSDKStateCallback gets init results first. mGameAppStateCallback gets init results
	 * only when mPlatformSDKStateCallback is unset, and it always gets pay results.
	 */
	private GameInterface.IPlatformSDKStateCallback mPlatformSDKStateCallback;
	private GameInterface.IGameUpdateStateCallback mGameUpdateStateCallback;
	private GameInterface.IGameAppStateCallback mGameAppStateCallback;

	public void setPlatformSDKStateCallback(GameInterface.IPlatformSDKStateCallback callback){
		PLog.d(TAG, "XiGuaSDK---> setPlatformSDKStateCallback");
		mPlatformSDKStateCallback = callback;
	}

	public void setGameUpdateStateCallback(GameInterface.IGameUpdateStateCallback callback){
		PLog.d(TAG, "XiGuaSDK---> setGameUpdateStateCallback");
		mGameUpdateStateCallback = callback;
	}

	public void setGameAppStateCallback(GameInterface.IGameAppStateCallback callback){
		PLog.d(TAG, "XiGuaSDK---> setGameAppStateCallback");
		mGameAppStateCallback = callback;
	}

	@Override
	public int isSupportInSDKGameUpdate() {
		// Tells the caller that game updates inside the SDK are not offered.
		return PlatformAndGameInfo.DoNotSupportUpdate;
	}

	public void callCheckVersionUpdate() {

	}

	@Override
	public void init(IGameActivity activity, PlatformAndGameInfo.GameInfo ginfo) {
		PLog.d(TAG, "XiGuaSDK---> gameactivity :" + activity.getClass().getSimpleName());
		mGameActivity = activity;
		game_ctx = mGameActivity.getActivity();
		game_info = ginfo;
		// ginfo is stored by reference, so forcing release debug mode here also changes the
		// caller's own GameInfo object.
		game_info.debug_mode = PlatformAndGameInfo.enDebugMode_Release;

		// Initialization itself is done outside this class; init only asks the activity whether it
		// has finished.
		if (activity.IsSDKInited()) {
			mIsInited = true;
		}

		if (mIsInited) {
			String channel = XGSDK.getInstance().getChannelId();
			PLog.d(TAG, "XiGuaSDK---> xigua init success, channel:" + channel);
			this.init_info = new PlatformAndGameInfo.InitInfo();
			this.init_info.init_result = PlatformAndGameInfo.enInitResult_Success;
			this.init_info.init_message = channel;
			// mPlatformSDKStateCallback takes precedence, and mGameAppStateCallback is told only when
			// mPlatformSDKStateCallback is unset. With neither set the result is only logged. Result 0
			// carries the channel ID as its message.
			if (mPlatformSDKStateCallback != null) {
				PLog.d(TAG, "XiGuaSDK---> mCallback1");
				mPlatformSDKStateCallback.notifyInitPlatformSDKComplete(this.init_info);
			} else if (mPlatformSDKStateCallback == null && mGameAppStateCallback != null) {
				PLog.d(TAG, "XiGuaSDK---> mCallback3");
				mGameAppStateCallback.notifyInitResult(this.init_info);
			} else {
				PLog.d(TAG, "XiGuaSDK---> mCallback1 and mCallback3 both null...");
			}
		} else {
			PLog.d(TAG, "XiGuaSDK---> 初始化失败，需要重新初始化");
			PLog.d(TAG, "xigua init failed ");
			// Failure carries the message "failed" and uses the same callback precedence as
			// success; the log asks for init to be called again.
			this.init_info = new PlatformAndGameInfo.InitInfo();
			this.init_info.init_result = PlatformAndGameInfo.enInitResult_Failed;
			this.init_info.init_message = "failed";
			if(mPlatformSDKStateCallback != null){
				PLog.d(TAG, "XiGuaSDK---> mCallback1");
				mPlatformSDKStateCallback.notifyInitPlatformSDKComplete(this.init_info);
			}else if(mPlatformSDKStateCallback == null && mGameAppStateCallback != null){
				PLog.d(TAG, "XiGuaSDK---> mCallback3");
				mGameAppStateCallback.notifyInitResult(this.init_info);
			}else{
				PLog.d(TAG, "XiGuaSDK---> mCallback1 and mCallback3 both null...");
			}
		}
	}

	public void onGamePause() {

	}

	public void onGameResume() {

	}

	public void Exit() {
		PLog.d(TAG, "XiGuaSDK---> 退出接口");
		// Runs on the UI thread because the SDK exit flow and the fallback dialog both show UI.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XGSDK.getInstance().exit(game_ctx, new ExitCallBack() {
					@Override
					public void doExit() {
						// SDK resources are released before the activity finishes and
						// System.exit(0) stops the VM, because nothing placed after System.exit
						// gets to run.
						XGSDK.getInstance().releaseResource(game_ctx, null);
						game_ctx.finish();
						System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
						android.os.Process.killProcess(0);
					}

					// 当渠道没有退出页面时，会回调该方法，游戏自行处理
					@Override
					public void onNoChannelExiter() {
						//显示游戏退出提示框
						new AlertDialog.Builder(game_ctx)
								.setTitle("注意")
								.setMessage("确定要退出游戏吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											// Confirming runs the same release, finish and exit
											// sequence as doExit.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												XGSDK.getInstance().releaseResource(
														game_ctx, null);
												game_ctx.finish();
												System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
												android.os.Process.killProcess(0);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											// Cancel only closes the dialog, and the game keeps
											// running.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}

				}, null);
			}
		});

	}

	public void onGameExit() {

	}

	public PlatformAndGameInfo.GameInfo getGameInfo() {
		return this.game_info;
	}

	/**
	 * The string is only logged; login goes through the no-argument callLogin, and the return
	 * value is always 0.
	 */
	@Override
	public int callLogin(String str_Info) {
		PLog.d(TAG, "XiGuaSDK---> call login str_Info:" + str_Info);

		callLogin();

		return 0;
	}

	@Override
	public void callLogin() {
		PLog.d(TAG, "XiGuaSDK---> call login...");

		// The channel ID from the SDK decides how login starts.
		String channel = XGSDK.getInstance().getChannelId();
		PLog.d(TAG, "XiGuaSDK---> 西瓜渠道:" + channel);

		//tt，htc渠道需要额外开启悬浮窗权限
		if(channel.equals("tt") || channel.equals("htc")){
			PLog.d(TAG, "tt和htc渠道需要强制开启悬浮窗权限");
			// On these two channels login is deferred. Request code 1 is passed here, and
			// XGSDK.login runs only when onPermissionResult receives that same code.
			mGameActivity.RequestPermissions(this, 1);
		}else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XGSDK.getInstance().login(game_ctx, null);
				}
			});
		}
	}

	@Override
	public void onPermissionResult(int code) {
    	// Only code 1, the value callLogin sends, leads to login, and any other code is ignored.
    	// No grant flag is received, so login runs whatever the user chose.
    	if (code == 1) {
    		// 悬浮窗权限请求返回后登陆
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XGSDK.getInstance().login(game_ctx, null);
				}
			});
		}
	}

	@Override
	public void callLogout() {
		PLog.d(TAG, "XiGuaSDK---> call logout");

		// Logout, like login, passes a null listener, so any result from the SDK is not handled in
		// this class.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XGSDK.getInstance().logout(game_ctx, null);
			}
		});
	}

	@Override
	public int callPayRecharge(String pay_Info) {

		try {
			PLog.d(TAG, "XiGuaSDK---> call pay recharge:" + pay_Info);
			JSONObject json = new JSONObject(pay_Info);
			// getString throws when a key is absent, so every key read below is required and one
			// missing key fails the whole payment.
			String uid = json.getString("xg_uid");
			String productId = json.getString("product_id");
			String productName = json.getString("product_name");
			String productDesc = json.getString("description");
			String productUnit = json.getString("product_unit");
			// Quantity arrives as a string and must be a plain integer; for example "2" gives 2,
			// and "2.0" throws.
			int productQuantity = Integer.parseInt(json.getString("product_quantity"));
			// Prices arrive as decimal strings in the main unit and become integer fen. For
			// example, "6.5" gives 6.5f * 100 = 650, and the int cast drops any fraction left
			// after multiplying.
			int totalAmount = (int) (Float.parseFloat(json.getString("orignal_price")) * 100.0f);//单位分
			int payAmount = (int) (Float.parseFloat(json.getString("price")) * 100.0f);// 单位分
			String currencyName = json.getString("currency_name");//实际支付的国际标准货币代码（CNY/USD）
			String roleId = json.getString("role_id");
			String roleName = json.getString("role_name");
			String roleLevel = json.getString("role_level");
			String roleVipLevel = json.getString("role_vip");
			String serverId = json.getString("role_serverid");
			String zoneId = json.getString("zone_id");
			String partyName = json.getString("party_name");
			String virtualCurrencyBalance = json.getString("virtual_currency_balance");
			String gameTradeNo = json.getString("cp_order_id");
			PLog.d(TAG, "XiGuaSDK---> 西瓜支付参数, " +
					"用户ID_uid:"+uid+", " +
					"商品ID_productId:"+productId+", " +
					"商品名_productName:"+productName+", " +
					"商品描述_productDesc:"+productDesc+", " +
					"商品单位_productUnit:"+productUnit+", " +
					"产品数量_productQuantity:"+productQuantity+", " +
					"商品总金额_totalAmount:"+totalAmount+", " +
					"实际支付总额_payAmount:"+payAmount+", " +
					"实际支付的国际标准货币代码："+currencyName+", " +
					"角色ID_roleId:"+roleId+", " +
					"角色名称_roleName:"+roleName+", " +
					"角色等级_roleLevel:"+roleLevel+", " +
					"角色vip等级_roleVipLevel:"+roleVipLevel+", " +
					"服务器ID_serverId:"+serverId+", " +
					"区ID_zoneId:"+zoneId+", " +
					"帮会名称_partyName:"+partyName+", " +
					"虚拟货币余额_virtualCurrencyBalance:"+virtualCurrencyBalance+", " +
					"游戏厂商订单ID_gameTradeNo:"+gameTradeNo
			);
			// Declared final so the Runnable below can capture it; every field comes straight from
			// the parsed JSON.
			final PayInfo xg_payInfo = new PayInfo();
			xg_payInfo.setUid(uid);
			xg_payInfo.setProductId(productId);
			xg_payInfo.setProductName(productName);
			xg_payInfo.setProductDesc(productDesc);
			xg_payInfo.setProductUnit(productUnit);
			xg_payInfo.setProductQuantity(productQuantity);
			xg_payInfo.setTotalAmount(totalAmount);//单位: 分
			xg_payInfo.setPayAmount(payAmount);	//单位: 分
			xg_payInfo.setCurrencyName(currencyName);//实际支付的国际标准货币代码（CNY/USD）
			xg_payInfo.setRoleId(roleId);
			xg_payInfo.setRoleName(roleName);
			xg_payInfo.setRoleLevel(roleLevel);
			xg_payInfo.setRoleVipLevel(roleVipLevel);
			xg_payInfo.setServerId(serverId);
			xg_payInfo.setZoneId(zoneId);
			xg_payInfo.setPartyName(partyName);
			xg_payInfo.setVirtualCurrencyBalance(virtualCurrencyBalance);
			xg_payInfo.setGameTradeNo(gameTradeNo);
			// pay is started on the UI thread, so this method returns before any outcome exists.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every pay outcome goes to mGameAppStateCallback, never mPlatformSDKStateCallback.
					// Codes are 0 success, 1 failure (also used for other states and bad input), 2 cancel
					// and 3 in progress.
					XGSDK.getInstance().pay(game_ctx, xg_payInfo, new PayCallBack() {

						@Override
						public void onPayCancel(PayInfo payInfo, PayResult payResult) {
							PLog.d(TAG, "XiGuaSDK---> 支付取消:"+payResult.toJson());

							// A cancel reports result Cancel with no order details.
							pay_info = new PlatformAndGameInfo.PayInfo();
							pay_info.result = PlatformAndGameInfo.enPayResult_Cancel;
							pay_info.description = "payment cancel ";
							mGameAppStateCallback.notifyPayRechargeResult(pay_info);
						}
						@Override
						public void onPayFail(PayInfo payInfo, PayResult payResult) {
							PLog.d(TAG, "XiGuaSDK---> 支付失败:"+payResult.toJson());

							pay_info = new PlatformAndGameInfo.PayInfo();
							pay_info.result = PlatformAndGameInfo.enPayResult_Failed;
							pay_info.description = "payment failed ";
							mGameAppStateCallback.notifyPayRechargeResult(pay_info);
						}
						@Override
						public void onPayOthers(PayInfo payInfo, PayResult payResult) {
							PLog.d(TAG, "XiGuaSDK---> 支付其他状态:"+payResult.toJson());

							// Other states get the same Failed result and text as onPayFail, so
							// the game cannot tell the two apart.
							pay_info = new PlatformAndGameInfo.PayInfo();
							pay_info.result = PlatformAndGameInfo.enPayResult_Failed;
							pay_info.description = "payment failed ";
							mGameAppStateCallback.notifyPayRechargeResult(pay_info);
						}
						@Override
						public void onPayProgress(PayInfo payInfo, PayResult payResult) {
							PLog.d(TAG, "XiGuaSDK---> 支付进行中:"+payResult.toJson());

							pay_info = new PlatformAndGameInfo.PayInfo();
							// In-progress is reported as Executed, which is not a final outcome.
							pay_info.result = PlatformAndGameInfo.enPayResult_Executed;
							pay_info.description = "payment executed ";
							mGameAppStateCallback.notifyPayRechargeResult(pay_info);
						}
						@Override
						public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
							PLog.d(TAG, "XiGuaSDK---> 支付成功, payInfo"+payInfo+", payResult:"+payResult.toJson());

							pay_info = new PlatformAndGameInfo.PayInfo();
							pay_info.result = PlatformAndGameInfo.enPayResult_Success;
							// Order details come from the PayInfo the SDK returns. price is the
							// pay amount in fen as text, so 650 becomes "650", and count is the
							// quantity as text.
							pay_info.order_serial = payInfo.getGameTradeNo();
							pay_info.product_id = payInfo.getProductId();
							pay_info.product_name = payInfo.getProductName();
							pay_info.price = String.valueOf(payInfo.getPayAmount());
							pay_info.count = String.valueOf(payInfo.getProductQuantity());
							pay_info.description = "success";
							mGameAppStateCallback.notifyPayRechargeResult(pay_info);
						}
					});
				}
			});

		} catch (Exception e) {
			PLog.d(TAG, "XiGuaSDK---> call pay charge error");

			// Any exception while parsing or building the order is reported at once, on the
			// calling thread, as Failed. The game therefore gets an outcome even when the SDK is
			// never called.
			this.pay_info = new PlatformAndGameInfo.PayInfo();
			this.pay_info.result = PlatformAndGameInfo.enPayResult_Failed;
			this.pay_info.description = "failed, json analysis error";
			mGameAppStateCallback.notifyPayRechargeResult(pay_info);
			e.printStackTrace();
		}

		// The return value is always 0; the real outcome arrives later through mGameAppStateCallback.
		return 0;
	}

	public void callShowbar() {
	}

	public void callHidebar() {
	}

	@Override
	public void uploadUserData(String upload_info) {
		PLog.d(TAG, "XiGuaSDK---> 上传用户数据:"+upload_info);
		// {"xg_uid":"597883","server_id":"服务器ID","server_name":"服务器名称","zone_id":"区ID","party_name":"帮会名称","zone_name":"游戏大区名称","role_id":"9527","role_name":"角色名","role_create_time":"角色创建时间","role_level":"角色等级","role_infostate":"1"}
        try {
			// Every key read below is required; a missing key or a bad number ends the upload in
			// the catch block with only a log line.
			JSONObject json = new JSONObject(upload_info);
			String uid = json.getString("xg_uid");
			String serverId = json.getString("server_id");
			String serverName = json.getString("server_name");
			String zoneId = json.getString("zone_id");
			String partyName = json.getString("party_name");
			String zoneName = json.getString("zone_name");
			String roleId = json.getString("role_id");
			String roleName = json.getString("role_name");
			String roleCreateTime = json.getString("role_create_time");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// role_create_time must be epoch milliseconds as digits. Formatting to whole seconds
			// and parsing back drops the milliseconds: for example, 1500000000123 becomes a Date
			// at 1500000000000 in the default time zone.
			Date date = sdf.parse(sdf.format(Long.parseLong(roleCreateTime)));
			String roleLevel = json.getString("role_level");
			String role_infostate = json.getString("role_infostate");
			PLog.d(TAG, "XiGuaSDK---> 用户ID_uid:"+uid+", " +
					"服务器ID_serverId:"+serverId+", " +
					"服务器名称_serverName:"+serverName+", " +
					"游戏区ID_zoneId:"+zoneId+", " +
					"帮会名称_partyName:"+partyName+", " +
					"游戏大区名称_zoneName:"+zoneName+", " +
					"角色ID_roleId:"+roleId+", " +
					"角色名_roleName:"+roleName+", " +
					"角色创建时间_roleCreateTime:"+roleCreateTime+", " +
					"角色创建时间_date:"+date+", " +
					"角色等级_roleLevel:"+roleLevel+", " +
					"上传数据类型_roleInfoState:"+role_infostate);

			//roleInfoState 1 创建角色，2 角色登陆游戏，3角色退出游戏，4角色等级变化
			int infoState = Integer.parseInt(role_infostate);//上传类型
			// Values 1 to 4 pick the SDK report below; any other value builds the RoleInfo but
			// reports nothing.
			PLog.d(TAG, "---> upload user data infoState: " + infoState);
			final RoleInfo xg_roleInfo = new RoleInfo();
			xg_roleInfo.setUid(uid);
			xg_roleInfo.setServerId(serverId);
			xg_roleInfo.setServerName(serverName);
			xg_roleInfo.setZoneId(zoneId);
			xg_roleInfo.setPartyName(partyName);
			xg_roleInfo.setZoneName(zoneName);
			xg_roleInfo.setRoleId(roleId);
			xg_roleInfo.setRoleName(roleName);
			xg_roleInfo.setRoleCreateTime(date); //角色创建时间
			xg_roleInfo.setRoleLevel(roleLevel);
			// Creating a role also enters the game, and both calls share one UI-thread task, so
			// onCreateRole always comes before onEnterGame.
			if (infoState == 1) {
				PLog.d(TAG, "XiGuaSDK---> 创建角色");
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						XGSDK.getInstance().onCreateRole(xg_roleInfo);
						XGSDK.getInstance().onEnterGame(xg_roleInfo);
					}
				});
			}else if(infoState == 2){
				PLog.d(TAG, "XiGuaSDK---> 登陆游戏");
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						XGSDK.getInstance().onEnterGame(xg_roleInfo);
					}
				});
			}else if(infoState == 3){
				// Leaving the game is only logged; no SDK call is made.
				PLog.d(TAG, "XiGuaSDK---> 退出游戏");
			}else if(infoState == 4){
				PLog.d(TAG, "XiGuaSDK---> 等级提升");
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Uses the same RoleInfo as the other states, so role_level must already
						// hold the new level.
						XGSDK.getInstance().onRoleLevelup(xg_roleInfo);
					}
				});
			}

		} catch (Exception e) {
        	PLog.d(TAG, "XiGuaSDK---> 上传用户数据异常："+e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean isLogin() {
		return mIsLogined;
	}

	@Override
	public void ChangeAccount() {
		PLog.d(TAG, "XiGuaSDK---> 切换账号");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Switching accounts passes a null listener, like login and logout.
				XGSDK.getInstance().switchAccount(game_ctx, null);
			}
		});

	}

	@Override
	public void expandInterface(String expandJsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 拓展接口："+expandJsonStr);
		try {
			JSONObject json = new JSONObject(expandJsonStr);
			String status = json.getString("expand_status"); // 拓展接口状态
			// expand_status is sent as a string and parsed here, so a non-numeric value ends in
			// the catch block with no other effect.
			int expand_status = Integer.parseInt(status);
			// Case labels must be compile-time constants, so each eExpandInterface_ value is a
			// constant int. A status with no matching case does nothing.
			switch (expand_status) {
				case PlatformAndGameInfo.eExpandInterface_CustomEvent:
					PLog.d(TAG, "XiGuaSDK---> 自定义事件。");
					XG_CustomEvent(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_MissionBegin:
					PLog.d(TAG, "XiGuaSDK---> 任务开始。");
					XG_MissionBegin(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_MissionSuccess:
					PLog.d(TAG, "XiGuaSDK---> 任务成功。");
					XG_MissionSuccess(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_MissionFail:
					PLog.d(TAG, "XiGuaSDK---> 任务失败。");
					XG_MissionFail(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_VirtualCurrencyPurchase:
					PLog.d(TAG, "XiGuaSDK---> 购买虚拟货币。");
					XG_VirtualCurrencyPurchase(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_VirtualCurrencyReward:
					PLog.d(TAG, "XiGuaSDK---> 赠送虚拟货币。");
					XG_VirtualCurrencyReward(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_VirtualCurrencyConsume:
					PLog.d(TAG, "XiGuaSDK---> 消费虚拟货币。");
					XG_VirtualCurrencyConsume(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_XGMethod:
					PLog.d(TAG, "XiGuaSDK---> 通用接口。");
					XG_XGMethod(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_OpenWebActivity:
					PLog.d(TAG, "XiGuaSDK---> 礼包码兑换，绑定手机号（西瓜提供页面）。");
					XG_OpenWebActivity(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_ExchangeGiftCode:
					PLog.d(TAG, "XiGuaSDK---> 礼包码兑换（游戏提供界面）。");
					XG_ExchangeGiftCode(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_SendCaptcha:
					PLog.d(TAG, "XiGuaSDK---> 发送验证码，绑定手机号（游戏提供界面）。");
					XG_SendCaptcha(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_BindMobile:
					PLog.d(TAG, "XiGuaSDK---> 绑定手机号（游戏提供界面）。");
					XG_BindMobile(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_InitQuestionnaire:
					PLog.d(TAG, "XiGuaSDK---> 初始化问卷。");
					XG_InitQuestionnaire(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_RefreshQuestionnaire:
					PLog.d(TAG, "XiGuaSDK---> 刷新问卷。");
					XG_RefreshQuestionnaire(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_OpenXgQuestionnaire:
					PLog.d(TAG, "XiGuaSDK---> 打开问卷。");
					XG_OpenXgQuestionnaire(expandJsonStr);
					break;
				case PlatformAndGameInfo.eExpandInterface_UpdateService:
					PLog.d(TAG, "XiGuaSDK---> 更新服务回调借口（检查完更新将通过通用回调（onXGGenericCallBack）回调游戏）。");
					XG_UpdateService(expandJsonStr);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 拓展接口实现
	public void XG_CustomEvent(String jsonStr) {
		// Each handler receives the full original JSON, expand_status included, and only logs it.
		PLog.d(TAG, "XiGuaSDK---> 自定义事件："+jsonStr);

	}

	public void XG_MissionBegin(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 任务开始："+jsonStr);
	}

	public void XG_MissionSuccess(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 任务成功："+jsonStr);
	}

	public void XG_MissionFail(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 任务失败："+jsonStr);
	}

	public void XG_VirtualCurrencyPurchase(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 购买虚拟货币："+jsonStr);
	}

	public void XG_VirtualCurrencyReward(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 赠送虚拟货币："+jsonStr);
	}

	public void XG_VirtualCurrencyConsume(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 消费虚拟货币："+jsonStr);
	}

	public void XG_XGMethod(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 通用接口："+jsonStr);
	}

	// 礼包码兑换，绑定手机号（西瓜提供页面）
	public void XG_OpenWebActivity(String jsonStr) {
		// Like the other handlers, this one only logs the request and opens no page.
		PLog.d(TAG, "XiGuaSDK---> 礼包码兑换，绑定手机号（西瓜提供页面）："+jsonStr);
	}

	public void XG_ExchangeGiftCode(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 礼包码兑换（游戏提供界面）："+jsonStr);
	}

	public void XG_SendCaptcha(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 发送验证码，绑定手机号（游戏提供界面）："+jsonStr);
	}

	/**
	 * Only logs the request; the SDK is not called and no result goes back to the game.
	 */
	public void XG_BindMobile(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 绑定手机号（游戏提供界面）："+jsonStr);
	}

	public void XG_InitQuestionnaire(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 初始化问卷："+jsonStr);
	}

	public void XG_RefreshQuestionnaire(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 刷新问卷："+jsonStr);
	}

	/**
	 * Only logs the request; no questionnaire is opened.
	 */
	public void XG_OpenXgQuestionnaire(String jsonStr) {
		PLog.d(TAG, "XiGuaSDK---> 打开问卷："+jsonStr);
	}

	public void XG_UpdateService(String jsonStr) {
		// Only logs the request; nothing here starts an update check or reports a result.
		PLog.d(TAG, "XiGuaSDK---> 更新服务回调借口（检查完更新将通过通用回调（onXGGenericCallBack）回调游戏）："+jsonStr);
	}
}
