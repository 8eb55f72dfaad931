package com.seltatec.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.velvilia.app.R;

/**
 * The screen for a user without a session: R.id.welcome_container holds the LoginFragment first,
 * then the RegistrationFragment or the web views the two open. The action bar stays hidden on the
 * login screen; the fragments show it for their web views.
 */
public class Welcome extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		if (savedInstanceState == null)
		{
			LoginFragment loginFragment = new LoginFragment();
			setCurrentFragement(loginFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.welcome_container, loginFragment, "LoginFragment");
			ft.commit();
		}
		else
		{
			setActionBarHidden(savedInstanceState.getBoolean("actionBarHidden", true));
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
	 * Back pops the fragment stack; on the login screen itself it leaves the app, as Overview does,
	 * since Overview would only send a user without a session back here.
	 */
	@Override
	public void onBackPressed()
	{
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			super.onBackPressed();
		}
		else
		{
			moveTaskToBack(true);
		}
	}
}
