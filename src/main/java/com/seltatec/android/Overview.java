/*
 * Hosts the main signed-in screen: an action bar with a projects tab and a rewards tab, above a
 * single container (R.id.root) into which an OverviewFragment, a WebviewFragment or a
 * SurveyDetailsFragment is swapped by fragment replace. onCreate builds the tabs and, after
 * recreation, restoreCurrentFragment puts the saved fragment back and sets skipReload. That flag
 * makes onResume and onTabSelected leave the restored fragment alone, and onResume clears it at
 * its end. Otherwise onResume picks one path: show the intro page, show the overview, open
 * Welcome, or reload the session in a ReloadSessionTask. Background tasks reach the UI only by
 * posting to the two Handlers, which run on the main thread.
 */
package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melvador.core.tracking.AppTrackingImpl;
import com.seltatec.android.models.Configuration;
import com.seltatec.android.models.ConfigurationFactory;
import com.seltatec.android.models.Panelist;
import com.seltatec.android.models.User;

import de.obmenix.ifak.ui.IFConfigurationActivity;
import de.velvilia.app.Constants;
import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;

import java.lang.reflect.Field;

/**
 * The anonymous Handler subclasses below hold an implicit reference to this activity; the
 * annotation only silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class Overview extends BaseActivity implements ActionBar.TabListener,
		Restorable {
	private Menu              optionsMenu;
	private ActionBar.Tab     projectsTab;
	private ActionBar.Tab     rewardsTab;
	private OverviewFragment  overviewFragment;
	/**
	 * Set true by showOverview and reset to false in onPause.
	 */
	private boolean           created = false;
	/**
	 * True when the overview list should be rebuilt: set when the projects tab loses selection, or
	 * when a session reload starts while tabs are showing. onTabSelected clears it when the
	 * projects tab comes back, and ReloadSessionTask reads it to decide whether to refresh.
	 */
	private boolean           reloadSurveys = false;
	/**
	 * Field initializers run when the activity is constructed on the main thread, so this Handler
	 * delivers to the main looper. Background tasks send an empty message here to open the Welcome
	 * screen; the message content is ignored.
	 */
	private volatile Handler  loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// login
			startActivity(new Intent(Overview.this, Welcome.class));
		}
	};
	/**
	 * Same threading as loginHandler; lets ReloadSessionTask trigger showOverview on the UI thread
	 * after its background work.
	 */
	private volatile Handler  handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// refresh overview
			showOverview();
		}
	};
	/**
	 * True only between a state restore and the end of the next onResume, so that the fragment
	 * rebuilt from the saved state is not replaced by a fresh load.
	 */
	private boolean skipReload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview);
		RespondiApplication.activityCreated();
		// Start from false so a cold start runs the full reload logic in onResume;
		// restoreCurrentFragment below may turn it back on.
		setSkipReload(false);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setIcon(R.drawable.cloud_icon);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// Must run before restoreCurrentFragment, which selects projectsTab or rewardsTab and
		// skips that step while they are still null.
		showTabsNav();
		
		// menu hack
		try {
		    // Forces the private static sHasPermanentMenuKey to false through reflection, so the
		    // overflow menu shows in the action bar even on devices with a hardware menu key. If
		    // the field does not exist, getDeclaredField throws NoSuchFieldException, which the
		    // catch below swallows, and the platform default stays.
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ex) {
		    // Ignore
		}
		
		if (savedInstanceState != null) {
			restoreCurrentFragment(savedInstanceState);
		}
	}
	
	@Override
	public void restoreCurrentFragment(Bundle savedInstanceState) {
		Log.d(Constants.TAG, "restoreCurrentFragment");
		// The fragment manager returns the fragment saved under "currentFragment"; when that is
		// null, nothing below runs and onResume loads normally.
		setCurrentFragment((BaseFragment)getSupportFragmentManager().getFragment(
				savedInstanceState, "currentFragment"));
				
		ActionBar ab = getSupportActionBar();
		
		if(getCurrentFragment() != null) {
			// Keeps onResume and onTabSelected from replacing the fragment that is being restored
			// here.
			setSkipReload(true);
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			// Fragment types are recognised by simple class name, matching the tag used in
			// ft.replace below.
			if(getCurrentFragment().getClass().getSimpleName().equals("WebviewFragment")){
				// get url, first try bundle, then preferences
				if(savedInstanceState.getString("url") != null) {
					setUrl(savedInstanceState.getString("url"));
				} else {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					if(prefs.getString("url", null)!= null) {
						setUrl(prefs.getString("url", null));
						// reset preference setting
						SharedPreferences.Editor editor = prefs.edit();
						// The preference fallback is consumed once, so a later restore does not
						// reopen a stale URL.
						editor.remove("url");
						editor.commit();
					}
				}
				((WebviewFragment)getCurrentFragment()).setUrl(getUrl());
				((WebviewFragment)getCurrentFragment()).setSavedInstanceState(savedInstanceState);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				// A restored page equal to the rewards URL shows tabs with rewards selected.
				// Because skipReload is already true, onTabSelected does not load the rewards page
				// a second time.
				if(getUrl() != null &&
						getUrl().equals(Panelist.getRewardsUrl(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(this)))) {
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					if(rewardsTab != null) {
						ab.selectTab(rewardsTab);
					}
				} else {
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				}
			}
			if(getCurrentFragment().getClass().getSimpleName().equals("OverviewFragment")){
				ab.setDisplayHomeAsUpEnabled(false);
				ab.setDisplayUseLogoEnabled(false);
				if(projectsTab != null) {
					ab.selectTab(projectsTab);
				}
			}
			if(getCurrentFragment().getClass().getSimpleName().equals("SurveyDetailsFragment")){
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				// get url, first try bundle, then preferences
				if(savedInstanceState.getString("url") != null) {
					setUrl(savedInstanceState.getString("url"));
				} else {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					if(prefs.getString("url", null)!= null) {
						setUrl(prefs.getString("url", null));
						// reset preference setting
						SharedPreferences.Editor editor = prefs.edit();
						editor.remove("url");
						editor.commit();
					}
				}
				((SurveyDetailsFragment)getCurrentFragment()).setSurveyUrl(getUrl());
				((SurveyDetailsFragment)getCurrentFragment()).setSavedInstanceState(savedInstanceState);
				// The survey id is passed on only when one was saved, so the fragment keeps its
				// own value otherwise.
				if(savedInstanceState.getString("surveyId") != null) {
					((SurveyDetailsFragment)getCurrentFragment()).setSurveyId(savedInstanceState.getString("surveyId"));
				}
			}
			// Replaced without addToBackStack, so the restored fragment becomes the bottom of the
			// container rather than a step the back key can undo.
			ft.replace(R.id.root, getCurrentFragment(), getCurrentFragment().getClass().getSimpleName());
			ft.commit();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RespondiApplication.activityResumed();
		
		// The dialog is informational only; the reload logic below still runs without a network.
		if(!isNetworkAvailable()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.network_problem))
					.setMessage(getString(R.string.network_check))
					.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
					.show();
		}
		
		if(isSkipReload()) {
			Log.d(Constants.TAG, "Not reloading, seems to be a orientation change...");
		} else {
			// While the photo upload dialog is visible, every reload path is skipped so the
			// dialog's screen is not replaced.
			if(!RespondiApplication.isPhotoUploadDialogVisible()) {
				// push message received
				if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("display_push_message")) {
					Log.d(Constants.TAG, "Push Message received!");
					Toast.makeText(this, getIntent().getExtras().getString("display_push_message"), Toast.LENGTH_SHORT).show();
					// Removing the extra makes the toast appear once per delivered intent rather
					// than on every resume.
					getIntent().removeExtra("display_push_message");
				}
				
				// check if started webview with intro url from welcome activity
				boolean intro = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("intro", false);
				// The intro flag is cleared right after the page is shown, so the intro appears on
				// a single resume only.
				if(intro) {
					// show intro in webview
					showWebview(Panelist.getIntroUrl(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(this)), false);
					// set pref
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					editor.putBoolean("intro", false);
					editor.commit();
				} else {
					boolean reloadSession = true;
					// no session reload necessary, login was done just now
					if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("login")) {
						// A true "login" extra means the user just signed in, so the session is
						// fresh. The extra is removed so the next resume checks the session again.
						if(getIntent().getExtras().getBoolean("login")) {
							reloadSession = false;
							// reset extra
							getIntent().removeExtra("login");
							Log.d(Constants.TAG, "No session reload necessary...");
						}
					}
					if(reloadSession) {
						boolean needsReload = User.sessionNeedsReload(PreferenceManager.getDefaultSharedPreferences(this));
						Log.d(Constants.TAG, "Session needs reload: " + needsReload);
						// When the session needs a reload, it is refreshed in the background. When
						// it does not, this branch opens Welcome, and the overview is not shown
						// from here.
						if(needsReload) {
							Log.d(Constants.TAG, "Reloading session...");
							ActionBar ab = getSupportActionBar();
							// Captures whether tabs are showing, so ReloadSessionTask refreshes
							// the list only in tab mode and not over a web page in standard mode.
							reloadSurveys = ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS;
							setCurrentTask(new ReloadSessionTask());
							getCurrentTask().execute(new String[0]);
						} else {
							startActivity(new Intent(this, Welcome.class));
						}
					} else {
						showOverview();
					}
				}
			} else {	
				Log.d(Constants.TAG, "Ignoring...");
			}
		}
		
		// Cleared on every resume, so the skip covers exactly one resume after a restore.
		setSkipReload(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RespondiApplication.activityPaused();
		created = false;
		// Stops a running session reload so its handler messages do not arrive after the activity
		// has paused.
		cancelCurrentTask();
		// Dropping the reference makes the next showOverview build a new OverviewFragment instead
		// of re-adding the old one.
		overviewFragment = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When tracking is enabled, the tracking session is closed with the configured app
		// version.
		if(ConfigurationFactory.getConfiguration(getApplicationContext()).isUseTracking()) {
			new AppTrackingImpl().finishSession(ConfigurationFactory.getConfiguration(getApplicationContext()).getAppVersion());
		}
		// Resets the flag that RespondiApplication.isPhotoUploadDialogVisible consults, so a new
		// instance does not start in the ignore branch of onResume.
		RespondiApplication.photoUploadDialog = false;
		cancelCurrentTask();
		reloadSurveys = false;
	}
	
	public void selectProjectsTab() {
		ActionBar ab = getSupportActionBar();
		// selectTab needs tab navigation, so the mode is switched first when tabs are hidden.
		if(ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		if(projectsTab != null) {
			ab.selectTab(projectsTab);
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayUseLogoEnabled(false);
		}
	}
	
	// methods --------------------------------------------------------------------------------------------------------------	
	private void showTabsNav() {
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Both orientation branches below build the same two tabs, tagged "projects" and
		// "rewards"; the tags are what the listener methods compare. Only portrait gives the
		// projects title the highlight color at creation, matching the portrait-only color changes
		// in the tab listener.
		setLevel("overview");
		
		LayoutInflater inflater = LayoutInflater.from(this);
        // Each tab gets its own inflated title view; it is inflated with no parent because
        // setCustomView attaches it later.
        View projectsTabView = inflater.inflate(R.layout.tab_title, null);
        View rewardsTabView = inflater.inflate(R.layout.tab_title2, null);
        
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			// Portrait Tabs
			projectsTab = ab.newTab()
					.setText(getResources().getString(R.string.menu_surveys))
					.setTag("projects")
					.setTabListener(this);
			ab.addTab(projectsTab);
			
			TextView projectsTitle = (TextView) projectsTabView.findViewById(R.id.action_custom_title);
			projectsTitle.setText(getResources().getString(R.string.menu_surveys));
			projectsTitle.setTypeface(getTypeFace());
			projectsTitle.setTextColor(getResources().getColor(R.color.respondi_blue));
			
			projectsTab.setCustomView(projectsTabView);
			
			rewardsTab = ab.newTab()
					.setText(getResources().getString(R.string.menu_rewards))
					.setTag("rewards")
					.setTabListener(this);
			ab.addTab(rewardsTab);
			
			TextView rewardsTitle = (TextView) rewardsTabView.findViewById(R.id.action_custom_title);
			rewardsTitle.setText(getResources().getString(R.string.menu_rewards));
			rewardsTitle.setTypeface(getTypeFace());
			
			rewardsTab.setCustomView(rewardsTabView);
        } else {
        	// Landscape Tabs
        	projectsTab = ab.newTab()
    				.setText(getResources().getString(R.string.menu_surveys))
    				.setTag("projects")
    				.setTabListener(this);
    		ab.addTab(projectsTab);
    		
    		TextView projectsTitle = (TextView) projectsTabView.findViewById(R.id.action_custom_title);
    		projectsTitle.setText(getResources().getString(R.string.menu_surveys));
    		projectsTitle.setTypeface(getTypeFace());
    		
    		projectsTab.setCustomView(projectsTabView);
    		
    		rewardsTab = ab.newTab()
    				.setText(getResources().getString(R.string.menu_rewards))
    				.setTag("rewards")
    				.setTabListener(this);
    		ab.addTab(rewardsTab);
    		
    		TextView rewardsTitle = (TextView) rewardsTabView.findViewById(R.id.action_custom_title);
    		rewardsTitle.setText(getResources().getString(R.string.menu_rewards));
    		rewardsTitle.setTypeface(getTypeFace());
    		
    		rewardsTab.setCustomView(rewardsTabView);
        }
	}
	
	// ActionBar tab listener methods --------------------------------------------------------------------
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(Constants.TAG, "Selected tab: " + tab.getText());
		
		// Tags were set in showTabsNav; a tab without a tag would throw here on getTag().equals.
		if(tab.getTag().equals("rewards")) {
			// show rewards
			if(!isSkipReload()) {
				showWebview(Panelist.getRewardsUrl(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(this)), false);
			}
			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(false);
			if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				// === Change text color --------------------
				TextView titleLabel = (TextView) tab.getCustomView().findViewById(R.id.action_custom_title);
				titleLabel.setTextColor(getResources().getColor(R.color.respondi_blue));
			}
		} else if(tab.getTag().equals("projects")) {
			// The projects list is refreshed only when the tab was left earlier. The flag is
			// cleared before showOverview so reselecting does not loop.
			if(reloadSurveys){
				if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
					// === Change text color --------------------
					TextView titleLabel = (TextView) tab.getCustomView().findViewById(R.id.action_custom_title);
					titleLabel.setTextColor(getResources().getColor(R.color.respondi_blue));
				}
				// refresh overview
				reloadSurveys = false;
				if(!isSkipReload()) {
					showOverview();
				}
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(Constants.TAG, "Unselected tab: " + tab.getText());
		// Title colors are changed only in portrait, mirroring the portrait-only highlight set in
		// showTabsNav.
		if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			// === Change text color --------------------
			TextView titleLabel = (TextView) tab.getCustomView()
					.findViewById(R.id.action_custom_title);
			titleLabel.setTextColor(getResources().getColor(R.color.tab_color));
		}
		if(tab.getTag().equals("projects")){
			// Leaving the projects tab marks the list stale, so returning to it rebuilds the
			// overview.
			reloadSurveys = true;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(Constants.TAG, "Reselected tab: " + tab.getText());
	}

	// Menu ---------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		// Kept so the same menu instance is handed to the superclass.
		optionsMenu = menu;
		
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case leaves handled false; every other known item returns true.
		boolean handled = false;
		ActionBar ab = getSupportActionBar();
		Configuration configuration = ConfigurationFactory.getConfiguration(getApplicationContext());
		switch (item.getItemId()) {
			case android.R.id.home:
				// User invokes the Home button
	            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	            selectProjectsTab();
	            RespondiApplication.photoUploadDialog = false;
	            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				break;
			case R.id.m_score:
				// Each page URL is the configured host joined directly to the page path, e.g. host
				// "h" and path "/p" give "h/p". hideTabs is true, so tabs hide while the page
				// shows.
				showWebview(configuration.getWebsiteHost() + configuration.getScoreUri(), true);
				handled = true;
				break;
			case R.id.m_settings:
				showWebview(configuration.getWebsiteHost() + configuration.getSettingsUri(), true);
				handled = true;
				break;
			case R.id.m_rules:
				showWebview(configuration.getWebsiteHost() + configuration.getRulesUri(), true);
				handled = true;
				break;
			case R.id.m_faq:
				showWebview(configuration.getWebsiteHost() + configuration.getFaqUri(), true);
				handled = true;
				break;
			case R.id.m_privacy:
				showWebview(configuration.getWebsiteHost() + configuration.getPrivacyUri(), true);
				handled = true;
				break;
			case R.id.m_tracker:
				Intent intent = new Intent(this, IFConfigurationActivity.class);
				startActivity(intent);
				handled = true;
				break;
			case R.id.m_contact:
				showWebview(configuration.getWebsiteHost() + configuration.getContactUri(), true);
				handled = true;
				break;
			case R.id.m_imprint:
				showWebview(configuration.getWebsiteHost() + configuration.getImprintUri(), true);
				handled = true;
				break;
			case R.id.m_logout:
				// Logout work runs off the main thread; the Welcome screen opens later through
				// loginHandler.
				new LogoutTask().execute(new String[0]);
				handled = true;
				break;
		}
		return handled;
	}
	
	/**
	 * Replaces the container with a new WebviewFragment and adds the step to the back stack.
	 * Calling commit after the activity saved its state throws IllegalStateException, a
	 * RuntimeException, which the catch swallows, so the call then changes nothing.
	 */
	public void showWebview(String url, boolean hideTabs) {
		try {
			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			// The rewards tab passes false so tabs stay visible; menu pages pass true and switch
			// to standard navigation.
			if(hideTabs) {
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
			
			WebviewFragment fragment = new WebviewFragment();
			fragment.setUrl(url);
			// The URL is also kept on the activity, so it can be saved and restored when the
			// activity is recreated.
			setUrl(url);
			setCurrentFragment(fragment);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.root, fragment, fragment.getClass().getSimpleName());
			ft.addToBackStack(null);
			ft.commit();
		} catch(RuntimeException e){
		}
	}
	
	public void showOverview() {
		created = true;
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		if(ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// An existing overviewFragment is reused. Only when a new one is built is a selected
			// rewards tab switched back to projects.
			if(overviewFragment == null) {
				overviewFragment = new OverviewFragment();
				setCurrentFragment(overviewFragment);
				
				if(ab.getSelectedTab().getTag().equals("rewards") && projectsTab != null) {
					ab.selectTab(projectsTab);
					ab.setDisplayHomeAsUpEnabled(false);
					ab.setDisplayUseLogoEnabled(false);
				}
			}
			// Tagged "OverviewFragment" and not added to the back stack, so the back key never
			// returns past it to an older page.
			ft.replace(R.id.root, overviewFragment, "OverviewFragment");
			// do not add to stack
			ft.commit();
			// onKeyDown reads this name to decide where the back key goes.
			setCurrentFragmentName("OverviewFragment");
		} catch(RuntimeException e){
		}
	}
	
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	    Log.d(Constants.TAG, "Back button pressed!");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back from a web page or survey details returns to the overview; from the overview,
		// moveTaskToBack(true) sends the task to the background instead of finishing the activity.
		// The back key leaves handled false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(Constants.TAG, "Current fragment: " + getCurrentFragmentName());
			if(getCurrentFragmentName() != null && getCurrentFragmentName().equals("WebviewFragment")) {
				showOverview();
				ActionBar ab = getSupportActionBar();
				// Coming back from the rewards page also moves the tab selection to projects so
				// the tab matches the content.
				if(ab.getSelectedTab().getTag().equals("rewards") && projectsTab != null) {
					ab.selectTab(projectsTab);
					ab.setDisplayHomeAsUpEnabled(false);
					ab.setDisplayUseLogoEnabled(false);
				}
			} else if(getCurrentFragmentName() != null && getCurrentFragmentName().equals("SurveyDetailsFragment")) {
				showOverview();
			} else {
				moveTaskToBack(true);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void sendLogoutIntent(final String emailAddress) {
		// send logout intent
		Intent logoutIntent = new Intent(Constants.LOGOUT_INTENT_ACTION);
		// setPackage limits delivery of the broadcast to receivers in this app's own package.
		logoutIntent.setPackage(getPackageName());
		logoutIntent.putExtra("email", emailAddress);
		String panelistCode = Panelist.getPanelistCode(PreferenceManager.getDefaultSharedPreferences(this));
		// The panelist code extra is added only when a non-empty code is stored.
		if(panelistCode != null && panelistCode.length() > 0) {
			logoutIntent.putExtra("panelist_code", panelistCode);
		}
		sendBroadcast(logoutIntent);
	}
	
	// async tasks ----------------------------------------------------------------------------------------------------------
	private class LogoutTask extends AsyncTask<String, Void, Void> {

		/**
		 * Order matters: the email is read before User.logout clears stored user data, and the
		 * broadcast carries it. The login screen is then opened through loginHandler because this
		 * runs on a background thread.
		 */
		@Override
		protected Void doInBackground(String... args) {
			// get email
			final String emailAddress = PreferenceManager.getDefaultSharedPreferences(Overview.this).getString("user_email", null);
			// send logout intent
			Overview.this.sendLogoutIntent(emailAddress);
			
			// reset user data
			User.logout(PreferenceManager.getDefaultSharedPreferences(Overview.this));
			
			// show login screen
			loginHandler.sendEmptyMessage(0);
			
			return null;
		}
		
	}
	
	private class ReloadSessionTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Login is shown only when the network is available and the reload fails. With no
			// network the condition short-circuits, so the old session is kept and the overview is
			// still refreshed when reloadSurveys is true.
			if(isNetworkAvailable() && !User.reloadSession(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(Overview.this))) {
				Log.d(Constants.TAG, "Failed, needs auth...");
				loginHandler.sendEmptyMessage(0);
			} else if(reloadSurveys){
				handler.sendEmptyMessage(0);
			}
			return null;
		}
		
	}

	/**
	 * Read by onResume and onTabSelected to skip loading over a restored fragment.
	 */
	public boolean isSkipReload() {
		return skipReload;
	}

	public void setSkipReload(boolean skipReload) {
		this.skipReload = skipReload;
	}
}
