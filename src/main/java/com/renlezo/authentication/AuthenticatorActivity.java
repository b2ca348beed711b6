/*
 * Handles sign-in and sign-up for the app's Android account on a single form. toggleFormMode shows
 * or hides the registration fields and tags the submit button with "action-login" or
 * "action-register", and submit reads that tag to call login or register. Each of them sends a
 * TokenObjectRequest through the shared SpiceManager. On success TokenObjectListener passes the
 * entered email and password and the returned token object to afterLogin, which stores the account
 * and its user data, returns the account result and opens MainActivity. On failure the submit
 * button is re-enabled so the user can try again.
 */
package com.renlezo.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.App;
import com.renlezo.Formats;
import com.renlezo.R;
import com.renlezo.model.TokenObject;
import com.renlezo.network.requests.TokenObjectRequest;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.warehouse.Warehouse;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	/**
	 * Set in onCreate; afterLogin uses it for the token, sync and password calls.
	 */
	private AccountManager mAccountManager;
	/**
	 * The activity itself, used as the context for toasts.
	 */
	private Context mContext;

	/**
	 * Defaults to the current date. Until a date is chosen the picker opens on that day in the
	 * last year it offers at the latest.
	 */
	private Calendar mBirthdate = new GregorianCalendar();

	@InjectView(R.id.tv_register_instead)
	TextView viewRegisterInstead;
	@InjectView(R.id.ll_registration_container)
	LinearLayout viewRegistrationPartLinearLayout;

	@InjectView(R.id.et_email)
	TextView viewEmail;
	@InjectView(R.id.et_password)
	TextView viewPassword;
	@InjectView(R.id.et_handle)
	TextView viewHandle;
	@InjectView(R.id.et_fullname)
	TextView viewFullname;
	@InjectView(R.id.b_birthdate)
	TextView viewBirthdateButton;
	@InjectView(R.id.legalCheck)
	CheckBox viewLegalCheck;
	@InjectView(R.id.legalText)
	TextView viewLegalText;

	@InjectView(R.id.b_submit)
	Button viewSubmitButton;

	/**
	 * Extra keys the launching intent may set; of these, only ARG_IS_ADDING_NEW_ACCOUNT is read in
	 * this class.
	 */
	public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
	public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";

	// Account object keys
	public static final String KEY_ID = "ID";
	public static final String KEY_HANDLE = "HANDLE";
	public static final String KEY_FULLNAME = "FULLNAME";
	public static final String KEY_EMAIL = "EMAIL";
	public static final String KEY_BIRTHDATE = "BIRTHDATE";
	public static final String KEY_AVATAR_URL = "PROFILE_PIC_URL";
	/**
	 * The token is saved in the user data and is also set as the account's auth token when a new
	 * account is added.
	 */
	public static final String KEY_AUTH_TOKEN = "AUTH_TOKEN";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mContext = this;
		// The progress feature has to be requested before setContentView, or the window rejects
		// the request.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_authenticator);
		setProgressBarIndeterminate(true);

		// Injection follows setContentView so the views exist; toggleFormMode below relies on the
		// bound fields.
		ButterKnife.inject(this);

		mAccountManager = AccountManager.get(this);

		// Initialize action buttons, etc. Once, so that a later start keeps the chosen mode.
		toggleFormMode();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Ties the submit button's enabled state to the terms checkbox each time the box changes;
		// each start replaces the listener.
		viewLegalCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						viewSubmitButton.setEnabled(isChecked);
					}
				});

		// Lets links in the legal text respond to taps.
		viewLegalText.setMovementMethod(LinkMovementMethod.getInstance());

		// Reports a screen view to the app tracker on each start.
		Tracker t = ((App) getApplication())
				.getTracker(App.TrackerName.APP_TRACKER);
		t.setScreenName("Authenticator");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@OnClick(R.id.tv_register_instead)
	void toggleFormMode() {
		// If the registration part is hidden, the form switches to register mode with submit
		// enabled only when the terms are already checked; otherwise it switches to login mode
		// with submit enabled.
		if (viewRegistrationPartLinearLayout.getVisibility() == View.GONE) {
			viewRegisterInstead.setText(R.string.label_login_instead);
			// submit compares against this tag, so the strings here and there have to match.
			viewSubmitButton.setTag("action-register");
			viewSubmitButton.setText(R.string.action_title_register);
			viewSubmitButton.setEnabled(viewLegalCheck.isChecked());
			viewRegistrationPartLinearLayout.setVisibility(View.VISIBLE);
		} else {
			viewRegisterInstead.setText(R.string.label_register_instead);
			viewSubmitButton.setTag("action-login");
			viewSubmitButton.setText(R.string.action_title_login);
			viewSubmitButton.setEnabled(true);
			viewRegistrationPartLinearLayout.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.b_birthdate)
	void pickBirthDate(final View v) {
		// The month goes in as Calendar.MONTH and the chosen month goes straight back into
		// GregorianCalendar, so both use the same numbering.
		DatePickerDialog birthdatePicker = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog dialog, int year,
							int monthOfYear, int dayOfMonth) {
						// A picked date replaces mBirthdate, so reopening the picker starts from
						// it and register sends it.
						mBirthdate = new GregorianCalendar(year, monthOfYear,
								dayOfMonth);
						viewBirthdateButton.setText(Formats.localDateFormat
								.format(mBirthdate.getTime()));
					}
				}, Math.min(mBirthdate.get(Calendar.YEAR), 2000), mBirthdate
						.get(Calendar.MONTH), mBirthdate
						.get(Calendar.DAY_OF_MONTH));
		// Years before 1900 or after 2000 can't be picked.
		birthdatePicker.setYearRange(1900, 2000);
		birthdatePicker.show(getFragmentManager(), "birthdate");
	}

	@OnClick(R.id.b_submit)
	void submit(final View v) {
		if (v.getTag().equals("action-login")) {
			login();
		} else if (v.getTag().equals("action-register")) {
			register();
		} else {
			// Any tag other than the two set by toggleFormMode ends here.
			Toast.makeText(mContext, "This should have never happened.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void login() {
		// Submit stays disabled while the request runs; only a failure re-enables it, and on
		// success the activity finishes.
		setProgressBarVisibility(true);
		viewSubmitButton.setEnabled(false);

		String email = viewEmail.getText().toString();
		String password = viewPassword.getText().toString();

		SpiceManager spiceManager = Warehouse.getInstance().getSpiceManager();
		TokenObjectRequest toRequest = new TokenObjectRequest(email, password);
		// The listener keeps the entered credentials because afterLogin stores them in the
		// account, not values from the response.
		TokenObjectListener toListener = new TokenObjectListener(email, password);

		spiceManager.execute(toRequest, toListener);

		Tracker t = ((App) getApplication())
				.getTracker(App.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder("Authentication", "Login").build());
	}

	private void register() {
		setProgressBarVisibility(true);
		viewSubmitButton.setEnabled(false);

		String email = viewEmail.getText().toString();
		String password = viewPassword.getText().toString();
		String handle = viewHandle.getText().toString();
		String fullname = viewFullname.getText().toString();
		Calendar birthdate = mBirthdate;
		boolean termsAgreed = viewLegalCheck.isChecked();

		SpiceManager spiceManager = Warehouse.getInstance().getSpiceManager();
		// Registration uses the longer constructor but the same listener as login, so both paths
		// end in afterLogin.
		TokenObjectRequest toRequest = new TokenObjectRequest(email, password,
				handle, fullname, birthdate, termsAgreed);
		TokenObjectListener toListener = new TokenObjectListener(email, password);

		spiceManager.execute(toRequest, toListener);

		Tracker t = ((App) getApplication())
				.getTracker(App.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder("Authentication", "Sign-up")
				.build());
	}

	/**
	 * Carries the email and password entered for one request, so that afterLogin can name the
	 * account and store its password.
	 */
	private class TokenObjectListener implements
			RequestListener<TokenObject> {
		private String mAccountName;
		private String mAccountPassword;

		private TokenObjectListener(String accountName, String accountPassword) {
			mAccountName = accountName;
			mAccountPassword = accountPassword;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			e.printStackTrace();

			// Progress is hidden and submit is re-enabled so the user can try again.
			setProgressBarVisibility(false);
			viewSubmitButton.setEnabled(true);

			Toast.makeText(getBaseContext(), "Nope, wanna try again?",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRequestSuccess(TokenObject tokenObject) {
			// Submit stays disabled here because afterLogin finishes the activity.
			setProgressBarVisibility(false);
			afterLogin(mAccountName, mAccountPassword, tokenObject);
		}
	}

	private void afterLogin(String accountName, String accountPassword,
			TokenObject tokenObject) {
		final AccountManager accountManager = AccountManager.get(this);

		// User data saved with the account, keyed by the KEY_ constants; every value is a string,
		// so the user id is converted with toString.
		final Bundle userDataBundle = new Bundle();
		userDataBundle.putString(KEY_AUTH_TOKEN,
				tokenObject.getAuthentication_token());
		userDataBundle.putString(KEY_ID, tokenObject.getUser().getId()
				.toString());
		userDataBundle.putString(KEY_HANDLE, tokenObject.getUser().getHandle());
		userDataBundle.putString(KEY_FULLNAME, tokenObject.getUser()
				.getFullname());
		userDataBundle.putString(KEY_EMAIL, tokenObject.getUser().getEmail());
		userDataBundle.putString(KEY_BIRTHDATE, tokenObject.getUser()
				.getBirthdate());
		userDataBundle.putString(KEY_AVATAR_URL, tokenObject.getUser()
				.getSmallProfilePic());

		// The account is named after the entered email, not any value from the response.
		final Account account = new Account(accountName,
				App.gC(App.C.ACCOUNT_TYPE));
		assert accountManager != null;

		accountManager.addAccountExplicitly(account, accountPassword,
				userDataBundle);
		// A missing extra counts as false; a new account gets its auth token set and automatic
		// sync on the app's content authority, while an existing one only has its stored password
		// updated.
		if (getIntent()
				.getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
			final String authtoken = tokenObject.getAuthentication_token();
			final String authtokenType = App.gC(App.C.AUTH_TOKEN_TYPE);

			mAccountManager
					.addAccountExplicitly(account, accountPassword, userDataBundle);
			mAccountManager.setAuthToken(account, authtokenType, authtoken);

			ContentResolver.setSyncAutomatically(account,
					App.gC(App.C.CONTENT_AUTHORITY), true);
		} else {
			mAccountManager.setPassword(account, accountPassword);
		}

		Toast.makeText(getBaseContext(), "You're in! Welcome",
				Toast.LENGTH_SHORT).show();

		// Account name, type and token go back to the caller both as the authenticator result and
		// as the activity result.
		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
				App.gC(App.C.ACCOUNT_TYPE));
		intent.putExtra(AccountManager.KEY_AUTHTOKEN,
				tokenObject.getAuthentication_token());

		// AccountAuthenticatorActivity delivers this bundle to the account request's response when
		// the activity finishes, so it has to be set before finish.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();

		// finish does not stop the method, so MainActivity is still started after the result is
		// set.
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		startActivity(mainActivityIntent);
	}
}
