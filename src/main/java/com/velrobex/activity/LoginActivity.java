/*
 * Drives the login screen. Each button starts an account, guest or third-party request on a
 * background thread, and every login reports to resultHandler, which opens RoleActivity on success
 * or shows the error text. accountType, switched by the two mode buttons, decides which input
 * layout is visible and which request the login, find-password and create-account buttons use. The
 * Facebook, Google and Naver flows first fetch a profile from the provider, then pass its ids and
 * name to a registering request with that same handler. Started activities report back through
 * onActivityResult, which forwards every result to the Facebook callback manager first.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.velrobex.account.FacebookRegister;
import com.velrobex.account.GamePlatformRegister;
import com.velrobex.account.GuestRegister;
import com.velrobex.account.GuestLoginRequest;
import com.velrobex.account.NaverLogin;
import com.velrobex.account.AccountLoginRequest;
import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;
import com.velrobex.function.WindowLayoutHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The SDK's login screen: guest, account or phone with password, Facebook, Google and Naver, plus
 * the ways to create an account and to find a password. A login opens the user centre.
 */
public class LoginActivity extends Activity {
	/**
	 * Set by each login method just before its request (1 guest, 2 phone, 4 account); it records
	 * the kind of the last login started here.
	 */
	protected int loginType;
	// 2: phone login, 4: account login
	protected int accountType = 4;
	protected EditText phoneEdit;
	protected EditText passwordEdit;
	protected EditText accountEdit;
	protected Spinner spinner;
	protected String[] phoneTitles;
	/**
	 * Shared by all flows: each flow shows a new dialog here, and guestHandler's failure branch or
	 * resultHandler dismisses it.
	 */
	protected ProgressDialog progressDialog;
	protected Context context;

	protected OAuthLogin naverLogin;
	protected JSONObject naverProfile;
	protected String serviceName;
	protected String clientId;
	protected String clientSecret;

	protected CallbackManager callbackManager;
	protected AccessToken accessToken;
	protected GoogleApiClient googleApiClient;

	private LinearLayout accountLayout;
	private LinearLayout phoneLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, like every view and string here, is looked up by name through
		// ResourceHelper.
		setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "activity_login"));
		// The provider clients are created before the buttons that use them are wired up.
		initFacebook();
		initNaverLogin();
		initGoogle();
		initViews();
		WindowLayoutHelper.setFullScreenLayout(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass, so this screen cannot be left with the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initViews() {
		accountEdit = (EditText) findViewById(id("Edit_login001"));
		passwordEdit = (EditText) findViewById(id("Edit_login002"));
		phoneEdit = (EditText) findViewById(id("Edit_login003"));
		accountLayout = (LinearLayout) findViewById(id("layout_login001"));
		phoneLayout = (LinearLayout) findViewById(id("layout_login002"));

		spinner = (Spinner) findViewById(id("spinner_aLoginmgr"));
		// phoneTitles and the labels shown in the spinner are parallel arrays: loginByPhone reads
		// phoneTitles at the spinner's position, so both need the same order and length.
		phoneTitles = getResources().getStringArray(ResourceHelper.getResourceId(getApplication(), "array", "phonetitle"));
		String[] phoneTitleLabels = getResources().getStringArray(
				ResourceHelper.getResourceId(getApplication(), "array", "phonetitleStr"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplication(),
				ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner"), phoneTitleLabels);
		adapter.setDropDownViewResource(ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop"));
		spinner.setAdapter(adapter);
		spinner.setSelection(0);

		onClick("Btn_login_001", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAsGuest();
			}
		});
		onClick("Btn_login_003", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginMode(4);
			}
		});
		onClick("Btn_login_005", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginMode(2);
			}
		});
		onClick("Btn_login_006", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The one login button sends the phone fields when phone mode is showing,
				// otherwise the account fields.
				if (accountType == 2)
					loginByPhone();
				else
					loginByAccount();
			}
		});
		onClick("Btn_login_008", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPassActivity.class);
				// FindPassActivity gets the current mode; request code 2 has no case in
				// onActivityResult, so its result only reaches the Facebook callback manager.
				intent.putExtra("type", accountType);
				startActivityForResult(intent, 2);
			}
		});
		onClick("Btn_login_007", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCreateAccount();
			}
		});
		onClick("Btn_login_002", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result returns through onActivityResult to callbackManager and then to the
				// callback registered in initFacebook.
				LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
			}
		});
		onClick("Btn_login_004", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 101 is picked up in onActivityResult and handed to
				// onGoogleSignInResult.
				startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 101);
			}
		});
		onClick("Btn_login_009", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNaverLogin();
			}
		});
		// accountType starts at 4, so the screen opens in account mode.
		showLoginMode(accountType);
	}

	private int id(String name) {
		return ResourceHelper.getResourceId(getApplication(), "id", name);
	}

	/**
	 * Every name passed must resolve to an ImageButton, or the cast fails.
	 */
	private void onClick(String name, View.OnClickListener listener) {
		((ImageButton) findViewById(id(name))).setOnClickListener(listener);
	}

	private void showLoginMode(int type) {
		accountType = type;
		// Any type other than 2 shows the account layout.
		accountLayout.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
		phoneLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A guest id kept from an earlier guest login logs in again; otherwise a new guest is made.
	 */
	protected void loginAsGuest() {
		loginType = 1;
		// A missing or empty FastAccount means no earlier guest, so a new guest is registered
		// instead.
		String fastAccount = getSharedPreferences("RoleData", MODE_PRIVATE).getString("FastAccount", "");
		progressDialog = ProgressDialog.show(this, "", "Loading", false);
		// A new guest takes two steps: GuestRegister answers to guestHandler, which then starts
		// the guest login with the returned account.
		if (fastAccount != null && !"".equals(fastAccount))
			new GuestLoginRequest(this).login(fastAccount, resultHandler);
		else
			new GuestRegister(this).register(guestHandler);
	}

	protected void loginByPhone() {
		loginType = 2;
		// The spinner position picks the country code: position 0 sends phoneTitles[0].
		String phoneTitle = phoneTitles[spinner.getSelectedItemPosition()];
		progressDialog = ProgressDialog.show(this, "", "Loading", false);
		new AccountLoginRequest(this).loginWithCountry(loginType, phoneTitle,
				phoneEdit.getText().toString(), passwordEdit.getText().toString(), resultHandler);
	}

	protected void loginByAccount() {
		loginType = 4;
		progressDialog = ProgressDialog.show(this, "", "Loading", false);
		new AccountLoginRequest(this).login(loginType, accountEdit.getText().toString(),
				passwordEdit.getText().toString(), resultHandler);
	}

	protected void openCreateAccount() {
		Intent intent = new Intent(this, CreateActivity.class);
		intent.putExtra("type", accountType);
		startActivityForResult(intent, 3);
	}

	protected void showError(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(ResourceHelper.getResourceId(getApplication(), "string", "String_044"), null)
				.show();
	}

	/**
	 * On success it keeps the progress dialog up and chains GuestLoginRequest with the new
	 * account, so the dialog is dismissed only by resultHandler.
	 */
	Handler guestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data.getBoolean("sendresult")) {
				new GuestLoginRequest(LoginActivity.this).login(data.getString("account"), resultHandler);
			} else {
				progressDialog.dismiss();
				showError(data.getString("senddata"));
			}
		}
	};

	/**
	 * Every login ends here: on success the user centre opens as the entry from the game.
	 */
	protected Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses whichever dialog the last flow showed.
			if (progressDialog != null)
				progressDialog.dismiss();
			Bundle data = msg.getData();
			if (data.getBoolean("sendresult")) {
				Intent intent = new Intent(LoginActivity.this, RoleActivity.class);
				// Kind 0 is the same extra ifunSDK.Custom uses to open the user centre.
				intent.putExtra("Kind", 0);
				startActivity(intent);
				// Finishing removes the login screen, so the user centre does not return to it.
				finish();
			} else {
				showError(data.getString("senddata"));
			}
		}
	};

	protected void initFacebook() {
		callbackManager = CallbackManager.Factory.create();
		AppEventsLogger.activateApp(getApplication());
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				accessToken = loginResult.getAccessToken();
				GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// a failed request gives no object, a refused permission no ids
						if (object == null || object.optJSONObject("ids_for_business") == null) {
							LoginManager.getInstance().logOut();
							return;
						}
						JSONArray business = object.optJSONObject("ids_for_business").optJSONArray("data");
						// pairs of app id and business-scoped user id
						String[] ids = new String[business.length() * 2];
						for (int i = 0; i < business.length(); i++) {
							ids[i * 2] = business.optJSONObject(i).optJSONObject("app").optString("id");
							ids[i * 2 + 1] = business.optJSONObject(i).optString("id");
						}
						// The picture URL is stored before the register request starts.
						if (object.has("picture"))
							GameValue.setFbPictureUrl(object.optJSONObject("picture").optJSONObject("data").optString("url"));
						progressDialog = ProgressDialog.show(LoginActivity.this, "", "Loading", false);
						new FacebookRegister(LoginActivity.this).registerWithData(object.optString("token_for_business"),
								object.optString("name"), ids, resultHandler);
						// The Facebook session is not kept; only the data passed to
						// FacebookRegister is used.
						LoginManager.getInstance().logOut();
					}
				});
				Bundle parameters = new Bundle();
				// The fields include ids_for_business and token_for_business, which onCompleted
				// needs.
				parameters.putString("fields", "id,name,link, picture.type(large),ids_for_business,token_for_business");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				// A cancel does nothing, while an error shows the SDK's message.
				showError(error.getMessage());
			}
		});
	}

	private void initGoogle() {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().build();
		// The sign-in also requests the email, but onGoogleSignInResult uses only the id, given
		// name and photo URL.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
	}

	protected void onGoogleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			progressDialog = ProgressDialog.show(this, "", "Loading", false);
			// A failed sign-in shows nothing and starts no request.
			new GamePlatformRegister(this).register(acct.getId(), acct.getGivenName(), resultHandler);
			Uri url = acct.getPhotoUrl();
			if (url != null)
				GameValue.setGpPhoto(url.toString());
		}
	}

	public void disconnectGoogle() {
		Auth.GoogleSignInApi.signOut(googleApiClient);
	}

	/**
	 * The Naver app's client id and secret come from the manifest's NAVER_CLIENT_ID and
	 * NAVER_CLIENT_SECRET meta-data.
	 */
	protected void initNaverLogin() {
		serviceName = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_069"));
		context = this;
		try {
			// If this lookup fails or there is no meta-data, clientId and clientSecret stay null
			// and are passed to init that way.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				clientId = info.metaData.getString("NAVER_CLIENT_ID");
				clientSecret = info.metaData.getString("NAVER_CLIENT_SECRET");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("LoginActivity", "no application info", e);
		}
		naverLogin = OAuthLogin.getInstance();
		naverLogin.init(context, clientId, clientSecret, serviceName);
	}

	protected void parseNaverResponse(String response) {
		try {
			// A parse failure or a missing "response" object sets naverProfile to null, which
			// onPostExecute treats as failure.
			naverProfile = new JSONObject(response).getJSONObject("response");
		} catch (Exception e) {
			naverProfile = null;
		}
	}

	protected void startNaverLogin() {
		naverLogin.startOauthLoginActivity(this, new OAuthLoginHandler() {
			@Override
			public void run(boolean success) {
				if (success)
					new NaverProfileTask().execute();
				else
					Log.e("LoginActivity", "naver login: " + naverLogin.getLastErrorCode(context).getCode()
							+ " " + naverLogin.getLastErrorDesc(context));
			}
		});
	}

	private class NaverProfileTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread because requestApi makes the network call.
			return naverLogin.requestApi(context, naverLogin.getAccessToken(context), "https://openapi.naver.com/v1/nid/me");
		}

		@Override
		protected void onPostExecute(String response) {
			parseNaverResponse(response);
			// Naver is logged out whether or not the profile parsed; on failure the raw response
			// is shown as the error.
			naverLogin.logout(context);
			if (naverProfile == null) {
				showError(response);
				return;
			}
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Loading", false);
			new NaverLogin(LoginActivity.this).login(naverProfile.optString("email"), naverProfile.optString("name"), resultHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs before the switch for every request code, so the Facebook login result is
		// handled wherever it lands.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// Request 3 comes from openCreateAccount. On RESULT_OK it logs in at once with the
			// returned details: phone login when logintype is 2, otherwise account login.
			if (resultCode == RESULT_OK) {
				progressDialog = ProgressDialog.show(this, "", "Loading", false);
				if (data.getIntExtra("logintype", 0) == 2)
					new AccountLoginRequest(this).loginWithCountry(2, data.getStringExtra("phoneTitle"),
							data.getStringExtra("account"), data.getStringExtra("password"), resultHandler);
				else
					new AccountLoginRequest(this).login(4, data.getStringExtra("account"),
							data.getStringExtra("password"), resultHandler);
			}
			break;
		case 101:
			// Google is signed out after every sign-in result, successful or not.
			onGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
			disconnectGoogle();
			break;
		default:
			break;
		}
	}
}
