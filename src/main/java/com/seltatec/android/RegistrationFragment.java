/*
 * Registers a new panelist from a four-field form and offers info and terms pages. register checks
 * the input on the main thread and starts RegistrationTask behind a progress dialog. On success
 * the task stores the panelist code, email, encrypted password and flags in default shared
 * preferences, associates the device once, commits, and starts the Overview activity. On failure
 * it maps the server's error code to a message that handler shows after closing the dialog. The
 * info and terms buttons swap a WebviewFragment into the welcome container and add it to the back
 * stack.
 */
package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.melvador.core.services.DeviceToken;
import com.seltatec.android.models.Configuration;
import com.seltatec.android.models.ConfigurationFactory;
import com.seltatec.android.models.RegistrationResponse;
import com.seltatec.android.models.User;
import com.seltatec.android.utils.SimpleCrypto;

import de.velvilia.app.Constants;
import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class RegistrationFragment extends BaseFragment implements View.OnClickListener {
	private EditText firstname;
	private EditText lastname;
	private EditText email;
	private EditText password;
	private String errorMessage;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.registration_fragment, container, false);

		setFirstname((EditText) rootView.findViewById(R.id.firstname));
		getFirstname().setTypeface(getTypeFace());

		setLastname((EditText) rootView.findViewById(R.id.lastname));
		getLastname().setTypeface(getTypeFace());

		setEmail((EditText) rootView.findViewById(R.id.email));
		getEmail().setTypeface(getTypeFace());

		setPassword((EditText) rootView.findViewById(R.id.password));
		getPassword().setTypeface(getTypeFace());
		getPassword().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// The keyboard's Done action submits the form; returning false leaves the event
				// unconsumed, so default handling still happens.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					register();
				}
				return false;
			}
		});

		Button registerButton = (Button) rootView.findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);
		registerButton.setTypeface(getTypeFace());

		Button infoButton = (Button) rootView.findViewById(R.id.info_button);
		infoButton.setOnClickListener(this);
		infoButton.setTypeface(getTypeFace());

		Button termsButton = (Button) rootView.findViewById(R.id.terms_button);
		termsButton.setOnClickListener(this);
		termsButton.setTypeface(getTypeFace());
		

		TextView termsNotice = (TextView) rootView.findViewById(R.id.terms_notice_label);
		termsNotice.setTypeface(getTypeFace());

		return rootView;
	}

	@Override
	public void onClick(final View view) {
		// Any click that is neither the register nor the info button is taken as the terms button.
		if (view.getId() == R.id.register_button) {

			register();

		} else if (view.getId() == R.id.info_button) {
			// German and French get their own asset page; every other language, e.g. Italian,
			// falls back to the English one.
			if (Locale.getDefault().getLanguage().equals("de")) {
				showWebview("file:///android_asset/info.html");
				saveUrl("file:///android_asset/info.html");
			} else if (Locale.getDefault().getLanguage().equals("fr")) {
				showWebview("file:///android_asset/info_fr.html");
				saveUrl("file:///android_asset/info_fr.html");
			} else {
				showWebview("file:///android_asset/info_en.html");
				saveUrl("file:///android_asset/info_en.html");
			}
		} else {
			Configuration configuration = ConfigurationFactory.getConfiguration(getActivity());
			// The terms URL is the website host, then the terms path, then a chosen_site query
			// parameter with the site id for the current locale.
			showWebview(configuration.getWebsiteHost() + configuration.getTermsUri() + "?chosen_site=" + RespondiApplication.getSiteIdForLocale());
		}
	}

	public void showWebview(final String url) {
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setIcon(R.drawable.cloud_icon);
		ab.show();

		WebviewFragment fragment = new WebviewFragment();
		fragment.setUrl(url);

		saveUrl(url);
		
		// The host activity must be Welcome; the level is set to "registration".
		Welcome welcome = (Welcome) getSherlockActivity();
		welcome.setActionBarHidden(false);
		welcome.setCurrentFragment(fragment);
		welcome.setLevel("registration");
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.welcome_container, fragment, "InfoWebviewFragment");
		// Added to the back stack so Back returns to the registration form.
		ft.addToBackStack(null);
		ft.commit();
	}

	public void register() {
		// Submits only when all three text fields are non-empty and the password has at least 6
		// characters. Otherwise the password rule is checked first: an empty first name with
		// password "abc" shows the password message, while an empty first name with "secret12"
		// shows the general one.
		if (getFirstname().getText().toString().length() > 0
				&& getLastname().getText().toString().length() > 0
				&& getEmail().getText().toString().length() > 0
				&& getPassword().getText().toString().length() >= 6) {

			InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the modal progress dialog appears.
			imm.hideSoftInputFromWindow(getPassword().getWindowToken(), 0);

			setProgressDialog(ProgressDialog.show(getSherlockActivity(), "", getString(R.string.registration), true));
			setCurrentTask(new RegistrationTask());
			getCurrentTask().execute();

		} else if (getPassword().getText().toString().length() < 6) {
			Toast.makeText(getSherlockActivity(), getString(R.string.validation_registration_pwd_message), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getSherlockActivity(), getString(R.string.validation_registration_message), Toast.LENGTH_LONG).show();
		}
	}

	private class RegistrationTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String... args) {
			Configuration configuration = ConfigurationFactory.getConfiguration(getActivity());

			User user = new User();
			// The field values are read on the background thread.
			user.setFirstname(getFirstname().getText().toString());
			user.setLastname(getLastname().getText().toString());
			user.setEmail(getEmail().getText().toString());
			user.setPassword(getPassword().getText().toString());
			user.setStatus(1);
			user.setRegCode(configuration.getRegCode());

			RegistrationResponse response = user.addNewPanelist(getActivity());
			// Success is decided only by a non-null panelist code, whatever else the response
			// holds.
			if (response != null && response.getPanelistCode() != null) {
				Log.d(Constants.TAG, "Registration successfull!");
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
				// Read before editing, so the device is associated only while this flag is still
				// false in preferences.
				boolean deviceAssoc = sharedPreferences.getBoolean("device_assoc", false);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("panelist_code", response.getPanelistCode());
				editor.putBoolean("first_use", true);
				editor.putString("user_email", user.getEmail());
				String encryptedPassword = null;
				try {
					// Encrypted with the email as the first argument; if encryption throws, null
					// is stored as user_password.
					encryptedPassword = SimpleCrypto.encrypt(user.getEmail(), user.getPassword());
				} catch (Exception e) {
					e.printStackTrace();
				}
				editor.putString("user_password", encryptedPassword);

				if (!deviceAssoc) {

					HashMap<String, String> options = new HashMap<String, String>();
					options.put("email", user.getEmail());
					DeviceToken.associateDevice(options);
					editor.putBoolean("device_assoc", true);
				}
				// Closes the dialog on the handler's thread while this thread goes on committing
				// and starting Overview.
				handlerSuccess.sendEmptyMessage(0);

				editor.putBoolean("intro", false);
				// commit writes synchronously, so the stored values are saved before Overview is
				// started.
				editor.commit();
				sendLoginIntent(getEmail().getText().toString());

				Intent intent = new Intent(getSherlockActivity(), Overview.class);
				intent.putExtra("login", true);
				intent.putExtra("email", user.getEmail());
				startActivity(intent);

			} else {
				if (response != null && response.getErrorCode() != null) {
					Log.d(Constants.TAG, "Registration failed!");
					// Each known error code maps to its own message, and both password codes share
					// one; an unknown code gets the general failure message.
					if (response.getErrorCode().equals("err_panelist_email_used")) {
						setErrorMessage(getString(R.string.email_already_in_use));
					} else if (response.getErrorCode().equals("err_invalid_panelist_email")) {
						setErrorMessage(getString(R.string.email_invalid));
					} else if (response.getErrorCode().equals("err_invalid_panelist_passwd") || response.getErrorCode().equals("err_invalid_panelist_passwd_length")) {
						setErrorMessage(getString(R.string.password_invalid));
					} else {
						setErrorMessage(getString(R.string.no_registration_possible));
					}
					handler.sendEmptyMessage(0);
				} else {
					// No answer, or one without an error code: the dialog closes with a message too.
					setErrorMessage(getString(R.string.no_registration_possible));
					handler.sendEmptyMessage(0);
				}
			}
			return null;
		}
	}

	@Override
	public void onDestroy() {
		// Unlike the handlers, these lifecycle methods close the dialog directly, after cancelling
		// the task.
		super.onDestroy();
		cancelCurrentTask();
		dismissDialog(); 
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelCurrentTask();
		dismissDialog(); 
	}

	public EditText getEmail() {
		return email;
	}

	public void setEmail(final EditText email) {
		this.email = email;
	}

	public EditText getPassword() {
		return password;
	}

	public void setPassword(final EditText password) {
		this.password = password;
	}

	public EditText getFirstname() {
		return firstname;
	}

	public void setFirstname(final EditText firstname) {
		this.firstname = firstname;
	}

	public EditText getLastname() {
		return lastname;
	}

	public void setLastname(final EditText lastname) {
		this.lastname = lastname;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}


	private volatile Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			dismissDialog(); 
			// A toast appears only when an error message is set; the dialog is closed either way.
			if (getErrorMessage() != null) {
				Toast.makeText(getSherlockActivity(), getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	private volatile Handler handlerSuccess = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			dismissDialog(); 
		}
	};

}
