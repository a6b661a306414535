/*
 * Shows a profile form for name, gender, birth date, phone with country, verification code, email
 * and address. It locks each field that the stored user info already fills, then sends the fields
 * still editable after a confirmation dialog. onCreate builds the views, restoreSavedInfo disables
 * prefilled widgets, and buildRequestBody reads only enabled widgets, so each widget's enabled
 * state records whether it may change. Request objects reply on Handler fields through a Bundle
 * holding "sendresult", "senddata" and sometimes "result". A 60-second countdown on timerHandler
 * throttles code requests, and phoneTaken, set by the number check, blocks sending a code.
 */
package com.velrobex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrobex.account.CodeRequest;
import com.velrobex.account.AccountCheckRequest;
import com.velrobex.account.ProfileUpdateRequest;
import com.velrobex.account.VerifyCodeRequest;
import com.velrobex.common.GameValue;
import com.velrobex.common.InputValidator;
import com.velrobex.function.FieldEncoder;
import com.velrobex.function.ResourceHelper;
import com.velrobex.function.WindowLayoutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoleInfoActivity extends Activity {
	private EditText nameEdit = null;	
	private EditText phoneEdit = null;
	private EditText phoneCodeEdit = null;
	private EditText emailEdit = null;
    private EditText addressEdit = null;
    private Spinner countrySpinner = null;
	private RadioButton maleButton = null;
	private RadioButton femaleButton = null;
	private RadioGroup genderGroup = null;
    private Spinner yearSpinner = null;
    private Spinner monthSpinner = null;
    private Spinner daySpinner = null;
    private List<String> yearItems = new ArrayList<String>();
    private List<String> monthItems = new ArrayList<String>();
    private List<String> dayItems = new ArrayList<String>();
    /**
     * Set when the number check reports the typed phone as taken (result 1). It is cleared before
     * each new check, and sendPhoneCode refuses to request a code while it is set.
     */
    private boolean phoneTaken;
    /**
     * ISO codes parallel to the country spinner entries and indexed by spinner position.
     * initCountrySpinner fills it, and it must exist before restoreSavedInfo or any phone request
     * reads it.
     */
    private String[] countryCodes;
    private ImageButton agreeCheckBox;
    private int uncheckedImageRes;
    private int checkedImageRes;    
    /**
     * Whether the terms box is ticked; while false, submit only shows a toast.
     */
    private boolean agreed;
    /**
     * True from a successful code send until the countdown reaches zero; sendPhoneCode rejects
     * taps while it is set.
     */
    private boolean countdownActive;
    /**
     * Seconds left in the lockout, set to 60 by startCountdown and decremented once per tick.
     */
    private int countdownSeconds;
    private RelativeLayout phoneCodeLayout;
    private TextView phoneCodeLabel;
    private ImageButton sendCodeButton;
	/**
	 * Year when the form was built. Year spinner position p maps to currentYear - p + 1, so
	 * position 1 is this year and position 0 is the placeholder.
	 */
	private int currentYear;
	/**
	 * Shared by the code-send and submit flows. Each reply handler dismisses it, so each request
	 * must be preceded by ProgressDialog.show.
	 */
	private ProgressDialog progressDialog;
    /**
     * Posts countdownRunnable on the main thread; onDestroy removes any pending tick.
     */
    private Handler timerHandler = new Handler();

	// Request body awaiting confirmation in the submit dialog
	private String pendingPostData;
	
    /**
     * Receives the number-availability check started in onPhoneFocusChanged. A failed request
     * shows its senddata message in a dialog, and a successful one with result 1 warns the user
     * and sets phoneTaken.
     */
    Handler phoneNumberCheckHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String sendData = b.getString("senddata");
            Boolean sendResult = b.getBoolean("sendresult");
            if (sendResult == false) {
        		int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
        		new AlertDialog.Builder(RoleInfoActivity.this)
			       .setMessage(sendData)
			       .setPositiveButton(szTitle, null)
			       .show();
			}
            else
            {
            	// A missing "result" counts as 1, so a success reply without the key still marks
            	// the number taken.
            	int result = b.getInt("result", 1);
            	if ( result == 1 )
            	{
                	int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_104");
                	String toastStr = getApplication().getString(strId);
            		GameValue.showToast(RoleInfoActivity.this, toastStr);
            		phoneTaken = true;
            	}
            }
        }
    };
    
    /**
     * Receives the code-send reply. It dismisses the dialog shown by sendPhoneCode first, so the
     * dialog closes on failure and success alike.
     */
    Handler sendCodeHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            Bundle b = msg.getData();
            String sendData = b.getString("senddata");
            Boolean sendResult = b.getBoolean("sendresult");
            if (sendResult == false) {
            	int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
    			new AlertDialog.Builder(RoleInfoActivity.this)
    			       .setMessage(sendData)
    			       .setPositiveButton(szTitle, null)
    			       .show();
            } else {
            	int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_060");
            	String toastStr = getString(strId);
            	GameValue.showToast(RoleInfoActivity.this, toastStr);
            	// Set before the first tick is posted, so a tap arriving in the first second is
            	// already refused.
            	countdownActive = true;
            	startCountdown();
            }
        }
    };

	private final Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reschedules itself every second until countdownSeconds reaches 0, 60
			// seconds after startCountdown, when the flag clears.
			countdownSeconds -= 1;
			if (countdownSeconds > 0)
				timerHandler.postDelayed(this, 1000);
			if (countdownSeconds <= 0) {
				countdownActive = false;
			}
		}
	};

    /**
     * Receives the code check started in onPhoneCodeFocusChanged. Only a success with result 1,
     * the default, shows a confirmation toast, and no field records the outcome, so submit does
     * not depend on it.
     */
    Handler phoneCodeCheckHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String sendData = b.getString("senddata");
            Boolean sendResult = b.getBoolean("sendresult");
            if (sendResult == false) {
        		int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
        		new AlertDialog.Builder(RoleInfoActivity.this)
			       .setMessage(sendData)
			       .setPositiveButton(szTitle, null)
			       .show();
			}
            else
            {
            	int result = b.getInt("result", 1);
            	if ( result == 1 )
            	{
                	int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_065");
                	String toastStr = getApplication().getString(strId);
            		GameValue.showToast(RoleInfoActivity.this, toastStr);
            	}
            }
        }
    };

	/**
	 * Receives the profile update reply. Success shows the same done message as the
	 * nothing-to-change path in submit, calls GameValue.onRoleInfoDone and closes the activity.
	 * Failure keeps the form open for another try.
	 */
	Handler submitHandler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
    		// progressDialog was assigned in the confirm-button handler just before the profile update.
    		progressDialog.dismiss();
            Bundle b = msg.getData();
            String sendData = b.getString("senddata");
            Boolean sendResult = b.getBoolean("sendresult");
            if (sendResult == false) {
    			int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
    			new AlertDialog.Builder(RoleInfoActivity.this)
    			       .setMessage(sendData)
    			       .setPositiveButton(szTitle, null)
    			       .show();
    		} else {
    			int strId = ResourceHelper.getResourceId(RoleInfoActivity.this, "string", "String_040");
            	String toastStr = getString(strId);
        		GameValue.showToast(RoleInfoActivity.this, toastStr);
        		
        		GameValue.onRoleInfoDone();
        		finish();
    		}
        }	
    };
     
	/**
	 * restoreSavedInfo reads the spinners and countryCodes that initViews creates, so it must run
	 * after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(ResourceHelper.getResourceId(getApplication(),"layout", "activity_role_info"));
		initViews();
		restoreSavedInfo();
		WindowLayoutHelper.setFullScreenLayout(this);
	}
	
	/**
	 * Looks up each widget by resource name through ResourceHelper, wires the listeners, and sets
	 * the locale-dependent defaults before filling the spinners.
	 */
	private void initViews(){		
		
		phoneTaken = false;
		countdownActive = false;
		
		uncheckedImageRes = ResourceHelper.getResourceId(getApplication(), "drawable",
        		"select_none_whitebg");
		checkedImageRes = ResourceHelper.getResourceId(getApplication(), "drawable",
        		"select_whitebg");
		agreed = true;
		agreeCheckBox = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "cbx_roleInfo"));
		agreeCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed) {
					agreed = false;
					agreeCheckBox.setImageResource(uncheckedImageRes);
				}
				else {
					agreed = true;
					agreeCheckBox.setImageResource(checkedImageRes);
				}				
			}
		});
		// When a country is known and the device locale is KR, the terms box starts unticked, and
		// submit refuses until the user taps it; otherwise it starts ticked.
		if (GameValue.getCountry() != null && Locale.getDefault().getCountry().trim().equals("KR")) {
			agreed = false;
			agreeCheckBox.setImageResource(uncheckedImageRes);
		} else {
			agreed = true;
			agreeCheckBox.setImageResource(checkedImageRes);
		}	
		
		// This button closes the activity without sending anything.
		ImageButton cancelBtn = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "roleInfo_btn"));
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		nameEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id",  "eText_RoleInfo_001"));
		
		phoneEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_RoleInfo_006"));
		// Validation and the availability check run when the phone field loses focus, not on each
		// keystroke.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onPhoneFocusChanged(v, hasFocus);
			}
		});
		phoneCodeEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_RoleInfo_010"));
		phoneCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onPhoneCodeFocusChanged(v, hasFocus);
			}
		});
		
		emailEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "eText_RoleInfo_008"));
		addressEdit = (EditText)findViewById(ResourceHelper.getResourceId(getApplication(), "id" ,"eText_RoleInfo_007"));
		maleButton = (RadioButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id" , "rBtn_roleinfo_001"));
		femaleButton = (RadioButton)findViewById(ResourceHelper.getResourceId(getApplication(),"id", "rBtn_roleinfo_002"));
		genderGroup = (RadioGroup)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "rGroup_roleinfo_001"));
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onGenderChanged(checkedId);				
			}			
		});
		
		ImageButton btn = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_rloeinfo_009"));
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				submit(v);
			}			
		});
				
		sendCodeButton = (ImageButton)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_rloeinfo_011"));
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPhoneCode(v);
			}
		});
		
		phoneCodeLayout = (RelativeLayout)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_roleinfo_phonecode"));
		
		// Unless the locale country is TW, HK or MO, the code row is hidden and disabled; with a
		// null GameValue.getCountry() it stays visible. A disabled phoneCodeEdit also drops the
		// code from the request body and skips the phone and code checks in submit.
		if (GameValue.getCountry() != null && !Locale.getDefault().getCountry().trim().equals("TW") && !Locale.getDefault().getCountry().trim().equals("HK")
				&& !Locale.getDefault().getCountry().trim().equals("MO")) {
			phoneCodeLayout.setVisibility(View.INVISIBLE);
			phoneCodeEdit.setEnabled(false);
		} 
		
		phoneCodeLabel = (TextView)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Text_rloeinfo_011"));
		
		TextView textView = (TextView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "textView2"));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPrivacyPolicy(v);

			}
		});
		
		// These come last because they fill the spinners that the restore step selects and locks.
		initDateSpinners();
		initCountrySpinner();
	}
	

	/**
	 * Each spinner list starts with a placeholder at position 0, so position 0 means not chosen
	 * and later positions are the month and day numbers themselves. The year list runs from
	 * currentYear down to 1911, giving currentYear - 1911 + 2 entries with the placeholder.
	 */
	private void initDateSpinners() {
		
		yearSpinner = (Spinner) findViewById(ResourceHelper.getResourceId(getApplication(), "id",
				"spinner_roleinfo_002"));
    	Time now = new Time();
    	now.setToNow();
    	currentYear = now.year;
    	int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_127");
    	String str = getString(strId);    	
    	yearItems.add(str);
    	strId = ResourceHelper.getResourceId(getApplication(), "string", "String_128");
    	str = getString(strId);    	
    	for(int i=currentYear; i>=1911; i--){
    		String s = Integer.toString(i) + " " + str;
    		yearItems.add(s);
    	}
        int resourceId = ResourceHelper.getResourceId(this.getApplication(), "layout", "simplespinner");            
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this, resourceId, yearItems);
        resourceId = ResourceHelper.getResourceId(this.getApplication(), "layout", "simplespinner_drop");
        arrAdapter.setDropDownViewResource(resourceId);
        yearSpinner.setAdapter(arrAdapter);
        yearSpinner.setSelection(0);
        // Choosing a year rebuilds the day list and resets the day to its placeholder.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				updateDaysForYear(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}        	
        });
        
		monthSpinner = (Spinner) findViewById(ResourceHelper.getResourceId(getApplication(), "id",
				"spinner_roleinfo_003"));
    	strId = ResourceHelper.getResourceId(getApplication(), "string", "String_129");
    	str = getString(strId); 
        resourceId = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner");
    	// The adapter is built on monthItems before the items are added; the spinner shows the
    	// list the adapter was given, so the items still appear.
    	ArrayAdapter<String> arrAdapter2 = new ArrayAdapter<String>(this, resourceId, monthItems);
    	monthItems.add(str);
    	for(int i=1; i<=12; i++){
    		String s = Integer.toString(i) + " " + str;
    		monthItems.add(s);
    	}
    	arrAdapter2.setDropDownViewResource(ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop"));
        monthSpinner.setAdapter(arrAdapter2);
        monthSpinner.setSelection(0);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				updateDaysForMonth(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}        	
        });
                
        daySpinner = (Spinner) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "spinner_roleinfo_004"));
        strId = ResourceHelper.getResourceId(getApplication(), "string", "String_130");
    	str = getString(strId); 
        resourceId = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner");
    	// dayItems stays bound to this adapter, so the update methods can clear and refill it and
    	// then call notifyDataSetChanged.
    	ArrayAdapter<String> arrAdapter3 = new ArrayAdapter<String>(this, resourceId, dayItems);
    	dayItems.add(str);
    	for(int i=1; i<=31; i++){
    		String s = Integer.toString(i) + " " + str;
    		dayItems.add(s);
    	}
    	arrAdapter3.setDropDownViewResource(ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop"));
        daySpinner.setAdapter(arrAdapter3);
        daySpinner.setSelection(0);		
	}
	
	/**
	 * Gender is read from femaleButton in buildRequestBody, so this callback keeps no state.
	 */
	private void onGenderChanged(int checkId) {
	}
	
	/**
	 * Rebuilds dayItems for the chosen year and the current month. Here month is the spinner
	 * position + 1, so case 3 is February (position 2), and cases 5, 7, 10 and 12 are April, June,
	 * September and November, each capped at 30. For example, month position 2 with a year
	 * divisible by 4 gives 29 days plus the placeholder, 30 items in all.
	 */
	private void updateDaysForYear(int pos) {
    	int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_130");
    	String str = getString(strId); 
		// Position 0 is the placeholder, so this is the calendar month plus one
		int month = monthSpinner.getSelectedItemPosition() + 1;
		// Position 1 gives currentYear; position 0, the placeholder, gives currentYear + 1.
		int year = currentYear - pos + 1;
    	int maxDays = 31;
		dayItems.clear();
		switch (month) {
		case 5:
		case 7:
		case 10:
		case 12:
			maxDays = 30;
			break;
		case 3:
			// Leap years are decided by divisibility by 4 alone. Case 3 falls through to default,
			// which only breaks.
			if (year % 4 == 0)
				maxDays = 29;
			else 
				maxDays = 28;
		default:
			break;
		}
    	dayItems.add(str);
    	for(int i=1; i<=maxDays; i++){
    		String s = Integer.toString(i) + " " + str;
    		dayItems.add(s);
    	}
		((ArrayAdapter<?>) daySpinner.getAdapter()).notifyDataSetChanged();
		// The day resets to the placeholder after every rebuild, so the user picks the day again.
		daySpinner.setSelection(0);
	}
	
	/**
	 * Same computation as updateDaysForYear, with the month from the new position and the year
	 * read from yearSpinner. The month placeholder gives month 1 and the full 31 days.
	 */
	private void updateDaysForMonth(int pos) {
    	int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_130");
    	String str = getString(strId); 
		// Position 0 is the placeholder, so this is the calendar month plus one
		int month = pos + 1;
		int year = currentYear - yearSpinner.getSelectedItemPosition() + 1;
    	int maxDays = 31;
		dayItems.clear();
		switch (month) {
		case 5:
		case 7:
		case 10:
		case 12:
			maxDays = 30;
			break;
		case 3:
			if (year % 4 == 0)
				maxDays = 29;
			else 
				maxDays = 28;
		default:
			break;
		}
    	dayItems.add(str);
    	for(int i=1; i<=maxDays; i++){
    		String s = Integer.toString(i) + " " + str;
    		dayItems.add(s);
    	}
		((ArrayAdapter<?>) daySpinner.getAdapter()).notifyDataSetChanged();
		daySpinner.setSelection(0);
	}
	
	/**
	 * countryCodes and the display labels come from two parallel array resources, so entry i of
	 * one must match entry i of the other. When a country is known, the locale preselects position
	 * 0, 1 or 2 for TW, HK or MO.
	 */
	private void initCountrySpinner() {
		countrySpinner = (Spinner)findViewById(ResourceHelper.getResourceId(getApplication(), "id", "spinner_roleinfo_005"));
		int resourceId = ResourceHelper.getResourceId(getApplication(), "array", "phonecountry");
		countryCodes = getResources().getStringArray(resourceId);
		resourceId = ResourceHelper.getResourceId(getApplication(), "array", "phonecountryStr");
		String[] countryStrings;
		countryStrings = getResources().getStringArray(resourceId);
		resourceId = ResourceHelper.getResourceId(getApplication(),"layout", "simplespinner");
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(getApplication(), resourceId, countryStrings);
		resourceId = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop");
		arrAdapter.setDropDownViewResource(resourceId); 
		countrySpinner.setAdapter(arrAdapter);
		
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
				onCountrySelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		if (GameValue.getCountry() != null && Locale.getDefault().getCountry().trim().equals("TW")) {
			countrySpinner.setSelection(0);
		}
		else if (GameValue.getCountry() != null && Locale.getDefault().getCountry().trim().equals("HK")) {
			countrySpinner.setSelection(1);
		}
		else if (GameValue.getCountry() != null && Locale.getDefault().getCountry().trim().equals("MO")) {
			countrySpinner.setSelection(2);
		}
	}
	
	/**
	 * Acts only while no phone number is stored. The first three positions, the ones the locale
	 * preselection uses, show and enable the code row; any later position hides and disables it,
	 * which also drops the code from submit's checks and the request body.
	 */
	private void onCountrySelected(int pos) {
		int posi = countrySpinner.getSelectedItemPosition();
		if (GameValue.getUserInfo().getMobilePhone().equals("")) {
			if (posi < 3) {
				phoneCodeLayout.setVisibility(View.VISIBLE);
				phoneCodeEdit.setEnabled(true);
			}	
			else {
				phoneCodeLayout.setVisibility(View.INVISIBLE);
				phoneCodeEdit.setEnabled(false);
			}
		}	
	}

	
	/**
	 * For each stored value that is not the empty string, it fills the widget and disables it, so
	 * buildRequestBody leaves that field out. Each getter must return non-null, since equals is
	 * called on its result. Birth values go through Integer.parseInt, which throws
	 * NumberFormatException on non-numeric text, and a value of 0 or less leaves the spinner
	 * editable.
	 */
	private void restoreSavedInfo() {
		String s = GameValue.getUserInfo().getRealName();
		if (!s.equals("")) {
			nameEdit.setText(s);
			nameEdit.setEnabled(false);
		}
		
		s = GameValue.getUserInfo().getGender();
		if (!s.equals("")) {
			// Stored "1" checks male; any other non-empty value checks female.
			if (s.equals("1")) {
				genderGroup.check(maleButton.getId());
			} else {
				genderGroup.check(femaleButton.getId());
			}
			genderGroup.setEnabled(false);
			maleButton.setEnabled(false);
			femaleButton.setEnabled(false);
		}
		
		s = GameValue.getUserInfo().getMobilePhone();
		if (!s.equals("")) {
			phoneEdit.setText(s);
			phoneEdit.setEnabled(false);	
			phoneCodeLayout.setVisibility(View.INVISIBLE);
			phoneCodeEdit.setEnabled(false);
		}
		
		s = GameValue.getUserInfo().getCountryCode();
		if (!s.equals("")) {
			// The loop has no break, so the last matching code wins. If none matches, the spinner
			// keeps its current entry but is still locked.
			for (int i=0;i<countryCodes.length;i++) {
				if (s.equals(countryCodes[i])) {
					countrySpinner.setSelection(i);
				}
			}
			// A stored country code also hides the whole verification row, since no new code will
			// be sent.
			countrySpinner.setEnabled(false);
			phoneCodeEdit.setEnabled(false);
			phoneCodeEdit.setVisibility(View.INVISIBLE);
			phoneCodeLayout.setVisibility(View.INVISIBLE);
			sendCodeButton.setVisibility(View.INVISIBLE);
			phoneCodeLabel.setVisibility(View.INVISIBLE);
		}
		
		s = GameValue.getUserInfo().getEmail();
		if (!s.equals("")) {
			emailEdit.setText(s);
			emailEdit.setEnabled(false);
		}
		
		s = GameValue.getUserInfo().getAddress();
		if (!s.equals("")) {
			addressEdit.setText(s);
			addressEdit.setEnabled(false);
		}
		
		if (!GameValue.getUserInfo().getBirthYear().equals("")) {
			int v = Integer.parseInt(GameValue.getUserInfo().getBirthYear());
			if (v > 0) {
				// The listener is removed before selecting, so the selection callback does not
				// rebuild dayItems and reset the day. The position inverts the year formula: a
				// stored year of currentYear - 2 selects position 3.
				yearSpinner.setOnItemSelectedListener(null);
				yearSpinner.setSelection(currentYear - v + 1);
				yearSpinner.setEnabled(false);	
			}
		}
		
		if (!GameValue.getUserInfo().getBirthMonth().equals("")) {
			int v = Integer.parseInt(GameValue.getUserInfo().getBirthMonth());
			if (v > 0) {
				monthSpinner.setOnItemSelectedListener(null);
				// Stored month v selects position v, because position 0 is the placeholder.
				monthSpinner.setSelection(v);
				monthSpinner.setEnabled(false);	
			}
		}
		
		if (!GameValue.getUserInfo().getBirthDay().equals("")) {
			int v = Integer.parseInt(GameValue.getUserInfo().getBirthDay());
			if (v > 0) {
				// Stored day v selects position v for the same reason.
				daySpinner.setSelection(v);
				daySpinner.setEnabled(false);	
			}
		}		
	}
	
	 /**
	  * The action-bar home item closes the activity like the cancel button; other items get the
	  * default handling.
	  */
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {	
             boolean result = true;
             
             switch (item.getItemId()) 
             {
                     case android.R.id.home:
                             finish();
                             break;
                     default:
                             result = super.onOptionsItemSelected(item);
             }

             return result;
     }
	 
	/**
	 * On losing focus, an invalid number only shows a toast. A valid one clears phoneTaken and
	 * asks the server whether the number under the selected country's ISO code is in use; the
	 * reply arrives on phoneNumberCheckHandler.
	 */
	private void onPhoneFocusChanged(View v, boolean hasFocus) {
		if ( !hasFocus )
		{
			String phone = ((EditText)v).getText().toString();
			if (!InputValidator.isValidPasswordOfKind(4, phone)) {
				int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_101");
	        	String toastStr = getString(strId);        	
				GameValue.showToast(this, toastStr);
			} else {
				// The taken state is cleared before re-checking, because the number may have
				// changed since the last check.
				phoneTaken = false;
				// countryCodes is indexed by spinner position, so the order of the two arrays must
				// agree.
				int posi = countrySpinner.getSelectedItemPosition();
				String iso = countryCodes[posi];
				AccountCheckRequest req = new AccountCheckRequest(this);
	            req.checkWithCountry(2,iso,phone, phoneNumberCheckHandler);
        	}	
		}
	}
	 
	/**
	 * On losing focus, a code that fails InputValidator.isFourDigits only shows a toast; otherwise
	 * the code is checked against the current phone and country. The phone is read at this moment,
	 * so a later edit to the number is not checked again until the code field loses focus again.
	 */
	private void onPhoneCodeFocusChanged(View v, boolean hasFocus) {
		if ( !hasFocus )
		{
			String code = ((EditText)v).getText().toString();
			if (!InputValidator.isFourDigits(code)) {
				int strId = ResourceHelper.getResourceId(getApplication(), "string", "String_061");
	        	String toastStr = getString(strId);        	
				GameValue.showToast(this, toastStr);
			} else {
				String phone = phoneEdit.getText().toString();
				int posi = countrySpinner.getSelectedItemPosition();
				String iso = countryCodes[posi];
				VerifyCodeRequest req = new VerifyCodeRequest(this);
	            req.verify(iso,phone,code, phoneCodeCheckHandler);
        	}	
		}
	}

	/**
	 * Opens WebActivity on the privacy page with GameValue's language and country as query values
	 * and request code 5. The title extra is the string resource id, not the text.
	 */
	private void openPrivacyPolicy(View v) {
    	int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_033");
    	Intent intent  = new Intent(this,WebActivity.class);
        intent.putExtra("kind", 0);
        String loc = GameValue.getLanguage();
        String country = GameValue.getCountry();
        String url = "http://www.game-portal.example/privacy-mobile.html" +
        		"?lang=" + loc + "&country=" + country;
        intent.putExtra("url", url);
        intent.putExtra("title", szTitle);
        this.startActivityForResult(intent, 5);
	}
	
	/**
	 * Checks run in order: a running countdown refuses with String_064, a taken number with
	 * String_104, and an empty number with String_110. Only after all three pass does it show the
	 * progress dialog and request a code, whose reply goes to sendCodeHandler.
	 */
	private void sendPhoneCode(View v) {
		if (! countdownActive) {
			String phone = phoneEdit.getText().toString();
			int posi = countrySpinner.getSelectedItemPosition();
			String iso = countryCodes[posi];
			if (phoneTaken) {
				GameValue.showToast(this, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_104")));
			} else if( !phone.equals("")){
				progressDialog = ProgressDialog.show(this, "", "Loading", false);				
				CodeRequest req = new CodeRequest(this);
				req.send(2,iso, phone, sendCodeHandler);
			} else {
				GameValue.showToast(this, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_110")));
			}
		} else {
			GameValue.showToast(this, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_064")));
		}
	}
	
	// Escapes backslashes and quotes so typed text stays inside its JSON string
	private static String escapeJson(String value) {
		// Backslashes are doubled before quotes are escaped, or the backslash added for each quote
		// would be doubled too. For example, a"b becomes a\"b; the reverse order would give a\\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
		
	// Builds the profile fields fragment from the editable inputs; empty when none is editable
	private String buildRequestBody() {
		// Each field is read only when its widget is enabled, so fields locked by restoreSavedInfo
		// are sent as empty strings, and modify stays false only when every widget is disabled.
		String rb = "";
		
		Boolean modify = false;
		String year = "";
		String month = "";
		String day = "";
		String countrycode = "";
		String realname = "";
		String mobilephone = "";
		String phonecheckcode = "";
		String email = "";
		String address = "";
		String gender = "";
		
		if (yearSpinner.isEnabled()) {
			modify = true;
			// Inverts the spinner mapping: position 1 gives currentYear, and position 3 gives
			// currentYear - 2.
			year = Integer.toString(currentYear - yearSpinner.getSelectedItemPosition() + 1);
		}
		
		if (monthSpinner.isEnabled()) {
			modify = true;
			// Month and day positions are the numbers themselves, since position 0 is the
			// placeholder.
			month = Integer.toString(monthSpinner.getSelectedItemPosition());
		}
		
		if (daySpinner.isEnabled()) {
			modify = true;
			day = Integer.toString(daySpinner.getSelectedItemPosition());
		}
		
		if (countrySpinner.isEnabled()) {
			modify = true;
			int posi = countrySpinner.getSelectedItemPosition();
			countrycode = countryCodes[posi];
		}
		
		if (nameEdit.isEnabled()) {
			modify = true;
			realname = escapeJson(nameEdit.getText().toString());	
		}
		
		if (phoneEdit.isEnabled()) {
			modify = true;
			mobilephone = escapeJson(phoneEdit.getText().toString());
		}
		
		if (phoneCodeEdit.isEnabled()) {
			modify = true;
			phonecheckcode = escapeJson(phoneCodeEdit.getText().toString());
		}
		
		if (emailEdit.isEnabled()) {
			modify = true;
			// Email goes through FieldEncoder.encode instead of escapeJson.
			email = FieldEncoder.encode(emailEdit.getText().toString(), "");
		}
		
		if (addressEdit.isEnabled()) {
			modify = true;
			address = escapeJson(addressEdit.getText().toString());
		}
		
		if (genderGroup.isEnabled()) {
			modify = true;
			// Any state other than female checked, including neither button checked, sends "1".
			gender = "1";
			if (femaleButton.isChecked()) {
				gender = "2";
			}
		}
		
		if (modify) {
			// The fragment starts with a quote that closes some preceding value and ends inside
			// the address string with no closing quote, so it is not JSON on its own.
			// emailcheckcode is always sent empty.
			rb = "\",\"realname\":\"" + realname + "\",\"gender\":\"" + gender + 
			"\",\"birthdayyear\":\"" + year + "\",\"birthdaymonth\":\"" + month + "\",\"birthdayday\":\"" + day + 
			"\",\"countrycode\":\"" + countrycode + "\",\"mobilephone\":\"" + mobilephone + 
			"\",\"phonecheckcode\":\"" + phonecheckcode + "\",\"email\":\"" + email + 
			"\",\"emailcheckcode\":\"" + "" + "\",\"address\":\"" + address; 
		}
		
		return rb;
	}
	
	/**
	 * Checks run in order and stop at the first failure: the terms box, then an enabled but empty
	 * name, then an enabled birth year with any of the three birth spinners on its placeholder,
	 * and, while the code row is enabled, an empty phone and then an empty code. With nothing
	 * editable, the body is empty and the flow ends as after a successful update, without any
	 * request. Otherwise the body is sent only after the confirmation dialog's OK button.
	 */
	private void submit(View v) {
		if (agreed) {
			if (nameEdit.isEnabled() && nameEdit.getText().toString().equals("")) {
				String toastStr = getString(ResourceHelper.getResourceId(this, "string", "String_041"));
				GameValue.showToast(this, toastStr);
			}
			else if (yearSpinner.isEnabled() && (yearSpinner.getSelectedItemPosition() == 0 || monthSpinner.getSelectedItemPosition() == 0
					 || daySpinner.getSelectedItemPosition() == 0)) {
				String toastStr = getString(ResourceHelper.getResourceId(this, "string", "String_141"));
				GameValue.showToast(this, toastStr);
			}
			else if (phoneCodeEdit.isEnabled()) {
				if( phoneEdit.getText().toString().equals("")) {
					String toastStr = getString(ResourceHelper.getResourceId(this, "string", "String_110"));
					GameValue.showToast(this, toastStr);
				} else if( phoneCodeEdit.getText().toString().equals("")){
					String toastStr = getString(ResourceHelper.getResourceId(this, "string", "String_042"));
					GameValue.showToast(this, toastStr);	
				} else {
					String postData = buildRequestBody();
					if ( !postData.equals("") )
			         {
						// Kept in a field so the dialog's click listener sends the body built when
						// submit was tapped.
						pendingPostData = postData;
						int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_053");
						int szOK = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
						int szCancel = ResourceHelper.getResourceId(getApplication(), "string", "String_045");
						AlertDialog.Builder  alertBuilder  = new AlertDialog.Builder(this);
						alertBuilder
							.setTitle("")
							.setMessage(szTitle)
							.setNegativeButton(szCancel,null)
							.setPositiveButton(szOK, new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
							    	// Assigned here and dismissed by submitHandler when the reply
							    	// arrives.
							    	progressDialog = ProgressDialog.show(RoleInfoActivity.this,"", "Loading",false );
							        ProfileUpdateRequest req = new ProfileUpdateRequest(RoleInfoActivity.this);
							        req.update(pendingPostData, submitHandler);
								}
							});
						alertBuilder.show();
					}
					else
					{
						String toastStr = getString(ResourceHelper.getResourceId(this, "string", "String_040"));
						GameValue.showToast(this, toastStr);
						GameValue.onRoleInfoDone();
						finish();
					}
				}
			} else {
				// With the code row disabled, phone and code are not required; this branch repeats
				// the confirmation flow above.
				String postData = buildRequestBody();
				if ( !postData.equals("") )
				{
					pendingPostData = postData;
					int szTitle = ResourceHelper.getResourceId(getApplication(), "string", "String_053");
					int szOK = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
					int szCancel = ResourceHelper.getResourceId(getApplication(), "string", "String_045");
					AlertDialog.Builder  alertBuilder  = new AlertDialog.Builder(this);
					alertBuilder
						.setTitle("")
						.setMessage(szTitle)
						.setNegativeButton(szCancel,null)
						.setPositiveButton(szOK, new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
						    	progressDialog = ProgressDialog.show(RoleInfoActivity.this,"", "Loading",false );
						        ProfileUpdateRequest req = new ProfileUpdateRequest(RoleInfoActivity.this);
						        req.update(pendingPostData, submitHandler);
							}
						});
					alertBuilder.show();
				}
				else
				{
					String toastStr = getString(ResourceHelper.getResourceId(this, "string", "String_040"));
					GameValue.showToast(this, toastStr);
					GameValue.onRoleInfoDone();
					finish();
				}	
			}
		} else {
			String toastStr = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_139"));
			GameValue.showToast(this, toastStr);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so countdownRunnable does not keep rescheduling itself after
		// the activity is gone.
		timerHandler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}

	/**
	 * The first decrement comes one second after the call, so the lockout set by sendCodeHandler
	 * lasts 60 ticks.
	 */
	private void startCountdown() {
		countdownSeconds = 60;
		timerHandler.postDelayed(countdownRunnable, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling super, so Activity's default onKeyDown
        // handling for it is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
