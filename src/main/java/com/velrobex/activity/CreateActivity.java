/*
 * Runs the sign-up screen, with two forms: one for an account name and one for a phone number. The
 * account form checks its fields as they lose focus and then submits a SignUp request. The phone
 * form has more steps. Leaving the number field checks whether the number is free. The user can
 * then request a code, with a 60 second resend cooldown, and verify it. After that, the password
 * panel replaces the number and code panel, and the phone sign-up is sent. Each request reports
 * back through its own Handler as a Message carrying a Bundle. Shared boolean flags link those
 * replies to the click handlers that read them. On a successful sign-up, the credentials go back
 * to the caller through setResult.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrobex.account.CodeRequest;
import com.velrobex.account.AccountCheckRequest;
import com.velrobex.account.SignUp;
import com.velrobex.account.VerifyCodeRequest;
import com.velrobex.common.GameValue;
import com.velrobex.common.InputValidator;
import com.velrobex.function.ResourceHelper;
import com.velrobex.function.WindowLayoutHelper;

import java.util.Locale;

public class CreateActivity extends Activity {
	protected Spinner phoneTitleSpinner;
	protected String[] phoneTitles;
	protected EditText passwordInput;
	protected EditText accountInput;
	protected EditText confirmPasswordInput;
	protected EditText phoneInput;
	protected EditText codeInput;
	protected EditText phonePasswordInput;
	protected EditText phoneConfirmPasswordInput;
	/**
	 * Both agreement checkboxes flip this one flag, so a tap on either one changes what
	 * onConfirmClicked and both submit methods see.
	 */
	protected boolean agreementChecked;
	protected ProgressDialog progressDialog;
	/**
	 * The value 2 means phone mode and 4 is set by the account tab; it starts as the intent's
	 * "type" extra. onConfirmClicked sends every value other than 2 down the account path,
	 * including the default 0.
	 */
	protected int loginType;

	private int uncheckedIconRes;
	private int checkedIconRes;
	private int iconHidden = 0;
	private int iconShown = 0;

	private ImageButton nextButton;
	private ImageView accountStatusIcon;
	private ImageView passwordStatusIcon;
	private ImageView codeStatusIcon;
	private ImageView confirmStatusIcon;
	private RelativeLayout phoneFormLayout;
	private RelativeLayout phonePasswordLayout;
	private RelativeLayout phoneAgreementLayout;
	private RelativeLayout nextButtonLayout;
	private RelativeLayout phoneSubmitLayout;

	/**
	 * When true, onNextClicked goes straight to showPasswordStep; when false, it sends a verify
	 * request instead. It is set by verifyCodeHandler and by Enter in codeInput, and cleared when
	 * showPasswordStep finds the code not accepted.
	 */
	private boolean stepTwoShown;
	/**
	 * Written only by verifyCodeHandler; read by showPasswordStep to decide whether the password
	 * panel may open.
	 */
	private boolean codeAccepted;
	/**
	 * Set by an account check reply in phone mode and cleared before each new phone check; while
	 * it is true, sending a code and moving to the password step are both refused.
	 */
	private boolean phoneTaken;
	private boolean countingDown;
	/**
	 * Seconds left in the resend cooldown; only meaningful while countingDown is true.
	 */
	private int countdownSeconds;
	/**
	 * Created during field initialisation, so it posts countdownTask to the looper of the thread
	 * building the activity. The reply Handlers below are built the same way.
	 */
	private Handler uiHandler = new Handler();
	// Ticks once a second until the resend cooldown is over
	private final Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Trace: startCountdown sets 60 and the first run happens one second later, giving 59.
			// The sixtieth run reaches 0 and clears countingDown, so the cooldown lasts about 60
			// seconds.
			countdownSeconds--;
			if (countdownSeconds <= 0) {
				countingDown = false;
			} else {
				// Reposting itself is the only thing that keeps the countdown going; once the
				// count reaches 0 nothing is posted again.
				uiHandler.postDelayed(this, 1000L);
			}
		}
	};

	/**
	 * Reply to an AccountCheckRequest started from onAccountFocusChange.
	 */
	Handler accountCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The request puts its message text under "senddata" and a transport success flag
			// under "sendresult".
			String sendData = b.getString("senddata");
			// Bundle.getBoolean gives false for a missing key, so a reply without "sendresult" is
			// shown as an error dialog.
			Boolean sendResult = Boolean.valueOf(b.getBoolean("sendresult"));

			if (!sendResult.booleanValue()) {
				int id = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
				new AlertDialog.Builder(CreateActivity.this).setMessage(sendData).setPositiveButton(id, null).show();
				return;
			}

			// A missing "result" key defaults to 1 and takes the same branch as an explicit 1, the
			// branch that shows the toast.
			int code = b.getInt("result", 1);
			if (code == 1) {
				int rid = ResourceHelper.getResourceId(getApplication(), "string", "String_049");
				String msg4 = getApplication().getString(rid);
				GameValue.showToast(CreateActivity.this, msg4);

				// Only phone mode records the number as taken; once phoneTaken is true,
				// showPasswordStep and onSendCodeClicked stop with a toast.
				if (loginType == 2) {
					phoneTaken = true;
					accountStatusIcon.setImageResource(iconShown);
				} else {
					accountStatusIcon.setImageResource(iconShown);
				}
			} else {
				if (loginType == 2) {
					accountStatusIcon.setImageResource(iconHidden);
				} else {
					accountStatusIcon.setImageResource(iconHidden);
				}
			}
		}
	};

	Handler signUpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Assumes submitAccountRegister or submitPhoneRegister has just assigned
			// progressDialog before sending the request this Handler receives.
			progressDialog.dismiss();

			Bundle b = msg.getData();
			String sendData = b.getString("senddata");
			Boolean sendResult = b.getBoolean("sendresult");
			String account = b.getString("account");
			String password = b.getString("password");
			// The sign-up request echoes these values back in the reply, and they are passed on
			// unchanged to the calling activity.
			String phoneTitle = b.getString("phoneTitle");

			if (!sendResult.booleanValue()) {
				int id = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
				new AlertDialog.Builder(CreateActivity.this).setMessage(sendData).setPositiveButton(id, null).show();
			} else {
				// The caller reads these extras from its result; "logintype" tells it whether the
				// account or the phone path was used.
				Intent i = new Intent();
				i.putExtra("sendResult", sendData);
				i.putExtra("logintype", loginType);
				i.putExtra("phoneTitle", phoneTitle);
				i.putExtra("account", account);
				i.putExtra("password", password);
				setResult(RESULT_OK, i);
				finish();
			}
		}
	};

	Handler verifyCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String sendData = b.getString("senddata");
			Boolean sendResult = b.getBoolean("sendresult");

			if (!sendResult.booleanValue()) {
				int id = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
				new AlertDialog.Builder(CreateActivity.this).setMessage(sendData).setPositiveButton(id, null).show();
				return;
			}

			// As in accountCheckHandler, an absent "result" counts as 1, which here leaves
			// codeAccepted false.
			int code = b.getInt("result", 1);
			if (code == 1) {
				int rid = ResourceHelper.getResourceId(getApplication(), "string", "String_065");
				String msg4 = getApplication().getString(rid);
				GameValue.showToast(CreateActivity.this, msg4);
				codeStatusIcon.setImageResource(iconShown);
				// Rule used by showPasswordStep: the form advances only when codeAccepted is true,
				// so a result of 1 keeps the user on the first step and any other result moves on.
				codeAccepted = false;
			} else {
				codeStatusIcon.setImageResource(iconHidden);
				codeAccepted = true;
			}

			// The flag is set before calling onNextClicked so the call goes to
			// showPasswordStep; with it still false, onNextClicked would send another verify
			// request and this handler would run again for each response.
			if (!stepTwoShown) {
				stepTwoShown = true;
				onNextClicked(nextButton);
			}
		}
	};

	/**
	 * Reply to CodeRequest. A successful send starts a 60 second cooldown in which
	 * onSendCodeClicked refuses to send again.
	 */
	Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the non-cancellable dialog that onSendCodeClicked opened, on both success and
			// failure.
			progressDialog.dismiss();
			Bundle b = msg.getData();
			String sendData = b.getString("senddata");
			Boolean sendResult = b.getBoolean("sendresult");

			if (!sendResult.booleanValue()) {
				int errorRid = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
				new AlertDialog.Builder(CreateActivity.this).setMessage(sendData).setPositiveButton(errorRid, null).show();
			} else {
				int successRid = ResourceHelper.getResourceId(getApplication(), "string", "String_060");
				String successMsg = getString(successRid);
				GameValue.showToast(CreateActivity.this, successMsg);
				// countingDown must be true before the timer starts: countdownTask clears it after
				// the last tick, and onSendCodeClicked reads it.
				countingDown = true;
				startCountdown();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All resource ids are looked up by name at runtime through ResourceHelper, so each name
		// used in this class must exist in the app's resources.
		setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "activity_create"));

		// initViews finds the views and attaches listeners; initLoginType then reads the intent
		// and shows either the account form or the phone form.
		initViews();
		initLoginType();

		WindowLayoutHelper.setFullScreenLayout(this);
	}

	private void initViews() {
		// uncheckedIconRes is drawn while agreementChecked is false and checkedIconRes while it is
		// true; the toggles and the region setup below follow this pairing.
		uncheckedIconRes = ResourceHelper.getResourceId(getApplication(), "drawable", "select_none_whitebg");
		checkedIconRes = ResourceHelper.getResourceId(getApplication(), "drawable", "select_whitebg");

		// finish is called without setResult, so the caller receives the default cancelled result.
		ImageButton closeButton = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "create_btn"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Status icons beside the fields: account or number, password, confirmation, and code. The
		// validators and reply Handlers set their images.
		accountStatusIcon = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "iView_Create010"));
		passwordStatusIcon = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "iView_Create011"));
		confirmStatusIcon = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "iView_Create012"));
		codeStatusIcon = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "iView_Create013"));

		// The phone form's step one (number and code, plus Next) and step two (passwords,
		// agreement, submit) are separate layouts that showPasswordStep swaps.
		phoneFormLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create006"));
		phonePasswordLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create007"));
		phoneAgreementLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create003"));
		nextButtonLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create005"));
		phoneSubmitLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create008"));

		accountInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create001"));
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On blur, the account field sends an availability check.
				onAccountFocusChange(v, hasFocus);
			}
		});

		passwordInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create002"));
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChange(v, hasFocus);
			}
		});

		confirmPasswordInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create007"));
		// Enter on key-up runs the same check as losing focus, so the user gets feedback without
		// leaving the field. Returning false lets the EditText handle the key as well.
		confirmPasswordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					// Passing false as hasFocus sends onFieldFocusChange down its validation
					// branch.
					onFieldFocusChange(v, false);
				}
				return false;
			}
		});
		confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChange(v, hasFocus);
			}
		});

		phoneInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create003"));
		// The phone field shares the account field's blur handling, so leaving it with valid text
		// also sends a check.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onAccountFocusChange(v, hasFocus);
			}
		});

		codeInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create004"));
		// codeInput has only this Enter listener and no focus listener; otherwise its code is
		// checked through the Next button.
		codeInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					// Setting stepTwoShown first keeps verifyCodeHandler from moving on by
					// itself; Enter only checks the code, and the Next button then goes straight
					// to showPasswordStep.
					stepTwoShown = true;
					onCodeFocusChange(v, false);
				}
				return false;
			}
		});

		phonePasswordInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create005"));
		phonePasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChange(v, hasFocus);
			}
		});

		phoneConfirmPasswordInput = (EditText) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Edit_Create006"));
		phoneConfirmPasswordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					onFieldFocusChange(v, false);
				}
				return false;
			}
		});
		phoneConfirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChange(v, hasFocus);
			}
		});

		ImageButton submitButton = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_Create001"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClicked(v);
			}
		});

		ImageButton phoneSubmitButton = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_Create003"));
		phoneSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClicked(v);
			}
		});

		nextButton = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_Create002"));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked(v);
			}
		});

		// All four phone-flow flags start cleared, so the first Next tap verifies the code and the
		// first send-code tap is not blocked.
		stepTwoShown = false;
		codeAccepted = false;
		phoneTaken = false;
		countingDown = false;

		ImageButton sendCodeButton = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "Btn_Create010"));
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendCodeClicked(v);
			}
		});

		// This value is overwritten by the region check below before the screen is shown.
		agreementChecked = true;
		ImageButton accountCheckbox = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "cbx_create"));
		accountCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton cb = (ImageButton) v;
				// Each tap inverts the shared flag and draws the matching image on the tapped
				// button only.
				if (agreementChecked) {
					agreementChecked = false;
					cb.setImageResource(uncheckedIconRes);
				} else {
					agreementChecked = true;
					cb.setImageResource(checkedIconRes);
				}
			}
		});

		// In Korea the agreement starts unchecked
		String region = GameValue.getCountry();
		// region is tested only for null; the device locale's country code decides the starting
		// state. "KR" starts unchecked and any other country starts checked.
		if (region != null && Locale.getDefault().getCountry().trim().equals("KR")) {
			agreementChecked = false;
			accountCheckbox.setImageResource(uncheckedIconRes);
		} else {
			agreementChecked = true;
			accountCheckbox.setImageResource(checkedIconRes);
		}

		// Toggles the same agreementChecked as the account checkbox above.
		ImageButton mobileCheckbox = (ImageButton) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "cbx_create2"));
		mobileCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton cb = (ImageButton) v;
				if (agreementChecked) {
					agreementChecked = false;
					cb.setImageResource(uncheckedIconRes);
				} else {
					agreementChecked = true;
					cb.setImageResource(checkedIconRes);
				}
			}
		});
		// Repeats the region rule for this checkbox; both blocks write the same value to
		// agreementChecked.
		if (region != null && Locale.getDefault().getCountry().trim().equals("KR")) {
			agreementChecked = false;
			mobileCheckbox.setImageResource(uncheckedIconRes);
		} else {
			agreementChecked = true;
			mobileCheckbox.setImageResource(checkedIconRes);
		}

		// Both note links open the same web page through openNoteWeb.
		TextView emailNoteLink = (TextView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "textView2"));
		emailNoteLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNoteWeb(v);
			}
		});
		TextView phoneNoteLink = (TextView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "textView12"));
		phoneNoteLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNoteWeb(v);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled here and never reaches the superclass's key handling; the
		// close button and the home item are the ways out that call finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home item closes the screen with the default cancelled result.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void initLoginType() {
		Intent intent = getIntent();
		// Without a "type" extra this is 0, which shows the account form.
		loginType = intent.getIntExtra("type", 0);

		LinearLayout accountFormLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create001"));
		LinearLayout phoneFormSection = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create002"));

		ImageView accountTab = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_iButton001"));
		accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToAccountMode(v);
			}
		});

		ImageView phoneTab = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_iButton002"));
		phoneTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToPhoneMode(v);
			}
		});

		if (loginType == 2) {
			// The spinner setup is repeated in switchToPhoneMode. The phone-mode paths read
			// phoneTitleSpinner and phoneTitles, and only these two places set them.
			phoneTitleSpinner = (Spinner) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "spinner_Create"));
			int titleValuesId = ResourceHelper.getResourceId(getApplication(), "array", "phonetitle");
			// phoneTitles holds the values sent with requests, while phoneTitleLabels holds the
			// text shown. A spinner position indexes both arrays, so the two must match in length
			// and order.
			phoneTitles = getResources().getStringArray(titleValuesId);

			int titleLabelsId = ResourceHelper.getResourceId(getApplication(), "array", "phonetitleStr");
			String[] phoneTitleLabels = getResources().getStringArray(titleLabelsId);
			int spinnerItemLayout = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner");
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplication(), spinnerItemLayout, phoneTitleLabels);
			int dropdownLayout = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop");
			spinnerAdapter.setDropDownViewResource(dropdownLayout);
			phoneTitleSpinner.setAdapter(spinnerAdapter);
			// Position 0 becomes the default entry, so the first phonetitle value is used until
			// the user picks another.
			phoneTitleSpinner.setSelection(0);

			phoneFormSection.setVisibility(View.VISIBLE);
			accountFormLayout.setVisibility(View.INVISIBLE);
			// ImageView.setAlpha takes 0 to 255, so 100 dims the inactive tab and 255 shows the
			// active one at full strength.
			accountTab.setAlpha(100);
		} else {
			String region = GameValue.getCountry();
			if (region != null) {
				String country = Locale.getDefault().getCountry().trim();
				// With a non-null region and a locale country other than TW, HK or MO, the divider
				// and the mobile button section are removed from the layout. If the region is
				// null, both stay.
				if (!country.equals("TW") && !country.equals("HK") && !country.equals("MO")) {
					LinearLayout emailDividerSection = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_divider"));
					emailDividerSection.setVisibility(View.GONE);
					LinearLayout mobileButtonSection = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_btn_mobile"));
					mobileButtonSection.setVisibility(View.GONE);
				}
			}
			phoneFormSection.setVisibility(View.INVISIBLE);
			accountFormLayout.setVisibility(View.VISIBLE);
			phoneTab.setAlpha(100);
		}
	}

	private void switchToPhoneMode(View v) {
		LinearLayout accountFormLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create001"));
		LinearLayout phoneFormSection = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create002"));
		ImageView accountTab = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_iButton001"));
		ImageView phoneTab = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_iButton002"));

		// The adapter is rebuilt on every switch, so the selection resets to position 0 each time
		// the phone tab is tapped.
		phoneTitleSpinner = (Spinner) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "spinner_Create"));
		int titleValuesId = ResourceHelper.getResourceId(getApplication(), "array", "phonetitle");
		phoneTitles = getResources().getStringArray(titleValuesId);

		int titleLabelsId = ResourceHelper.getResourceId(getApplication(), "array", "phonetitleStr");
		String[] phoneTitleLabels = getResources().getStringArray(titleLabelsId);
		int spinnerItemLayout = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner");
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplication(), spinnerItemLayout, phoneTitleLabels);
		int dropdownLayout = ResourceHelper.getResourceId(getApplication(), "layout", "simplespinner_drop");
		spinnerAdapter.setDropDownViewResource(dropdownLayout);
		phoneTitleSpinner.setAdapter(spinnerAdapter);
		phoneTitleSpinner.setSelection(0);

		// From here on, onConfirmClicked and the account check reply follow the phone path.
		loginType = 2;
		phoneFormSection.setVisibility(View.VISIBLE);
		accountFormLayout.setVisibility(View.INVISIBLE);
		accountTab.setAlpha(100);
		phoneTab.setAlpha(255);
	}

	private void switchToAccountMode(View v) {
		LinearLayout accountFormLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create001"));
		LinearLayout phoneFormSection = (LinearLayout) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "layout_create002"));
		ImageView accountTab = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_iButton001"));
		ImageView phoneTab = (ImageView) findViewById(ResourceHelper.getResourceId(getApplication(), "id", "title_iButton002"));

		phoneFormSection.setVisibility(View.INVISIBLE);
		accountFormLayout.setVisibility(View.VISIBLE);
		// Switching back sets 4, which takes the account path, just as the default from the intent
		// does.
		loginType = 4;
		phoneTab.setAlpha(100);
		accountTab.setAlpha(255);
	}

	private void openNoteWeb(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		// The page is opened with kind 0 under request code 5.
		intent.putExtra("kind", 0);
		// The query string carries GameValue's language and country so the page can pick matching
		// content.
		String url = "http://www.notes-portal.example/note-mobile.html?lang=" + GameValue.getLanguage() + "&country=" + GameValue.getCountry();
		intent.putExtra("url", url);
		startActivityForResult(intent, 5);
	}

	/**
	 * Each time the field loses focus with valid text, a new account check goes out; in phone mode
	 * it also clears phoneTaken first. Gaining focus only hides the account status icon.
	 */
	private void onAccountFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText editText = (EditText) v;
			String text = editText.getText().toString();

			// Kind 4 is the rule applied both to account names and to phone numbers, since the
			// phone field shares this method.
			if (!InputValidator.isValidPasswordOfKind(4, text)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
				GameValue.showToast(this, msg);
			} else if (loginType == 2) {
				// Cleared before every phone check so that an earlier "taken" reply does not block
				// a newly typed number; the reply sets it again if needed.
				phoneTaken = false;
				int position = phoneTitleSpinner.getSelectedItemPosition();
				// loginType 2 is reached only through paths that set phoneTitleSpinner and
				// phoneTitles, so both are set here.
				String phoneTitle = phoneTitles[position];
				AccountCheckRequest req = new AccountCheckRequest(this);
				req.checkWithCountry(2, phoneTitle, text, accountCheckHandler);
			} else {
				AccountCheckRequest req = new AccountCheckRequest(this);
				req.check(4, text, accountCheckHandler);
			}
		} else {
			// Gaining focus hides the icon so a stale result is not shown while the user edits.
			accountStatusIcon.setImageResource(iconHidden);
		}
	}

	/**
	 * Checks the four-digit code typed in codeInput against the phone number in phoneInput.
	 */
	private void onCodeFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText editText = (EditText) v;
			String text = editText.getText().toString();

			if (!InputValidator.isFourDigits(text)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_061"));
				GameValue.showToast(this, msg);
			} else {
				// The number is always read from phoneInput, whichever view triggered the check.
				String account = phoneInput.getText().toString();
				int position = phoneTitleSpinner.getSelectedItemPosition();
				String phoneTitle = phoneTitles[position];
				VerifyCodeRequest verifyReq = new VerifyCodeRequest(this);
				// Exactly one verify request goes out per call; its reply in verifyCodeHandler
				// sets codeAccepted and may call onNextClicked.
				verifyReq.verify(phoneTitle, account, text, verifyCodeHandler);
			}
		} else {
			codeStatusIcon.setImageResource(iconHidden);
		}
	}

	private void validatePasswordFields() {
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		// An empty field just resets its icon with no toast, so moving through blank fields stays
		// quiet.
		if (!password.equals("")) {
			if (!InputValidator.isValidPassword(password)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102"));
				GameValue.showToast(this, msg);
				passwordStatusIcon.setImageResource(iconShown);
			} else {
				passwordStatusIcon.setImageResource(iconHidden);
			}
		} else {
			passwordStatusIcon.setImageResource(iconHidden);
		}

		if (!confirmPassword.equals("")) {
			// The confirmation must be an exact, case-sensitive match; for example, "Abc123"
			// against "abc123" shows the mismatch toast.
			if (!confirmPassword.equals(password)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_100"));
				GameValue.showToast(this, msg);
				confirmStatusIcon.setImageResource(iconShown);
			} else {
				confirmStatusIcon.setImageResource(iconHidden);
			}
		} else {
			confirmStatusIcon.setImageResource(iconHidden);
		}
	}

	/**
	 * Runs the password rules on phonePasswordInput and phoneConfirmPasswordInput. It uses the same two status
	 * icons as validatePasswordFields, so whichever ran last sets them.
	 */
	private void validatePhonePasswordFields() {
		String password = phonePasswordInput.getText().toString();
		String confirmPassword = phoneConfirmPasswordInput.getText().toString();

		if (!password.equals("")) {
			if (!InputValidator.isValidPassword(password)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102"));
				GameValue.showToast(this, msg);
				passwordStatusIcon.setImageResource(iconShown);
			} else {
				passwordStatusIcon.setImageResource(iconHidden);
			}
		} else {
			passwordStatusIcon.setImageResource(iconHidden);
		}

		if (!confirmPassword.equals("")) {
			if (!confirmPassword.equals(password)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_100"));
				GameValue.showToast(this, msg);
				confirmStatusIcon.setImageResource(iconShown);
			} else {
				confirmStatusIcon.setImageResource(iconHidden);
			}
		} else {
			confirmStatusIcon.setImageResource(iconHidden);
		}
	}

	private void onFieldFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// One handler serves four fields, so the view id chooses which pair to validate.
			if (v.getId() == passwordInput.getId() || v.getId() == confirmPasswordInput.getId()) {
				validatePasswordFields();
			} else if (v.getId() == phonePasswordInput.getId() || v.getId() == phoneConfirmPasswordInput.getId()) {
				validatePhonePasswordFields();
			}
		}
	}

	private void onNextClicked(View v) {
		// The second pass reaches this branch after verifyCodeHandler has set the flag.
		if (stepTwoShown) {
			showPasswordStep();
		} else {
			// Trace: the first tap sends a verify request. A reply with any result other than 1
			// sets codeAccepted and stepTwoShown, then calls back here, and showPasswordStep opens
			// the password panel.
			onCodeFocusChange(codeInput, false);
		}
	}

	/**
	 * The order of checks matters: a verified code stops here first; then phone and code format;
	 * then the panels switch only if the last verify reply set codeAccepted.
	 */
	private void showPasswordStep() {
		String phone = phoneInput.getText().toString();
		String code = codeInput.getText().toString();

		// A number already reported as taken stops the step before any format checks, so no toast
		// about the format appears.
		if (phoneTaken) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_104"));
			GameValue.showToast(this, msg);
			return;
		}

		if (!InputValidator.isValidPasswordOfKind(4, phone)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
			GameValue.showToast(this, msg);
		} else if (!InputValidator.isFourDigits(code)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_061"));
			GameValue.showToast(this, msg);
		} else if (codeAccepted) {
			// Hides the number, code and Next controls and shows the password, agreement and
			// submit controls. This panel swap is one-way; nothing here turns it back.
			phoneFormLayout.setVisibility(View.INVISIBLE);
			codeInput.setVisibility(View.INVISIBLE);
			nextButtonLayout.setVisibility(View.INVISIBLE);
			phonePasswordLayout.setVisibility(View.VISIBLE);
			phoneConfirmPasswordInput.setVisibility(View.VISIBLE);
			phoneAgreementLayout.setVisibility(View.VISIBLE);
			phoneSubmitLayout.setVisibility(View.VISIBLE);
			accountStatusIcon.setImageResource(iconHidden);
			// Icons from step one are cleared so they do not sit beside the password fields.
			passwordStatusIcon.setImageResource(iconHidden);
		} else {
			// Clearing the flag makes the next Next tap send a new verify request rather than
			// repeat this rejection.
			stepTwoShown = false;
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_066"));
			GameValue.showToast(this, msg);
		}
	}

	private void onSendCodeClicked(View v) {
		// While the countdown runs, taps only show the wait toast, so no new code request can go
		// out.
		if (!countingDown) {
			String phone = phoneInput.getText().toString();
			int position = phoneTitleSpinner.getSelectedItemPosition();
			String phoneTitle = phoneTitles[position];

			if (phoneTaken) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_104"));
				GameValue.showToast(this, msg);
			} else if (!InputValidator.isValidPasswordOfKind(4, phone)) {
				String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
				GameValue.showToast(this, msg);
			} else {
				// The dialog cannot be cancelled and stays until sendCodeHandler dismisses it, which
				// also blocks repeat taps while the request is pending.
				progressDialog = ProgressDialog.show(this, "", "Loading", false);
				CodeRequest codeReq = new CodeRequest(this);
				// Channel 2 is the phone type also used by the phone check and the phone sign-up.
				codeReq.send(2, phoneTitle, phone, sendCodeHandler);
			}
		} else {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_064"));
			GameValue.showToast(this, msg);
		}
	}

	private void onConfirmClicked(View v) {
		// The agreement is checked first; without it, neither sign-up path runs.
		if (!agreementChecked) {
			showAgreementDialog();
		} else if (loginType == 2) {
			// Phone sign-up is chosen only for loginType 2; every other value registers by account
			// name.
			submitPhoneRegister();
		} else {
			submitAccountRegister();
		}
	}

	private void showAgreementDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(getString(ResourceHelper.getResourceId(getApplication(), "string", "String_139")));
		int okString = ResourceHelper.getResourceId(getApplication(), "string", "String_044");
		// The listener is empty, so OK just closes the dialog and leaves the form as it was.
		dialogBuilder.setPositiveButton(getString(okString), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder.show();
	}

	protected void submitAccountRegister() {
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		if (!agreementChecked) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_139"));
			GameValue.showToast(this, msg);
		} else if (!InputValidator.isValidPasswordOfKind(4, account)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
			GameValue.showToast(this, msg);
		} else if (!InputValidator.isValidPassword(password)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102"));
			GameValue.showToast(this, msg);
		} else if (!password.equals(confirmPassword)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_100"));
			GameValue.showToast(this, msg);
		} else {
			// The dialog cannot be cancelled and stays until signUpHandler dismisses it, which
			// blocks repeat submits while the request is pending.
			progressDialog = ProgressDialog.show(this, "", "Loading", false);
			SignUp signupReq = new SignUp(this);
			// Type 4 marks an account-name sign-up; the reply arrives in signUpHandler.
			signupReq.signUp(4, account, password, signUpHandler);
		}
	}

	protected void submitPhoneRegister() {
		String phone = phoneInput.getText().toString();
		// The code is passed to the request as typed; the checks below cover only the number and
		// the passwords.
		String code = codeInput.getText().toString();
		String password = phonePasswordInput.getText().toString();
		String confirmPassword = phoneConfirmPasswordInput.getText().toString();
		int position = phoneTitleSpinner.getSelectedItemPosition();
		// The spinner position in effect at submit time picks the phone title sent with the
		// sign-up.
		String phoneTitle = phoneTitles[position];

		if (!agreementChecked) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_139"));
			GameValue.showToast(this, msg);
		} else if (!InputValidator.isValidPasswordOfKind(4, phone)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_101"));
			GameValue.showToast(this, msg);
		} else if (!InputValidator.isValidPassword(password)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_102"));
			GameValue.showToast(this, msg);
		} else if (!password.equals(confirmPassword)) {
			String msg = getString(ResourceHelper.getResourceId(getApplication(), "string", "String_100"));
			GameValue.showToast(this, msg);
		} else {
			progressDialog = ProgressDialog.show(this, "", "Loading", false);
			SignUp signupReq = new SignUp(this);
			// The code goes to the sign-up request along with the phone title, number and
			// password, under type 2.
			signupReq.signUpWithCode(2, phoneTitle, phone, password, code, signUpHandler);
		}
	}

	private void startCountdown() {
		// Sixty seconds with one-second ticks; the first decrement happens after the first full
		// second, not right away.
		countdownSeconds = 60;
		uiHandler.postDelayed(countdownTask, 1000L);
	}
}
