/*
 * Lets the user send one of two account requests through AccountRecovery, sendRecovery or
 * sendFindPassword, either by phone number with a calling-code prefix from a spinner or by account
 * name. The "type" extra picks which input is shown first, and the switch button, shown only for
 * some locales, toggles between them. Each send method sets requestType, shows a blocking progress
 * dialog and passes the shared handler. The handler's reply then dismisses that dialog and shows
 * either an error alert or the success panel.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrobex.account.AccountRecovery;
import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;
import com.velrobex.function.WindowLayoutHelper;

import java.util.Locale;

public class FindPassActivity extends Activity {
    /**
     * Built with no Looper, so it runs on the thread that creates the activity. It expects a
     * Bundle holding a boolean "sendresult" and a string "senddata". It dismisses progressDialog
     * unconditionally, so a reply must only follow a send method that has already shown that
     * dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FindPassActivity.this.progressDialog.dismiss();
            Bundle data = msg.getData();
            String returnMsg = data.getString("senddata");
            // A missing "sendresult" reads as false and counts as failure. On failure the form
            // stays visible so the user can edit the input and send again.
            if (!data.getBoolean("sendresult")) {
                new AlertDialog.Builder(FindPassActivity.this).setMessage(returnMsg).setPositiveButton(ResourceHelper.getResourceId(FindPassActivity.this.getApplication(), "string", "String_044"), null).show();
                return;
            }
            int send_success_msgid;
            // requestType is 1 after sendRecoverRequest and 2 after sendFindPassRequest, so each
            // request gets its own success text.
            if (FindPassActivity.this.requestType == 1) {
                send_success_msgid = ResourceHelper.getResourceId(FindPassActivity.this.getApplication(), "string", "String_107");
            } else {
                send_success_msgid = ResourceHelper.getResourceId(FindPassActivity.this.getApplication(), "string", "String_106");
            }
            String findPassMessage = FindPassActivity.this.getApplication().getString(send_success_msgid);
            FindPassActivity.this.resultText.setText(findPassMessage);
            // INVISIBLE rather than GONE keeps the form's space in the layout while the success
            // panel takes its place.
            FindPassActivity.this.formLayout.setVisibility(View.INVISIBLE);
            FindPassActivity.this.successLayout.setVisibility(View.VISIBLE);
        }
    };
    private RelativeLayout accountLayout;
    private EditText accountInput;
    private EditText phoneInput;
    private ProgressDialog progressDialog;
    /**
     * Written by the send method just before the request goes out and read by the handler when the
     * reply arrives. If a second request is sent before the first reply, both replies use the
     * newer value.
     */
    private int requestType;
    private String country;
    private int mode; //2:phone 4:account
    private RelativeLayout phoneLayout;
    private Spinner phoneSpinner;
    /**
     * Parallel to the displayed phonetitleStr array and indexed by the spinner position, so both
     * arrays must have the same length and order.
     */
    private String[] phoneTitles;
    private LinearLayout formLayout;
    private LinearLayout successLayout;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "activity_find_pass"));
        this.country = GameValue.getCountry();
        initViews();
        // Must run after initViews, because it uses the layouts that initViews looks up.
        applyMode();
        WindowLayoutHelper.setFullScreenLayout(this);
    }

    /**
     * With a "type" extra other than 2 or 4, including the default 0, neither branch runs and both
     * layouts keep their XML visibility.
     */
    private void applyMode(){
        Intent intent = getIntent();
        mode = intent.getIntExtra("type", 0);
        int id = ResourceHelper.getResourceId(getApplication(), "id", "textView23");
        TextView tv_mode = (TextView)findViewById(id);
        if(mode==2) {
            accountLayout.setVisibility(View.INVISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            tv_mode.setText(ResourceHelper.getResourceId(getApplication(), "string", "String_071"));
        }
        if(mode==4){
            accountLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.INVISIBLE);
            tv_mode.setText(ResourceHelper.getResourceId(getApplication(), "string", "String_070"));
        }
    }

    private void initViews() {
        ((ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "findPass_btn"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindPassActivity.this.finish();
            }
        });
        this.accountLayout = (RelativeLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_findpass_004"));
        this.phoneLayout = (RelativeLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_findpass_003"));
        this.formLayout = (LinearLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_findpass_001"));
        this.successLayout = (LinearLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_findpass_002"));
        // Hidden until the handler reports success.
        this.successLayout.setVisibility(View.INVISIBLE);
        this.resultText = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "tView_findpass_010"));
        this.phoneSpinner = (Spinner)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "spinner_findpass"));
        int phoneTitleArrayId = ResourceHelper.getResourceId(getApplication(), "array", "phonetitle");
        this.phoneTitles = getResources().getStringArray(phoneTitleArrayId);
        int phoneTitleStrId = ResourceHelper.getResourceId(getApplication(), "array", "phonetitleStr");
        String[] phoneTitleStr = getResources().getStringArray(phoneTitleStrId);
        int simpleSpinnerId = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplication(),simpleSpinnerId,phoneTitleStr);
        int drop = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop");
        adapter.setDropDownViewResource(drop);
        this.phoneSpinner.setAdapter(adapter);
        // Starts on the first calling code so that getSelectedItemPosition later returns a valid
        // index into phoneTitles.
        this.phoneSpinner.setSelection(0);

        ((ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_findpass_001"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindPassActivity.this.sendRecoverRequest(v);
            }
        });
        ((ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_findpass_002"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindPassActivity.this.sendFindPassRequest(v);
            }
        });
        ((ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_findpass_003"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindPassActivity.this.DoBacklogin(v);
            }
        });
        // By operator precedence, the country check applies only to TW. For MO and HK the switch
        // button is shown regardless.
        if ((this.country != null && Locale.getDefault().getCountry().trim().equals("TW")) || Locale.getDefault().getCountry().trim().equals("MO") || Locale.getDefault().getCountry().trim().equals("HK")) {
            ImageButton Btn_Switch = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_Switch"));
            Btn_Switch.setVisibility(View.VISIBLE);
            Btn_Switch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FindPassActivity.this.DoSwitch(v);
                }
            });
            TextView tv_mode = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "textView23"));
            tv_mode.setVisibility(View.VISIBLE);
        }
        this.accountInput = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_findpass_001"));
        this.phoneInput = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_findpass_003"));
    }

    /**
     * The home item closes the screen without setting a result, the same as the header button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not close this screen; the user must leave through one of the on-screen buttons.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns RESULT_OK to the caller. The header button only calls finish and sets no
     * result, so the caller can tell the two apart.
     */
    public void DoBacklogin(View v) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Any mode other than 2, including the default 0, switches to phone mode. For example, mode 0
     * shows the phone layout and sets mode to 2, and mode 4 does the same.
     */
    public void DoSwitch(View v){
        int id = ResourceHelper.getResourceId(getApplication(), "id", "textView23");
        TextView tv_mode = (TextView)findViewById(id);
        if(this.mode == 2){
            accountLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.INVISIBLE);
            this.mode = 4;
            tv_mode.setText(ResourceHelper.getResourceId(getApplication(), "string", "String_070"));
        }else{
            accountLayout.setVisibility(View.INVISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            this.mode = 2;
            tv_mode.setText(ResourceHelper.getResourceId(getApplication(), "string", "String_071"));
        }
    }

    private void sendFindPassRequest(View v) {
        String account = "";
        String phone = "";
        String countryCode = "";
        // For a mode other than 2 or 4, the account, phone and code all stay empty and are still
        // sent.
        switch (mode){
            case 2:
                phone = this.phoneInput.getText().toString();
                int position = this.phoneSpinner.getSelectedItemPosition();
                // The code sent is taken from the parallel phoneTitles entry, not from the label
                // shown in the spinner.
                countryCode = this.phoneTitles[position];
                break;
            case 4:
                account = this.accountInput.getText().toString();
                break;
        }
        this.requestType = 2;
        // The false argument makes the dialog non-cancelable, so it stays up until the handler
        // dismisses it.
        this.progressDialog = ProgressDialog.show(this, "", "Loading", false);
        new AccountRecovery(this).sendFindPassword(mode, account, phone, countryCode, "", this.handler);
    }

    /**
     * Gathers input the same way as sendFindPassRequest, but marks requestType 1 and calls
     * sendRecovery.
     */
    private void sendRecoverRequest(View v) {
        String account = "";
        String phone = "";
        String countryCode = "";
        switch (mode){
            case 2:
                phone = this.phoneInput.getText().toString();
                int position = this.phoneSpinner.getSelectedItemPosition();
                countryCode = this.phoneTitles[position];
                break;
            case 4:
                account = this.accountInput.getText().toString();
                break;
        }
        this.requestType = 1;
        this.progressDialog = ProgressDialog.show(this, "", "Loading", false);
        new AccountRecovery(this).sendRecovery(mode, account, phone, countryCode, "", this.handler);
    }
}
