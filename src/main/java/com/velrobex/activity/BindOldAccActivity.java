/*
 * Reuses the inherited login screen to bind an existing account to the current session, then signs
 * in with that account. initViews adapts the inherited layout. Phone and account entry send a
 * BindOldAccountRequest. The Naver, Facebook and Google paths each run their own sign-in first,
 * then send a bind or save request. Every request answers through a Handler whose Message bundle
 * carries "sendresult" and "senddata". On success, most handlers start a follow-up login or
 * register call that reports to the inherited resultHandler. The progressDialog field is shared:
 * each request stores a new dialog in it, and each handler dismisses it before doing anything
 * else.
 */
package com.velrobex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.velrobex.account.BindOldAccountRequest;
import com.velrobex.account.SaveFacebookDataRequest;
import com.velrobex.account.GooglePlayBindRequest;
import com.velrobex.account.NaverBindRequest;
import com.velrobex.account.NaverLogin;
import com.velrobex.account.FacebookRegister;
import com.velrobex.account.GamePlatformRegister;
import com.velrobex.account.AccountLoginRequest;
import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONObject;

public class BindOldAccActivity extends LoginActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    protected void initViews(){

        super.initViews();

        // Adapts the inherited layout for binding: the logo and the fast-login row are hidden and
        // the title row is shown.
        ImageView logo_imageView = (ImageView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "imageView"));
        logo_imageView.setVisibility(View.GONE);
        LinearLayout title_layout = (LinearLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Layout_title"));
        title_layout.setVisibility(View.VISIBLE);
        LinearLayout fastlogin_layout = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Layout_Btn_fast"));
        fastlogin_layout.setVisibility(View.GONE);


        // The Naver button starts the OAuth flow whose outcome arrives in naverLoginHandler.
        ImageButton naverButton = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_login_009"));
        naverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNaverLogin();
            }
        });
        ImageButton backButton = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "bind_btn"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens RoleActivity with request code 4 and then finishes this activity at once.
                Intent intent = new Intent(BindOldAccActivity.this, RoleActivity.class);
                startActivityForResult(intent, 4);
                finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        TextView title_login = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Text_login001"));
        // setText with an int loads that string resource, so String_067 becomes the title text.
        title_login.setText(ResourceHelper.getResourceId(getApplication(), "string", "String_067"));

        TextView loginMgr_title = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_Loginmgr"));
        int gameName = ResourceHelper.getResourceId(getApplication(), "string", "String_026");
        loginMgr_title.setVisibility(View.VISIBLE);
        loginMgr_title.setText(gameName);

    }

    @Override
    protected void loginByPhone() {
        // loginType is the inherited field that accountBindHandler switches on later; 2 marks a
        // phone login.
        loginType = 2;
        String phone = this.phoneEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        int selectPos = this.spinner.getSelectedItemPosition();
        // phoneTitles is indexed by the spinner position, so both must list countries in the same
        // order; the chosen title is sent along with the number.
        String phoneTitle = this.phoneTitles[selectPos];

        progressDialog = ProgressDialog.show(this, "", "Loading", false);
        BindOldAccountRequest bindRequest = new BindOldAccountRequest(this);
        bindRequest.bind(loginType, phoneTitle, phone, password, accountBindHandler);
    }
    @Override
    protected void loginByAccount() {
        // 4 marks an account-name login; accountBindHandler uses this value to pick
        // AccountLoginRequest.login.
        loginType = 4;
        String account = this.accountEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();

        progressDialog = ProgressDialog.show(this, "", "Loading", false);
        BindOldAccountRequest bindRequest = new BindOldAccountRequest(this);
        bindRequest.bind(loginType, account, password, accountBindHandler);
    }


    /**
     * Receives the outcome of a BindOldAccountRequest. On success it logs in with the bound
     * credentials; on failure it shows the server text and leaves the screen open.
     */
    Handler accountBindHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle data = msg.getData();
            // Credentials come back in the message bundle instead of being read from the edit
            // fields again, so the login uses exactly what was bound.
            String sendData = data.getString("senddata");
            // Bundle.getBoolean gives false when the key is absent, so a message without
            // "sendresult" counts as a failure.
            Boolean sendResult = data.getBoolean("sendresult");
            String account = data.getString("account");
            String password = data.getString("password");
            String phoneTitle = data.getString("phoneTitle");

            if(sendResult.booleanValue() == true) {
                // The stored FastAccount value under RoleData is cleared before the bound account
                // logs in.
                SharedPreferences.Editor editor = getSharedPreferences("RoleData", MODE_PRIVATE).edit();
                editor.putString("FastAccount", "");
                editor.commit();

                // Type 2 logs in with the country title, type 4 with account and password; any
                // other value only finishes the activity.
                switch (loginType) {
                    case 2:
                        progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                        AccountLoginRequest phoneLoginRequest =new AccountLoginRequest(BindOldAccActivity.this);
                        phoneLoginRequest.loginWithCountry(loginType, phoneTitle, account, password, resultHandler);
                        break;
                    case 4:
                        progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                        AccountLoginRequest loginRequest =new AccountLoginRequest(BindOldAccActivity.this);
                        loginRequest.login(loginType, account, password, resultHandler);
                        break;
                    default:
                        finish();
                        break;
                }
            }
            else {
                // On failure, sendData is the dialog message and String_044 labels its only
                // button, which just closes the dialog.
                int resourceId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                    .setMessage(sendData).setPositiveButton(resourceId, null)
                    .show();
            }

        }
    };

    /**
     * On success, the caller gets RESULT_OK with extras "sendResult" (holding the senddata text)
     * and "logintype", and this activity finishes; on failure the same error dialog is shown.
     */
    Handler bindResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle data = msg.getData();
            String sendData = data.getString("senddata");
            Boolean sendResult = data.getBoolean("sendresult");

            if(sendResult) {
                SharedPreferences.Editor editor = getSharedPreferences("RoleData", MODE_PRIVATE).edit();
                editor.putString("FastAccount", "");
                editor.commit();

                Intent bindresultIntent = new Intent();
                bindresultIntent.putExtra("sendResult",sendData);
                bindresultIntent.putExtra("logintype", loginType);
                setResult(RESULT_OK, bindresultIntent);
                finish();
            }
            else {
                int resourceId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                        .setMessage(sendData).setPositiveButton(resourceId, null)
                        .show();
            }

        }
    };

    @Override
    protected void openCreateAccount() {
        // Request code 3 matches the branch in onActivityResult that logs in with the account
        // BindNewAccActivity returns.
        Intent intent = new Intent(this, BindNewAccActivity.class);
        intent.putExtra("type", this.accountType);
        startActivityForResult(intent, 3);
    }
    @Override
    protected void initNaverLogin() {
        // Sets up the Naver OAuth client with the inherited clientId and clientSecret and a
        // service name from String_069; context is stored for later SDK calls.
        serviceName = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_069"));
        context = this;
        OAuthLoginDefine.DEVELOPER_VERSION = true;
        naverLogin = OAuthLogin.getInstance();
        naverLogin.init(context, clientId, clientSecret, serviceName);
    }

    @Override
    protected void parseNaverResponse(String response) {
        try {
            // Expects a body shaped like {"response": {...}}. Any failure, including a null or
            // malformed response, leaves naverProfile null, and onProfileLoaded treats that as a
            // failed login.
            JSONObject rst = new JSONObject(response);
            naverProfile = rst.getJSONObject("response");


        }
        catch (Throwable e) {
            naverProfile = null;
        }
    }
    @Override
    protected void startNaverLogin() {
        naverLogin.startOauthLoginActivity(this, naverLoginHandler);
    }
    protected OAuthLoginHandler naverLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // On failure only the SDK's last error code and description are logged; the user gets
            // no message.
            if (success) {
                new NaverProfileTask().execute();
            } else {
                String errorCode = naverLogin.getLastErrorCode(context).getCode();
                String errorDesc = naverLogin.getLastErrorDesc(context);
                Log.e("errorCode", errorCode);
                Log.e("errorDesc", errorDesc);
            }
        };
    };

    /**
     * Fetches the Naver profile in the background because requestApi makes a network call, then
     * binds on the main thread in onPostExecute.
     */
    public class NaverProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        protected Void fetchProfile(Void... dummy) {
            String token = naverLogin.getAccessToken(context);
            String apiURL = "https://openapi.naver.com/v1/nid/me";
            // Calls the profile endpoint with the access token from the login that just finished;
            // the raw text is parsed into naverProfile.
            String results = naverLogin.requestApi(context, token, apiURL);
            parseNaverResponse(results);
            return null;
        }
        @Override
        protected Void doInBackground(Void... params) {
            return fetchProfile(params);
        }

        protected void onProfileLoaded(Void dummy) {
            // With no profile, the Naver session is logged out and no dialog or request follows.
            if (naverProfile == null) {
                naverLogin.logout(context);
                return;
            }
            progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
            NaverBindRequest naverBindRequest = new NaverBindRequest(BindOldAccActivity.this);
            // optString returns an empty string for a missing key, so an absent email or name is
            // sent as "".
            String userKey = naverProfile.optString("email");
            String userName = naverProfile.optString("name");
            naverBindRequest.bind(userKey, userName, naverBindHandler);

            // The Naver session is logged out right after the bind is sent; the request already
            // holds the email and name read above.
            naverLogin.logout(context);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onProfileLoaded(aVoid);
        }
    }
    /**
     * Receives the outcome of SaveFacebookDataRequest; on success it registers with the Facebook
     * id and name held in GameValue, not with values from the message.
     */
    Handler facebookSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle data = msg.getData();
            String sendData = data.getString("senddata");
            Boolean sendResult = data.getBoolean("sendresult");

            if(sendResult.booleanValue() == true) {

                String id = GameValue.getFbId();
                String name = GameValue.getFbName();

                progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                FacebookRegister facebookRegister = new FacebookRegister(BindOldAccActivity.this);
                facebookRegister.register(id, name, resultHandler);
            }
            else {
                int resourceId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                        .setMessage(sendData).setPositiveButton(resourceId, null)
                        .show();
            }

        }
    };
    /**
     * Receives the outcome of NaverBindRequest; on success it logs in through NaverLogin with the
     * id and name that GameValue holds.
     */
    Handler naverBindHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle data = msg.getData();
            String sendData = data.getString("senddata");
            Boolean sendResult = data.getBoolean("sendresult");

            if(sendResult.booleanValue() == true) {

                String id = GameValue.getNaverId();
                String name = GameValue.getNaverName();

                progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                // This local naverLogin hides the inherited OAuthLogin field of the same name
                // inside this block.
                NaverLogin naverLogin = new NaverLogin(BindOldAccActivity.this);
                naverLogin.login(id, name, resultHandler);
            }
            else {
                int resourceId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                        .setMessage(sendData).setPositiveButton(resourceId, null)
                        .show();
            }

        }
    };
    @Override
    protected void initFacebook() {
        // The Facebook login result reaches this callback only because onActivityResult forwards
        // every result to callbackManager.
        callbackManager = CallbackManager.Factory.create();

        AppEventsLogger.activateApp(getApplication());
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Stores the token in the inherited accessToken field, then asks the Graph
                        // API for the fields set below.
                        accessToken = loginResult.getAccessToken();

                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // a failed request gives no object, a refused permission no ids
                                        if (object == null || object.optJSONObject("ids_for_business") == null) {
                                            LoginManager.getInstance().logOut();
                                            return;
                                        }
                                        // Holds two slots per business entry; for two entries the
                                        // array has length 4, filled as [app0, user0, app1,
                                        // user1].
                                        String[] ids = new String[object.optJSONObject("ids_for_business").optJSONArray("data").length() * 2];
                                        progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                                        SaveFacebookDataRequest saveFacebookDataRequest = new SaveFacebookDataRequest(BindOldAccActivity.this);

                                        // pairs of app id and business-scoped user id
                                        for (int i = 0; i < object.optJSONObject("ids_for_business").optJSONArray("data").length(); i++) {
                                            // Each entry gives the business-scoped user id in "id"
                                            // and its app's id in "app.id".
                                            final String idFromBusinessFBID = object.optJSONObject("ids_for_business").optJSONArray("data").optJSONObject(i).optString("id");
                                            final String idFromBusinessFBAppID = object.optJSONObject("ids_for_business").optJSONArray("data").optJSONObject(i).optJSONObject("app").optString("id");

                                            ids[i * 2] = idFromBusinessFBAppID;
                                            ids[i * 2 + 1] = idFromBusinessFBID;
                                        }

                                        // The picture URL is kept in GameValue only when the
                                        // response has a picture object.
                                        String url = object.has("picture") ? object.optJSONObject("picture").optJSONObject("data").optString("url") : null;
                                        if (url != null) {
                                            GameValue.setFbPictureUrl(url);
                                        }

                                        // Sends the business token, display name and id pairs;
                                        // facebookSaveHandler receives the result.
                                        saveFacebookDataRequest.save(object.optString("token_for_business"), object.optString("name"), ids, facebookSaveHandler);

                                        // Logs out of Facebook once the save is sent, so the next
                                        // attempt starts a fresh login.
                                        LoginManager.getInstance().logOut();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Requests the profile fields that onCompleted reads: name, picture URL,
                        // ids_for_business and token_for_business.
                        parameters.putString("fields", "id,name,link, picture.type(large),ids_for_business,token_for_business");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }


                    // Cancel and error are ignored: no dialog was opened yet, so nothing needs
                    // dismissing.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }

                });
    }
    @Override
    protected void onGoogleSignInResult(GoogleSignInResult result) {

        // A failed Google sign-in is ignored; the user stays on this screen.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
            GooglePlayBindRequest googlePlayBindRequest = new GooglePlayBindRequest(this);
            // Binds with the Google account id and given name; googleBindHandler receives the
            // result.
            googlePlayBindRequest.bind(acct.getId(), acct.getGivenName(), googleBindHandler);

            Uri url = acct.getPhotoUrl();
            if (url != null)
            {
                // The photo URL is stored only when the account has one.
                GameValue.setGpPhoto(url.toString());
            }

        }
    }
    /**
     * Receives the outcome of GooglePlayBindRequest; on success it registers with the Google id
     * and name that GameValue holds.
     */
    Handler googleBindHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle data = msg.getData();
            String sendData = data.getString("senddata");
            Boolean sendResult = data.getBoolean("sendresult");

            if(sendResult.booleanValue() == true) {

                String id = GameValue.getGpId();
                String name = GameValue.getGpName();

                progressDialog = ProgressDialog.show(BindOldAccActivity.this, "", "Loading", false);
                GamePlatformRegister gamePlatformRegister = new GamePlatformRegister(BindOldAccActivity.this);
                gamePlatformRegister.register(id, name, resultHandler);
            }
            else {
                int resourceId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(BindOldAccActivity.this)
                        .setMessage(sendData).setPositiveButton(resourceId, null)
                        .show();
            }

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the Facebook callbackManager first, whatever the request code,
        // so Facebook login results reach initFacebook's callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // A missing "logintype" reads as 0 and falls into the else branch, logging in
                    // as account type 4.
                    int type = data.getIntExtra("logintype", 0);
                    String phoneTitle = data.getStringExtra("phoneTitle");
                    String account = data.getStringExtra("account");
                    String password = data.getStringExtra("password");

                    progressDialog = ProgressDialog.show(this, "", "Loading", false);

                    AccountLoginRequest loginRequest =new AccountLoginRequest(this);
                        if(type == 2)
                    {
                        loginRequest.loginWithCountry(2, phoneTitle, account, password, resultHandler);
                    }
                    else
                    {
                        loginRequest.login(4, account, password, resultHandler);
                    }

                }
                break;
            case 101:
                // Code 101 carries the Google sign-in result; the Google client is disconnected
                // once the result has been handled.
                onGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
                disconnectGoogle();
                break;
            default:
                break;
        }

    }

}
