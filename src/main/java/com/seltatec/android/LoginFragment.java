/*
 * Shows a login form with email and password fields plus buttons that log in, open a
 * forgotten-password web page, or open registration. Both the login button and the keyboard's done
 * action go through login(), which checks the fields, shows a progress dialog and runs a LoginTask
 * off the UI thread. The task reports back through two handlers, which dismiss the dialog, and the
 * failure one also shows a toast. On success the task itself saves a preference, sends a login
 * intent, updates panelist data and starts Overview. onPause and onDestroy cancel the running task
 * and dismiss the dialog.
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
import android.util.DisplayMetrics;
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
import com.seltatec.android.models.Configuration;
import com.seltatec.android.models.ConfigurationFactory;
import com.seltatec.android.models.Panelist;
import com.seltatec.android.models.User;

import de.velvilia.app.Constants;
import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;

@SuppressLint("HandlerLeak")
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private EditText email;
	private EditText password;

	/**
	 * Failure path. The Handler is built without a Looper argument, so it binds to the thread that
	 * constructs the fragment, and the toast is shown there. The toast is skipped if the fragment
	 * is no longer attached by the time the message arrives.
	 */
	private volatile Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissDialog();
			if (getSherlockActivity() != null && isAdded()) {
				Toast.makeText(getSherlockActivity(),
						getString(R.string.login_failed), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * Success path only closes the dialog. Saving state, updating the panelist and navigating stay
	 * in LoginTask.
	 */
	private volatile Handler handlerSuccess = new Handler() {
		public void handleMessage(Message msg) {
			dismissDialog();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_fragment, container,
				false);

		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);

		setEmail((EditText) rootView.findViewById(R.id.email));
		getEmail().setTypeface(getTypeFace());

		setPassword((EditText) rootView.findViewById(R.id.password));
		getPassword().setTypeface(getTypeFace());

		getPassword().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the done action starts a login. Returning false leaves the event
						// unconsumed, so the platform's default handling for it still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							login();
						}
						return false;
					}
				});

		Configuration configuration = ConfigurationFactory
				.getConfiguration(getActivity());
		// In development builds both fields are prefilled from the configuration's test account.
		if (configuration.isDevelopment()) {
			getEmail().setText(configuration.getTestAccountEmail());
			getPassword().setText(configuration.getTestAccountPassword());
		}

		Button loginButton = (Button) rootView.findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		loginButton.setTypeface(getTypeFace());

		Button forgottenPasswordButton = (Button) rootView
				.findViewById(R.id.forgotten_password_button);
		forgottenPasswordButton.setOnClickListener(this);
		forgottenPasswordButton.setTypeface(getTypeFace());

		Button registerButton = (Button) rootView
				.findViewById(R.id.lregister_button);
		registerButton.setOnClickListener(this);
		registerButton.setTypeface(getTypeFace());

		return rootView;
	}

	public void onClick(View view) {

		// The cast assumes the host activity is Welcome. The level is set to "login" for every
		// button, and the registration branch later overrides it.
		Welcome welcome = (Welcome) getSherlockActivity();

		welcome.setLevel("login");
		// Opens the forgotten-password page in a web view with the action bar visible. It is added
		// to the back stack so that Back returns to this form.
		if (view.getId() == R.id.forgotten_password_button) {

			ActionBar ab = getSherlockActivity().getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			ab.setIcon(R.drawable.cloud_icon);
			ab.show();

			InputMethodManager imm = (InputMethodManager) getSherlockActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getPassword().getWindowToken(), 0);

			FragmentTransaction ft = getSherlockActivity()
					.getSupportFragmentManager().beginTransaction();
			Configuration configuration = ConfigurationFactory
					.getConfiguration(getActivity());

			WebviewFragment forgottenPasswordFragment = new WebviewFragment();
			welcome.setCurrentFragment(forgottenPasswordFragment);
			welcome.setActionBarHidden(false);
			// The saved URL has no query string, while the loaded one adds the site parameter. For
			// a host H and path P, saveUrl gets H+P and the fragment loads
			// H+P+"?chosen_site="+site id.
			saveUrl(configuration.getWebsiteHost()
					+ configuration.getForgottenPasswordUri());
			forgottenPasswordFragment.setUrl(configuration.getWebsiteHost()
					+ configuration.getForgottenPasswordUri()
					+ "?chosen_site="
					+ RespondiApplication.getSiteIdForLocale());
			ft.replace(R.id.welcome_container, forgottenPasswordFragment,
					"WebviewFragment");
			ft.addToBackStack(null);
			ft.commit();

		} else if (view.getId() == R.id.login_button) {
			login();

		} else {
			ActionBar ab = getSherlockActivity().getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			ab.setIcon(R.drawable.cloud_icon);
			ab.hide();

			InputMethodManager imm = (InputMethodManager) getSherlockActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getPassword().getWindowToken(), 0);

			FragmentTransaction ft = getSherlockActivity()
					.getSupportFragmentManager().beginTransaction();

			RegistrationFragment registrationFragment = new RegistrationFragment();
			welcome.setCurrentFragment(registrationFragment);
			welcome.setActionBarHidden(true);
			welcome.setLevel("registration");
			ft.replace(R.id.welcome_container, registrationFragment,
					"RegistrationFragment");
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Both fields only need at least one character, so whitespace-only input passes and is checked
	 * by the server call. The keyboard is hidden before the dialog appears.
	 */
	public void login() {
		// If all fields are provided, try to login the user
		if (getEmail().getText().toString().length() > 0
				&& getPassword().getText().toString().length() > 0) {
			InputMethodManager imm = (InputMethodManager) getSherlockActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getPassword().getWindowToken(), 0);

			setProgressDialog(ProgressDialog.show(getSherlockActivity(), "",
					getString(R.string.loading_login), true));
			// The task is stored through setCurrentTask so that cancelCurrentTask in onPause and
			// onDestroy can reach it.
			setCurrentTask(new LoginTask());
			getCurrentTask().execute();

		} else {
			Toast.makeText(getSherlockActivity(),
					getString(R.string.validation_login_message),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelCurrentTask();
		dismissDialog();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen mid-login drops the dialog. A handler message arriving later calls
		// dismissDialog again.
		cancelCurrentTask();
		dismissDialog();
	}

	private class LoginTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... args) {
			// Reads the email and password text when the task runs, not when login() was called.
			boolean validLogin = User
					.isValidPanelistLogin(
							getActivity(),
							PreferenceManager
									.getDefaultSharedPreferences(getSherlockActivity()),
							"login_type_auto_detect", getEmail().getText()
									.toString(), getPassword().getText()
									.toString(), true);

			if (validLogin) {
				// Sent first, so the dialog closes while the remaining steps still run in the
				// background.
				handlerSuccess.sendEmptyMessage(0);
				InputMethodManager imm = (InputMethodManager) getSherlockActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getPassword().getWindowToken(), 0);

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getSherlockActivity());
				SharedPreferences.Editor editor = prefs.edit();
				// commit() writes synchronously, which is acceptable here because this runs on the
				// task's background thread.
				editor.putBoolean("first_use", true);
				editor.commit();

				sendLoginIntent(getEmail().getText().toString());

				// The tablet flag is computed from the display metrics and passed along with the
				// email to Panelist.update.
				boolean isTablet = isTablet();
				Log.d(Constants.TAG, "Running on tablet: " + isTablet);
				Panelist.update(getActivity(), getEmail().getText().toString(),
						isTablet);

				// Overview receives the email and a login flag set to true as extras.
				Intent intent = new Intent(getSherlockActivity(),
						Overview.class);
				intent.putExtra("login", true);
				intent.putExtra("email", getEmail().getText().toString());
				startActivity(intent);
			} else {
				handler.sendEmptyMessage(0);
			}
			return null;
		}
	}

	/**
	 * Identifies if the current screen is regarded as a tablet or not,
	 * depending on the given inch size.
	 * 
	 * The size is currently set to greater or equal to 6.
	 * 
	 * @return true if the screen diagonal is at least 6 inches
	 */
	public boolean isTablet() {
		// Physical size per axis is pixels divided by dots per inch, and the diagonal comes from
		// Pythagoras. For 720x1280 at 320 dpi, 2.25 and 4.0 inches give about 4.59, so false. For
		// 800x1280 at 160 dpi, 5 and 8 give about 9.43, so true. Each division is float because
		// the dpi values are floats.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		float yInches = dm.heightPixels / dm.ydpi;
		float xInches = dm.widthPixels / dm.xdpi;
		double diagonal = Math.sqrt(xInches * xInches + yInches * yInches);
		if (diagonal >= 6) {
			return true;
		}

		return false;
	}

	public EditText getEmail() {
		return email;
	}

	public void setEmail(EditText email) {
		this.email = email;
	}

	public EditText getPassword() {
		return password;
	}

	public void setPassword(EditText password) {
		this.password = password;
	}
}
