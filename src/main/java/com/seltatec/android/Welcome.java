package com.seltatec.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.velvilia.app.R;

/**
 * The screen for a user without a session: R.id.welcome_container holds the LoginFragment first,
 * then the RegistrationFragment or the web views the two open. The action bar stays hidden on the
 * login screen; the fragments show it for their web views.
 */
public class Welcome extends BaseActivity implements Restorable
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		if (savedInstanceState == null)
		{
			LoginFragment loginFragment = new LoginFragment();
			setCurrentFragment(loginFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.welcome_container, loginFragment, "LoginFragment");
			ft.commit();
		}
		else
		{
			restoreCurrentFragment(savedInstanceState);
		}
		if (isActionBarHidden())
		{
			getSupportActionBar().hide();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The fragments turn on the home button for their web views: it goes back like the back key.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Puts back what Welcome holds from the state BaseActivity saved: the fragment under
	 * "currentFragment" (the fragment manager has already put it back in R.id.welcome_container),
	 * whether the action bar is hidden, the level and, for a web view, its url: first from the
	 * bundle, then from the preferences, whose copy is removed once read.
	 */
	@Override
	public void restoreCurrentFragment(Bundle savedInstanceState)
	{
		setCurrentFragment((BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment"));
		setActionBarHidden(savedInstanceState.getBoolean("actionBarHidden", true));
		setLevel(savedInstanceState.getString("level", getLevel()));
		if (getCurrentFragment() instanceof WebviewFragment)
		{
			if (savedInstanceState.getString("url") != null)
			{
				setUrl(savedInstanceState.getString("url"));
			}
			else
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				if (prefs.getString("url", null) != null)
				{
					setUrl(prefs.getString("url", null));
					prefs.edit().remove("url").commit();
				}
			}
			((WebviewFragment) getCurrentFragment()).setUrl(getUrl());
			((WebviewFragment) getCurrentFragment()).setSavedInstanceState(savedInstanceState);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Back pops the fragment stack; on the login screen itself it leaves the app, as Overview does,
	 * since Overview would only send a user without a session back here.
	 */
	@Override
	public void onBackPressed()
	{
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			super.onBackPressed();
			// The login screen or the registration form is back, neither with the action bar.
			setCurrentFragment((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.welcome_container));
			setActionBarHidden(true);
			getSupportActionBar().hide();
		}
		else
		{
			moveTaskToBack(true);
		}
	}
}
