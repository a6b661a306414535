/*
 * Binds a new account, either by name and password or by phone number, code and password, reusing
 * the CreateActivity form. Each submit method checks the inputs in a fixed order, stops at the
 * first failure and shows its message as a toast. When all checks pass, it shows a progress dialog
 * and hands the data to RegisterRequest together with resultHandler. That handler dismisses the
 * dialog and then either shows the server message in an alert, or clears the saved fast account
 * and returns the credentials to the caller with RESULT_OK.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.velrobex.account.RegisterRequest;
import com.velrobex.common.GameValue;
import com.velrobex.common.InputValidator;
import com.velrobex.function.ResourceHelper;

public class BindNewAccActivity extends CreateActivity {
	
	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so it
	 * handles messages on that thread's looper, the main thread. It expects the bundle keys
	 * senddata, sendresult, account, password and phoneTitle.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before either branch runs, so a message must only arrive after a submit
			// method has shown progressDialog.
			progressDialog.dismiss();
			Bundle data = msg.getData();
			String strData = data.getString("senddata");
			Boolean result = data.getBoolean("sendresult");
			String account = data.getString("account");
			String pass = data.getString("password");
			String phoneTitle = data.getString("phoneTitle");
			if(!result)
			{
				int stringResId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
				new AlertDialog.Builder(BindNewAccActivity.this).setMessage(strData).setPositiveButton(stringResId, null).show();
			}
			else
			{
				SharedPreferences preferences = getSharedPreferences("RoleData", Activity.MODE_PRIVATE);
				// Blanking FastAccount in the RoleData preferences drops the stored quick account
				// once binding succeeds.
				preferences.edit().putString("FastAccount", "").commit();
				
				Intent intent = new Intent();
				intent.putExtra("sendResult", strData);
				intent.putExtra("logintype", loginType);
				intent.putExtra("phoneTitle", phoneTitle);
				intent.putExtra("account", account);
				intent.putExtra("password", pass);
				setResult(RESULT_OK, intent);
				BindNewAccActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Retitles the two header views with this screen's strings after the parent has set up the
	 * login type.
	 */
	@Override
	protected void initLoginType()
	{
		super.initLoginType();
    	int nResId = ResourceHelper.getResourceId(getApplication(), "id", "title_create001");
    	TextView textCreate = (TextView) findViewById(nResId);
    	nResId = ResourceHelper.getResourceId(getApplication(), "string", "String_062");
    	textCreate.setText(nResId);
    	
    	nResId = ResourceHelper.getResourceId(getApplication(), "id", "title_create002");
    	textCreate = (TextView) findViewById(nResId);
    	nResId = ResourceHelper.getResourceId(getApplication(), "string", "String_063");
    	textCreate.setText(nResId);
	}
	
	@Override
	protected void submitAccountRegister() {
		String strAccount = accountInput.getText().toString();
		String strPassword = passwordInput.getText().toString();
		String strConfirmPass = confirmPasswordInput.getText().toString();
		String strError = "";
		// The do/while(false) lets each failed check break out with its message, so only the first
		// failure is shown, and the request is sent only when strError stays empty.
		do {
			if(!agreementChecked)
			{
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_139"));
				break;
			}
			if (!InputValidator.isValidPasswordOfKind(4, strAccount)) {
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
				break;
			}
			if (!InputValidator.isValidPassword(strPassword)) {
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102"));
				break;
			}
			// The confirmation must match exactly; no trimming is done.
			if (!strPassword.equals(strConfirmPass)) {
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_100"));
				break;
			}
			progressDialog = ProgressDialog.show(BindNewAccActivity.this, "", "Loading", false);
			new RegisterRequest(BindNewAccActivity.this).register(loginType, strAccount, strPassword, resultHandler);
		} while (false);
		if (!strError.equals("")) {
			GameValue.showToast(BindNewAccActivity.this, strError);
		}
	}
	
	@Override
	protected void submitPhoneRegister() {
		String strAccount = phoneInput.getText().toString();
		String strCode = codeInput.getText().toString();
		String strPassword = phonePasswordInput.getText().toString();
		String strConfirmPass = phoneConfirmPasswordInput.getText().toString();
		int phoneTitleIndex = phoneTitleSpinner.getSelectedItemPosition();
		// Relies on the spinner's selected position being a valid index into phoneTitles.
		String strPhoneTitle = phoneTitles[phoneTitleIndex];
		String strError = "";
		do {
			if(!agreementChecked)
			{
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_139"));
				break;
			}
			// The phone number goes through the same account check as the account form, and the
			// verification code is passed on unchecked.
			if (!InputValidator.isValidPasswordOfKind(4, strAccount)) {
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
				break;
			}
			if (!InputValidator.isValidPassword(strPassword)) {
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102"));
				break;
			}
			if (!strPassword.equals(strConfirmPass)) {
				strError = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_100"));
				break;
			}
			progressDialog = ProgressDialog.show(BindNewAccActivity.this, "", "Loading", false);
			new RegisterRequest(BindNewAccActivity.this).register(loginType, strPhoneTitle, strAccount, strPassword, strCode, resultHandler);
		} while (false);
		if (!strError.equals("")) {
			GameValue.showToast(BindNewAccActivity.this, strError);
		}
	}
}
