/*
 * Lets the signed-in user change their password. onCreate loads the account id, login type and
 * phone title from GameValue, then wires up the form. onSubmit reads the three fields,
 * validateInputs checks them, and a ChangePasswordRequest method chosen by login type sends the
 * change. resultHandler receives the outcome: it stores the new password under RoleData and swaps
 * the form for the success panel, or shows the server message in a dialog.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrobex.account.ChangePasswordRequest;
import com.velrobex.common.GameValue;
import com.velrobex.common.InputValidator;
import com.velrobex.function.ResourceHelper;
import com.velrobex.function.WindowLayoutHelper;

public class ChangePassActivity extends Activity {

    /**
     * These three fields are copied from GameValue once, in loadSavedValues, and are reused for
     * every submit.
     */
    private String accountId = "";
    /**
     * The login type picks the request method in onSubmit: 2 mobile, 3 email, 4 name.
     */
    private int changeType;
    private String currentPassword = "";
    private String phoneTitle = "";
    /**
     * The three password fields are refilled from the edit boxes on every submit, just before
     * validation.
     */
    private String newPassword = "";
    private String repeatPassword = "";

    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;

    private EditText currentPassEdit;
    private EditText newPassEdit;
    private EditText repeatPassEdit;

    private LinearLayout formLayout;
    private LinearLayout successLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "activity_chg_pass"));
        loadSavedValues();
        initViews();
        WindowLayoutHelper.setFullScreenLayout(this);
    }
    private void loadSavedValues() {

        accountId = GameValue.getAccount();
        changeType = GameValue.getLoginType();
        phoneTitle = GameValue.getPhoneTitle();
    }
    private void initViews() {


        ImageButton backButton = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "chgpass_btn"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        successLayout = (LinearLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_chgpass_002"));
        // The success panel stays hidden until resultHandler gets a successful result; INVISIBLE
        // keeps its space in the layout.
        successLayout.setVisibility(View.INVISIBLE);

        formLayout = (LinearLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_chgpass_001"));
        tipText1 = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "tView_chgpass_001"));
        tipText2 = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "tView_chgpass_002"));
        tipText3 = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "tView_chgpass_003"));

        ImageButton okButton = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_chgpass_001"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit(view);
            }
        });
        ImageButton cancelButton = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_chgpass_003"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel(view);
            }
        });

        currentPassEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_chgpass_001"));
        // Both focus listeners are empty, so focus changes have no effect.
        currentPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        newPassEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_chgpass_002"));
        newPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        repeatPassEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_chgpass_003"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // The action-bar home item closes the screen like the cancel button; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false here without calling super, so the superclass onKeyDown does
        // not see it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showError(int errType, String msg) {

        // The message is shown as a toast.
        GameValue.showToast(this, msg);
    }
    private boolean validateInputs()
    {

        boolean valid = true;

        // Checks run in order and only the first failure shows a toast. For example, if both
        // passwords pass the format check and are both "abc123", the same-password rule fails and
        // String_080 is shown.
        if(!InputValidator.isValidPassword(this.currentPassword)) {

            valid = false;
            showError(1, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102")));
        }
        else if(!InputValidator.isValidPassword(this.newPassword)) {

            valid = false;
            showError(2, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102")));
        }
        else if(currentPassword.equals(newPassword))
        {
            valid = false;
            showError(3, getString(ResourceHelper.getResourceId(getApplication(),"string","String_080")));
        }
        else if(newPassword.equals(repeatPassword) == false) {

            valid = false;
            showError(3, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_075")));
        }
        return valid;
    }

    private void onCancel(View v) {
        finish();
    }

    private void onSubmit(View v) {

        currentPassword = currentPassEdit.getText().toString();
        newPassword = newPassEdit.getText().toString();
        repeatPassword = repeatPassEdit.getText().toString();

        if(validateInputs()) {

            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(this);

            // Type 2 sends the phone title along with the account, type 3 uses email, and type 4
            // sends 1 as the type to the name method. Any other type sends nothing and shows no
            // dialog.
            switch (changeType) {

                case 2:
                    progressDialog = ProgressDialog.show(ChangePassActivity.this, "", "Loading", false);
                    changePasswordRequest.changePasswordByMobile(2,accountId,phoneTitle, currentPassword, newPassword, resultHandler);
                    break;
                case 3:
                    progressDialog = ProgressDialog.show(ChangePassActivity.this, "", "Loading", false);
                    changePasswordRequest.changePasswordByEmail(3, accountId, currentPassword, newPassword, resultHandler);
                    break;
                case 4:
                    progressDialog = ProgressDialog.show(ChangePassActivity.this, "", "Loading", false);
                    changePasswordRequest.changePasswordByName(1,accountId,currentPassword, newPassword, resultHandler);
                    break;
            }
        }
    }
    /**
     * Runs when the change request reports back; it always dismisses the dialog that onSubmit
     * opened.
     */
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            Bundle data = msg.getData();
            String sendData = data.getString("senddata");
            Boolean sendResult = data.getBoolean("sendresult");

            if(sendResult.booleanValue() == true) {

                // This local hides the field of the same name; the stored value comes from
                // GameValue, not from the edit box.
                String newPassword = GameValue.getPassword();
                SharedPreferences sharedPref = getSharedPreferences("RoleData", MODE_PRIVATE);
                // commit writes synchronously, so the new password is saved under "PassWord"
                // before the success panel appears.
                sharedPref.edit().putString("PassWord", newPassword).commit();

                // Success swaps the panels instead of closing the screen; the user leaves through
                // the back or cancel button.
                successLayout.setVisibility(View.VISIBLE);
                formLayout.setVisibility(View.INVISIBLE);
            }
            else {

                int resourceId = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
                new AlertDialog.Builder(ChangePassActivity.this)
                        .setMessage(sendData).setPositiveButton(resourceId, null)
                        .show();
            }
        }
    };


}
