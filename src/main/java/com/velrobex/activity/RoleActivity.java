/*
 * Shows the signed-in player's account screen. It copies login data from GameValue into fields and
 * into a private preferences file, then fills in the name and a round avatar. Menu rows are shown
 * or hidden by login type and by the entry kind passed in the intent. Menu buttons open web pages,
 * password change, old-account binding and a role-info page through startActivityForResult, and
 * onActivityResult reloads the data when they return. Facebook and Google sign-ins start a chain
 * of server requests whose Handlers pass each reply on, ending in refreshHandler, and the shared
 * progressDialog is dismissed by whichever Handler gets the reply.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velrobex.account.FacebookRegister;
import com.velrobex.account.GamePlatformRegister;
import com.velrobex.account.GooglePlayBindRequest;
import com.velrobex.account.SaveFacebookDataRequest;
import com.velrobex.account.TokenVerifier;
import com.velrobex.common.GameValue;
import com.velrobex.common.BitmapUtils;
import com.velrobex.function.ResourceHelper;
import com.velrobex.function.WindowLayoutHelper;
import com.velrobex.ifunSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RoleActivity extends Activity {
	/**
	 * When false, the back button only shows a notice instead of leaving; initViews sets it to
	 * true.
	 */
	protected boolean canExit = true;
	/**
	 * Entry kind from the "Kind" intent extra, default 0; any non-zero value hides the logout row
	 * and skips ifunSDK.backToGame when leaving.
	 */
	private int kind = 0;
	/**
	 * Set once onAccountBindClick starts a token check; while true, the back button skips its own
	 * token verification.
	 */
	private boolean unbinding = false;
	private String roleData;
	/**
	 * Login type copied from GameValue: 1 shows the fast account name, 5, 6 and 7 the Facebook,
	 * Google and Naver names, any other the plain account.
	 */
	private int loginType;
	private AccessToken fbAccessToken;
	private String account;
	private String password;
	private String fastAccount;
	/**
	 * Index 0 holds the normal service button drawable and index 1 the disabled one; serviceColors
	 * follows the same two-slot pattern with color ids.
	 */
	private int[] serviceBtnBg = { 0, 0 };
	/**
	 * Filled by initViews in button order 001 to 004, then 007 and 008, so indexes 4 and 5 hold
	 * buttons 7 and 8.
	 */
	private ImageButton[] menuButtons = { null, null, null, null, null, null };
	private ImageView[] menuIcons = { null, null, null, null };
	private int[] serviceColors = { 0, 0 };
	private TextView[] infoViews = { null, null, null, null, null };
	/**
	 * Rows layout_Btn_002, 003 and 004 in that order; updateButtons changes their visibility.
	 */
	private LinearLayout[] menuLayouts = { null, null, null };
	private ImageView avatarView;
	private TextView nameView;
	private ProgressDialog progressDialog;
	CallbackManager callbackManager;
	GoogleApiClient googleApiClient;
	private int[] vipLevels;
	private String phoneTitle;

	private String fbId;
	private String fbName;
	private String fbPicture;
	private String gpId;
	private String gpName;
	private String naverId;
	private String naverName;
	private String country;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Facebook SDK is set up before super.onCreate, and so before initFacebook creates its
		// CallbackManager and registers the login callback.
		FacebookSdk.sdkInitialize(this.getApplicationContext());		
		
		super.onCreate(savedInstanceState);

		setContentView(ResourceHelper.getResourceId(this.getApplication(),
				"layout", "activity_role"));
		kind = getIntent().getIntExtra("Kind", 0);

		// The order below matters: saveRoleData fills the fields that updateUserInfo and
		// updateButtons read, and initViews finds the views both of them change.
		initFacebook();
		initGoogle();

		// 获得区域代码
		country = GameValue.getCountry();

		// 保存角色数据
		saveRoleData();

		// 建立控件对象
		initViews();

		// 更新用户信息
		updateUserInfo();

		// 更新按钮
		updateButtons(0);

		WindowLayoutHelper.setFullScreenLayout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returning false without calling super skips the framework's back-key handling, so the
	 * hardware back key does not close this screen; leaving goes through onBackClick instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 保存角色数据.
	private void saveRoleData() {
		// Each call rereads GameValue, so running it again after a bind or refresh picks up the
		// new login data before the views are redrawn.
		account = GameValue.getAccount();
		fastAccount = GameValue.getFastAccount();
		password = GameValue.getPassword();
		loginType = GameValue.getLoginType();

		phoneTitle = GameValue.getPhoneTitle();

		fbId = GameValue.getFbId();
		fbName = GameValue.getFbName();
		fbPicture = GameValue.getFbPicture();
		gpId = GameValue.getGpId();
		gpName = GameValue.getGpName();
		naverId = GameValue.getNaverId();
		naverName = GameValue.getNaverName();

		// The raw role data from the "roledata" extra is only kept in this field.
		roleData = this.getIntent().getStringExtra("roledata");

		// commit() writes synchronously; Firstinstall is always stored as 1, and GPPhoto is read
		// straight from GameValue rather than from a field.
		prefs = getSharedPreferences("RoleData", MODE_PRIVATE);
		prefs.edit().putString("Account", account)
				.putString("PassWord", password)
				.putString("FastAccount", fastAccount)
				.putString("PhoneTitle", phoneTitle)
				.putString("FBNewID", fbId).putString("FBName", fbName)
				.putString("FBpicture", fbPicture).putString("GPID", gpId)
				.putString("GPName", gpName).putString("NaverID", naverId)
				.putString("NaverName", naverName)
				.putString("GPPhoto", GameValue.getGpPhoto())
				.putInt("LoginType", loginType).putInt("Firstinstall", 1)
				.commit();

		// The AppsFlyer customer user id is set to the current login id on every save, so it
		// follows rebinds too.
		AppsFlyerLib.getInstance().setCustomerUserId(GameValue.getLoginid());
	}

	private int defaultBgRes;
	private int selectedBgRes;
	private LinearLayout logoutLayout;

	// 初始化所有控件的对象.
	private void initViews() {
		// Every view and drawable id here is looked up by name at runtime through ResourceHelper,
		// so each name must exist in the app's resources for the lookups to find anything.
		defaultBgRes = ResourceHelper.getResourceId(this.getApplication(),
				"drawable", "select_none_yellowbg");
		selectedBgRes = ResourceHelper.getResourceId(this.getApplication(),
				"drawable", "select_yellowbg");

		logoutLayout = (LinearLayout) findViewById(ResourceHelper
				.getResourceId(this.getApplication(), "id", "layout_logout"));

		// 界面上的各个VIEW对象.
		nameView = (TextView) findViewById(ResourceHelper.getResourceId(
				this.getApplication(), "id", "tView_Role_101"));
		// Service button drawables: index 0 normal, index 1 disabled.
		serviceBtnBg[0] = ResourceHelper.getResourceId(this.getApplication(),
				"drawable", "ui_servicebtn");
		serviceBtnBg[1] = ResourceHelper.getResourceId(this.getApplication(),
				"drawable", "ui_servicebtn_dis");

		serviceColors[0] = ResourceHelper.getResourceId(this.getApplication(),
				"color", "colorService");
		serviceColors[1] = ResourceHelper.getResourceId(this.getApplication(),
				"color", "colorbackwhite");
		// Menu按钮的框体
		RelativeLayout btnBaseBg = (RelativeLayout) findViewById(ResourceHelper
				.getResourceId(this.getApplication(), "id", "layout_Btn_001"));

		int menuLayout2 = ResourceHelper.getResourceId(this.getApplication(),
				"id", "layout_Btn_002");
		menuLayouts[0] = (LinearLayout) findViewById(menuLayout2);

		int menuLayout3 = ResourceHelper.getResourceId(this.getApplication(),
				"id", "layout_Btn_003");
		menuLayouts[1] = (LinearLayout) findViewById(menuLayout3);

		int menuLayout4 = ResourceHelper.getResourceId(this.getApplication(),
				"id", "layout_Btn_004");
		menuLayouts[2] = (LinearLayout) findViewById(menuLayout4);

		avatarView = (ImageView) findViewById(ResourceHelper.getResourceId(
				this.getApplication(), "id", "iView_Role_100"));
		int infoView2 = ResourceHelper.getResourceId(this.getApplication(),
				"id", "tView_Role_002");
		infoViews[1] = (TextView) findViewById(infoView2);

		int infoView3 = ResourceHelper.getResourceId(this.getApplication(),
				"id", "tView_Role_003");
		infoViews[2] = (TextView) findViewById(infoView3);

		// 注销.
		ImageButton btnLogout = (ImageButton) findViewById(ResourceHelper
				.getResourceId(this.getApplication(), "id", "Btn_Role_005"));
		// Each click listener only forwards to a private handler method below.
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogoutClick(v);
			}
		});
		// 返回游戏.
		ImageButton btnBack = (ImageButton) findViewById(ResourceHelper
				.getResourceId(this.getApplication(), "id", "Btn_Role_006"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});

		// Menu buttons are stored in menuButtons in the order they are wired here.
		int btn1 = ResourceHelper.getResourceId(this.getApplication(), "id",
				"Btn_Role_001");
		menuButtons[0] = (ImageButton) findViewById(btn1);
		menuButtons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewsClick(v);
			}
		});

		int btn2 = ResourceHelper.getResourceId(this.getApplication(), "id",
				"Btn_Role_002");
		menuButtons[1] = (ImageButton) findViewById(btn2);
		menuButtons[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onChangeInfoClick(view);
			}
		});

		int btn3 = ResourceHelper.getResourceId(this.getApplication(), "id",
				"Btn_Role_003");
		menuButtons[2] = (ImageButton) findViewById(btn3);
		menuButtons[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onServiceClick(view);
			}
		});

		int btn4 = ResourceHelper.getResourceId(this.getApplication(), "id",
				"Btn_Role_004");
		menuButtons[3] = (ImageButton) findViewById(btn4);
		menuButtons[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAccountBindClick(view);
			}
		});

		int btn7 = ResourceHelper.getResourceId(this.getApplication(), "id",
				"Btn_Role_007");
		menuButtons[4] = (ImageButton) findViewById(btn7);
		menuButtons[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBindOldAccClick(view);
			}
		});

		int btn8 = ResourceHelper.getResourceId(this.getApplication(), "id",
				"Btn_Role_008");
		menuButtons[5] = (ImageButton) findViewById(btn8);
		menuButtons[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openChangePassword();
			}
		});

		// Leaving is allowed by default once the views are built.
		canExit = true;

		// 协议查看界面
		TextView tv_aggrment;
		tv_aggrment = (TextView) findViewById(ResourceHelper.getResourceId(
				this.getApplication(), "id", "tView_contract"));
		tv_aggrment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onContractClick(view);
			}
		});

		// setText gets String.valueOf of the first VIP level, since setText with an int would be
		// taken as a string resource id.
		vipLevels = GameValue.getVipLevels();
		TextView tv_vip;
		tv_vip = (TextView) findViewById(ResourceHelper.getResourceId(
				this.getApplication(), "id", "tView_vip"));
		tv_vip.setText(String.valueOf(vipLevels[0]));

	}

	// 更新用户信息
	private void updateUserInfo() {
		// The shown name is chosen by login type; only the empty string falls back to "not thing",
		// and a null name passes the check and goes to setText as it is.
		if (loginType == 1) {
			if (!"".equals(fastAccount)) {
				nameView.setText(fastAccount);
			} else {
				nameView.setText("not thing");
			}
		} else if (loginType == 5) {
			if (!"".equals(fbName)) {
				nameView.setText(fbName);
			} else {
				nameView.setText("not thing");
			}
		} else if (loginType == 6) {
			if (!"".equals(gpName)) {
				nameView.setText(gpName);
			} else {
				nameView.setText("not thing");
			}
		} else if (loginType == 7) {
			if (!"".equals(naverName)) {
				nameView.setText(naverName);
			} else {
				nameView.setText("not thing");
			}
		} else {
			if (!"".equals(account)) {
				nameView.setText(account);
			} else {
				nameView.setText("not thing");
			}
		}
		// The default avatar is decoded and cropped round first, so it stays when there is no
		// photo URL or the download fails.
		Bitmap defaultPhoto = BitmapFactory.decodeResource(this.getResources(),
				ResourceHelper.getResourceId(this.getApplication(),
						"drawable", "defaultuser"));
		// 默认头像
		defaultPhoto = BitmapUtils.toCircle(defaultPhoto);
		avatarView.setImageBitmap(defaultPhoto);

		// 下载facebook头像
		if (loginType == 5) {
			String fbPhoto = GameValue.getFbPicture();
			if (!"".equals(fbPhoto)) {
				new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						return loadBitmap(params);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						showBitmap(result);
					}

					protected Bitmap loadBitmap(String... params) {
						return downloadBitmap(params[0]);
					}

					protected void showBitmap(Bitmap bitmap) {
						// A null bitmap from a failed download leaves the default avatar in place.
						if (bitmap != null) {
							bitmap = BitmapUtils.toCircle(bitmap);
							avatarView.setImageBitmap(bitmap);
						}
						super.onPostExecute(bitmap);
					}
				}.execute(fbPhoto);
			}
		} else if (loginType == 6) {
			// Same steps as the Facebook branch, using the Google photo URL that
			// onGoogleSignInResult stores in GameValue.
			String gpPhoto = GameValue.getGpPhoto();
			if (!"".equals(gpPhoto)) {
				new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						return loadBitmap(params);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						showBitmap(result);
					}

					protected Bitmap loadBitmap(String... params) {
						return downloadBitmap(params[0]);
					}

					protected void showBitmap(Bitmap bitmap) {
						if (bitmap != null) {
							bitmap = BitmapUtils.toCircle(bitmap);
							avatarView.setImageBitmap(bitmap);
						}
						super.onPostExecute(bitmap);
					}
				}.execute(gpPhoto);
			}
		}
	}

	// 更新按钮与其它显示信息.
	private void updateButtons(int mode) {
		// mode is 0 from onCreate, 1 after a data reload and 2 after the role-info page. Type 1
		// hides the third row. For types 2 to 4, any mode but 1 hides row 0 and shows row 1; for
		// example type 3 with mode 0 swaps the rows, while mode 1 leaves them as they were.
		if (loginType == 1) {

			menuLayouts[2].setVisibility(View.GONE);
		} else if (mode != 1
				&& (loginType == 4
						|| loginType == 3 || loginType == 2)) {

			menuLayouts[0].setVisibility(View.INVISIBLE);
			menuLayouts[1].setVisibility(View.VISIBLE);
		}
		// This check reads the type live from GameValue, not the field; for 5, 6 and 7 only row 1
		// stays, whatever the mode.
		if (GameValue.getLoginType() == 5
				|| GameValue.getLoginType() == 6
				|| GameValue.getLoginType() == 7) {
			menuLayouts[0].setVisibility(View.INVISIBLE);
			menuLayouts[1].setVisibility(View.VISIBLE);
			menuLayouts[2].setVisibility(View.GONE);
		}

		// 非默认入口时隐藏注销栏.
		if (kind != 0) {
			logoutLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initFacebook() {
		// The callback below fires only because onActivityResult passes every result to this
		// CallbackManager.
		callbackManager = CallbackManager.Factory.create();

		AppEventsLogger.activateApp(this.getApplication());
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(
							LoginResult loginResult) {
						fbAccessToken = loginResult.getAccessToken();
						// After login, a Graph "me" request asks for the name, picture and
						// business ids, and its reply drives the save request.
						GraphRequest request = GraphRequest.newMeRequest(
								fbAccessToken,
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(
											JSONObject object, GraphResponse response) {
										// a failed request gives no object, a refused permission no ids
										if (object == null || object.optJSONObject("ids_for_business") == null) {
											// Logging out of the SDK session here lets a later
											// attempt start a fresh login.
											LoginManager.getInstance().logOut();
											return;
										}
										int i;
										// Two slots per entry of ids_for_business.data: the even
										// index gets the app id, the odd index the id for that
										// app. For example, two entries give length 4, with ids[0]
										// and ids[1] from the first entry and ids[2] and ids[3]
										// from the second.
										String[] ids = new String[object
												.optJSONObject(
														"ids_for_business")
												.optJSONArray("data").length() * 2];
										// This dialog is dismissed by businessHandler when the
										// save request replies.
										progressDialog = ProgressDialog.show(
												RoleActivity.this, "",
												"Loading", false);

										SaveFacebookDataRequest saveRequest = new SaveFacebookDataRequest(
												RoleActivity.this);
										for (i = 0; i < object.optJSONObject(
												"ids_for_business")
												.optJSONArray("data").length(); i++) {
											String gameId = object
													.optJSONObject(
															"ids_for_business")
													.optJSONArray("data")
													.optJSONObject(i)
													.optString("id");
											String applicationId = object
													.optJSONObject(
															"ids_for_business")
													.optJSONArray("data")
													.optJSONObject(i)
													.optJSONObject("app")
													.optString("id");
											ids[i * 2] = applicationId;
											ids[i * 2 + 1] = gameId;
										}
										
										// The picture URL is read only when the reply has a
										// "picture" key; otherwise the stored URL is left
										// unchanged.
										String htmlPicture = object.has("picture") ? object.optJSONObject("picture").optJSONObject("data").optString("url") : null;
										
			                            if(htmlPicture != null){
			                            	GameValue.setFbPictureUrl(htmlPicture);
			                            }
			                            
										// Sends token_for_business, the name and the id pairs; the
										// reply goes to businessHandler, which continues with
										// FacebookRegister on success.
										saveRequest.save(object
												.optString("token_for_business"),
												object.optString("name"), ids,
												businessHandler);
										// The SDK session is logged out as soon as the data is
										// handed to the save request, whatever the save's later
										// result.
										LoginManager.getInstance()
												.logOut();
									}
								});
						// The "fields" parameter picks which user fields the reply carries;
						// picture.type(large) asks for the large picture.
						Bundle parameters = new Bundle();
						parameters
								.putString(
										"fields",
										"id,name,link, picture.type(large),ids_for_business,token_for_business");
						request.setParameters(parameters);
						request.executeAsync();
					}

					// Cancel and error do nothing, so the screen stays as it was.
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {

					}
				});
	}

	private void initGoogle() {

		// The sign-in options add email to the default sign-in; the client is only built here, and
		// a request 101 result is parsed in onActivityResult.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

	}

	// 注销按钮
	private void onLogoutClick(View view) {
		// The login screen is started with openkind 0 before the login data is cleared, and
		// finish() then removes this screen.
		Intent loginPage = new Intent(this, LoginActivity.class);
		loginPage.putExtra("openkind", 0);
		startActivityForResult(loginPage, 1);
		GameValue.clearLoginData();
		finish();

	}

	// 返回游戏
	private void onBackClick(View v) {
		// canExit为false时只弹出提示,否则直接返回.
		if (!canExit) {
			showNotice();
		} else {
			// Without a Handler, this token check's reply is not handled here; it is skipped once
			// a binding check has started.
			if (!unbinding) {
				new TokenVerifier(RoleActivity.this).verify(null);
			}

			// RESULT_OK goes to the caller in every case; only the default entry kind also returns
			// to the game.
			setResult(Activity.RESULT_OK);
			if (this.kind == 0) {
				ifunSDK.backToGame();
			}

			this.finish();
		}
	}

	// 提示信息.
	private void showNotice() {
		// A one-button notice with text String_139; the button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(ResourceHelper.getResourceId(
				this.getApplication(), "string", "String_139")));
		builder.setPositiveButton(this.getString(ResourceHelper.getResourceId(
				this.getApplication(), "string", "String_044")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	// 协议查看：
	private void onContractClick(View view) {
		// The terms page opens as kind 0 with only a URL, while the other pages use kind 1 with
		// data, title and image extras.
		String url = "http://www.publisher.example/note-mobile.html";
		Intent intent = new Intent(RoleActivity.this, WebActivity.class);
		int pageType = 0;
		intent.putExtra("kind", pageType);
		intent.putExtra("url", url);
		startActivityForResult(intent, 5);
	}

	// 账号绑定按钮.
	private void onAccountBindClick(View view) {
		// Type 1 gets the String_138 toast. Other types verify the token, and on success
		// roleInfoHandler opens RoleInfoActivity; unbinding is set so the back button skips a
		// second check.
		if (loginType != 1) {
			progressDialog = ProgressDialog.show(RoleActivity.this, "",
					"Loading", false);
			new TokenVerifier(RoleActivity.this).verify(roleInfoHandler);
			unbinding = true;
		} else {
			GameValue
					.showToast(
							RoleActivity.this,
							RoleActivity.this.getString(ResourceHelper
									.getResourceId(RoleActivity.this
											.getApplication(), "string",
											"String_138")));
		}
	}

	// 最新消息
	private void onNewsClick(View view) {
		// The query string of login id, game id, token, language and country goes to WebActivity
		// as the "data" extra; the values are joined as they are.
		String data = "loginid=" + GameValue.getLoginid() + "&gameid="
				+ GameValue.getGameId() + "&token=" + GameValue.getToken()
				+ "&lang=" + GameValue.getLanguage() + "&country="
				+ GameValue.getCountry();
		int titleId = ResourceHelper.getResourceId(this.getApplication(),
				"string", "String_022");
		int imageId = ResourceHelper.getResourceId(this.getApplication(),
				"drawable", "news");

		Intent intent = new Intent(RoleActivity.this, WebActivity.class);
		int pageType = 1;
		intent.putExtra("kind", pageType);
		intent.putExtra("url", GameValue.getServerUrl() + ":17168/sdkaction.html");
		intent.putExtra("data", data);
		intent.putExtra("title", titleId);
		intent.putExtra("image", imageId);

		startActivityForResult(intent, 5);
		// GameValue is told the news page opened only after the activity was started.
		GameValue.onNewsOpened();
	}

	// 修改资料
	private void onChangeInfoClick(View view) {
		// Maps the login type to the value the info page gets: 2 and 3 keep their numbers, 4
		// becomes 1, 5 becomes 4, 6 becomes 5, and any other type, 7 included, stays 1. For
		// example, type 6 sends logintype=5.
		if (loginType != 1) {

			String logintype = "1";
			switch (loginType) {
			case 2:
				logintype = "2";
				break;
			case 3:
				logintype = "3";
				break;
			case 4:
				logintype = "1";
				break;
			case 5:
				logintype = "4";
				break;
			case 6:
				logintype = "5";
				break;
			default:
				break;
			}

			String data = "loginid=" + GameValue.getLoginid() + "&gameid="
					+ GameValue.getGameId() + "&token=" + GameValue.getToken()
					+ "&logintype=" + logintype + "&lang="
					+ GameValue.getLanguage() + "&country="
					+ GameValue.getCountry();
			int titleId = ResourceHelper.getResourceId(this.getApplication(),
					"string", "String_023");
			int imageId = ResourceHelper.getResourceId(this.getApplication(),
					"drawable", "chageinfo");

			Intent intent = new Intent(RoleActivity.this, WebActivity.class);
			int pageType = 1;
			intent.putExtra("kind", pageType);
			intent.putExtra("url", GameValue.getServerUrl() + ":17168/sdkgift.html");
			intent.putExtra("data", data);
			intent.putExtra("title", titleId);
			intent.putExtra("image", imageId);

			startActivityForResult(intent, 5);
			GameValue.onChangeInfoOpened();
		} else {
			GameValue.showToast(RoleActivity.this, RoleActivity.this.getString(ResourceHelper.getResourceId(
					RoleActivity.this.getApplication(), "string", "String_138")));
		}
	}

	// 客服
	private void onServiceClick(View view) {
		// The same type 1 gate as the info page; the support page is on its own port.
		if (loginType != 1) {
			String data = "loginid=" + GameValue.getLoginid() + "&gameid="
					+ GameValue.getGameId() + "&token=" + GameValue.getToken() + "&lang="
					+ GameValue.getLanguage() + "&country="
					+ GameValue.getCountry();
			int titleId = ResourceHelper.getResourceId(this.getApplication(),
					"string", "String_024");
			int imageId = ResourceHelper.getResourceId(this.getApplication(),
					"drawable", "customerservice");
			Intent intent = new Intent(RoleActivity.this, WebActivity.class);
			int pageType = 1;
			intent.putExtra("kind", pageType);
			intent.putExtra("url", GameValue.getServerUrl() + ":17178/support.html");
			intent.putExtra("data", data);
			intent.putExtra("title", titleId);
			intent.putExtra("image", imageId);
			startActivityForResult(intent, 5);
			GameValue.onServiceOpened();
		} else {
			GameValue.showToast(RoleActivity.this, RoleActivity.this.getString(ResourceHelper.getResourceId(
					RoleActivity.this.getApplication(), "string", "String_138")));
		}

	}

	// 修改密码
	private void openChangePassword() {
		// Request 9 has no case of its own, so its result takes the default reload branch.
		Intent intent = new Intent(getApplication(), ChangePassActivity.class);
		startActivityForResult(intent, 9);
	}

	// 账号绑定（旧）
	private void onBindOldAccClick(View v) {
		// loginType is passed as "type", and this screen closes right after starting the bind
		// screen.
		Intent intent = new Intent(getApplication(), BindOldAccActivity.class);
		intent.putExtra("type", loginType);
		startActivityForResult(intent, 7);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to callbackManager first so the Facebook login callback can fire. Then
		// 6, 7 and any unlisted code, such as 5 or 9, reload data, buttons in mode 1 and user
		// info; 10 only reruns updateButtons in mode 2; 101 parses a Google Sign-In result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6:
		case 7:
			saveRoleData();
			updateButtons(1);
			updateUserInfo();
			break;
		case 10:
			updateButtons(2);
			break;
		case 101:
			final GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			onGoogleSignInResult(result);
			break;
		default:
			saveRoleData();
			updateButtons(1);
			updateUserInfo();
			break;
		}
	}

	/**
	 * On success this shows the progress dialog, sends the account id and given name to the bind
	 * request with googleHandler, and stores the photo URL for updateUserInfo; a failed sign-in
	 * does nothing.
	 */
	protected void onGoogleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			progressDialog = ProgressDialog.show(this, "", "Loading", false);
			new GooglePlayBindRequest(this).bind(acct.getId(),
					acct.getGivenName(), googleHandler);
			Uri picture = acct.getPhotoUrl();
			if (picture != null) {
				GameValue.setGpPhoto(picture.toString());
			}
		}
	}

    /**
     * Gets the Facebook save reply. A missing "sendresult" reads as false, so it counts as failure
     * and shows "senddata" in a dialog; on success it registers the GameValue Facebook id and
     * name, with refreshHandler for the reply.
     */
    Handler businessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			Bundle bundle = msg.getData();
			String sendData = bundle.getString("senddata");
			Boolean sendResult = bundle.getBoolean("sendresult");
			if (!sendResult) {
				int quitID = ResourceHelper.getResourceId(RoleActivity.this
						.getApplication(), "string", "String_044");
				new AlertDialog.Builder(RoleActivity.this).setMessage(sendData)
						.setPositiveButton(quitID, null).show();
			} else {
				String eid = GameValue.getFbId();
				String name = GameValue.getFbName();
				progressDialog = ProgressDialog.show(RoleActivity.this, "",
						"Loading", false);
				new FacebookRegister(RoleActivity.this).register(eid, name, refreshHandler);
			}
		}
	};

	/**
	 * The same pattern for the Google bind reply, registering the stored Google id and name
	 * through GamePlatformRegister.
	 */
	Handler googleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			Bundle bundle = msg.getData();
			String sendData = bundle.getString("senddata");
			Boolean sendResult = bundle.getBoolean("sendresult");
			if (!sendResult) {
				int quitID = ResourceHelper.getResourceId(RoleActivity.this
						.getApplication(), "string", "String_044");
				new AlertDialog.Builder(RoleActivity.this).setMessage(sendData)
						.setPositiveButton(quitID, null).show();
			} else {
				String eid = GameValue.getGpId();
				String name = GameValue.getGpName();
				progressDialog = ProgressDialog.show(RoleActivity.this, "",
						"Loading", false);
				new GamePlatformRegister(RoleActivity.this).register(eid, name, refreshHandler);
			}

		}
	};

	/**
	 * Last step of both sign-in chains: on success it reloads data, buttons in mode 1 and the name
	 * and avatar; on failure it shows the server text.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			Bundle bundle = msg.getData();
			String sendData = bundle.getString("senddata");
			Boolean sendResult = bundle.getBoolean("sendresult");
			if (!sendResult) {
				int quitID = ResourceHelper.getResourceId(RoleActivity.this
						.getApplication(), "string", "String_044");
				new AlertDialog.Builder(RoleActivity.this).setMessage(sendData)
						.setPositiveButton(quitID, null).show();
			} else {
				saveRoleData();
				updateButtons(1);
				updateUserInfo();
			}
		}
	};

	/**
	 * Gets the token check from onAccountBindClick; on success it opens RoleInfoActivity as
	 * request 10, whose return reruns updateButtons in mode 2.
	 */
	Handler roleInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			Bundle bundle = msg.getData();
			String sendData = bundle.getString("senddata");
			Boolean sendResult = bundle.getBoolean("sendresult");
			if (!sendResult) {
				int quitID = ResourceHelper.getResourceId(RoleActivity.this
						.getApplication(), "string", "String_044");
				new AlertDialog.Builder(RoleActivity.this).setMessage(sendData)
						.setPositiveButton(quitID, null).show();
			} else {
				Intent intent = new Intent(RoleActivity.this.getApplication(),
						RoleInfoActivity.class);
				startActivityForResult(intent, 10);
			}
		}
	};

	/**
	 * Opens an HTTP connection and decodes the stream into a bitmap. It returns null when an
	 * IOException occurs, a malformed URL included, or when the data can't be decoded. The finally
	 * block closes the stream and disconnects. It blocks the calling thread, so the callers run it
	 * in doInBackground.
	 */
	private static Bitmap downloadBitmap(String imageUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}

}
