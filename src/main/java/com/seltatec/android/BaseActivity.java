package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.velvilia.app.Constants;

/**
 * Holds state shared by the fragments hosted here: the running task, the progress dialog, the
 * font, the current fragment and the instrumenting values (url, level, surveyId). The level starts
 * as "login".
 */
@SuppressLint("HandlerLeak")
public class BaseActivity extends SherlockFragmentActivity
{
	/**
	 * The asynchronous task currently being performed
	 */
	private AsyncTask<String, Void, Void> currentTask;

	/**
	 * Indicates whether the action bar should be hidden or not
	 */
	private boolean actionBarHidden = true;

	/**
	 * Indicates the current URL of the fragment
	 */
	private String url;

	/**
	 * Indicates the current level that the fragment is in the case of
	 * instrumenting
	 */
	private String level = "login";
	
	/**
	 * Indicates the surveyId is the case of instrumenting
	 */
	private String surveyId;
	
	/**
	 * Progress dialog to be displayed when the http request is being made to
	 * the server
	 */
	private ProgressDialog progressDialog;

	/**
	 * The app's font type face
	 */
	private Typeface typeFace;
	
	/**
	 * The name of the current fragment
	 */
	private String currentFragmentName;
	
	/**
	 * The current fragment being displayed by the Activity
	 */
	private BaseFragment currentFragment;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The fragment reference written by putFragment below is looked up against the fragment
		// state that super has just saved.
		super.onSaveInstanceState(outState);
		if (getCurrentFragment() != null)
		{
			try
			{
				/*
				 * Note that this may throw an IllegalStateException if called
				 * from an already paused or stopped activity
				 */
				getSupportFragmentManager().putFragment(outState, "currentFragment",	getCurrentFragment());
				// These keys are written only when a current fragment exists and putFragment did
				// not throw. Null values are skipped, so code reading them back gets null for a
				// missing key.
				outState.putBoolean("actionBarHidden", this.isActionBarHidden());
				if (this.getUrl() != null)
				{
					outState.putString("url", this.getUrl());
				}
				if (this.getLevel() != null)
				{
					outState.putString("level", this.getLevel());
				}
				if (this.getSurveyId() != null)
				{
					outState.putString("surveyId", this.getSurveyId());
				}
			}
			catch (IllegalStateException e)
			{
			}
		} else
		{
			Log.d(Constants.TAG, "No fragment to save!");
		}
	}

	/**
	 * Checks if the device is connected to the network
	 * @return Returns true if the device is connected otherwise false
	 */
	public boolean isNetworkAvailable()
	{
		// Uses the application context, so the service lookup does not depend on this activity.
		ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			// Any network in the CONNECTED state counts, whatever its type. If there is no manager
			// or no network info, this returns false.
			NetworkInfo netInfo[] = cm.getAllNetworkInfo();
			if (netInfo != null)
			{
				for (int i = 0; i < netInfo.length; i++)
				{
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	protected void cancelCurrentTask()
	{
		// A null or already cancelled task is left alone. cancel(true) also interrupts a task that
		// is running, and any exception is only logged.
		if(this.getCurrentTask() != null && ! this.getCurrentTask().isCancelled())
		{
			try
			{
				this.getCurrentTask().cancel(true);
			}
			catch(Exception ex)
			{
				Log.d(Constants.TAG, ex.getMessage());
			}
		}    	
	}
	
	/**
	 * Handler to dismiss waiting / progress dialog
	 */
	protected volatile Handler dismissDialogHandler = new Handler() {
		// Created on the thread that constructs the activity, so messages sent from background
		// work dismiss the dialog on that thread. The content of the message is ignored.
		@Override
		public void handleMessage(Message msg)
		{
			dismissDialog();
		}
	};

	/**
	 * Checks whether the progress dialog is showing and if found to be then
	 * dismiss it
	 */
	public void dismissDialog()
	{
		// Only a dialog that is still showing is dismissed. A RuntimeException from dismiss, for
		// example when its window is already gone, is ignored.
		if (this.getProgressDialog() != null && this.getProgressDialog().isShowing())
		{
			try
			{
				this.getProgressDialog().dismiss();
			}
			catch (RuntimeException ex)
			{

			}
		}
	}
	

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		// Each attached fragment overwrites the name, so it holds the last fragment attached. It
		// is not cleared on detach.
		super.onAttachFragment(fragment);
		if(fragment != null)
		{
			this.setCurrentFragmentName(fragment.getClass().getSimpleName());
		}
	}

	public AsyncTask<String, Void, Void> getCurrentTask()
	{
		return currentTask;
	}

	public void setCurrentTask(AsyncTask<String, Void, Void> currentTask)
	{
		this.currentTask = currentTask;
	}

	public BaseFragment getCurrentFragment()
	{
		return currentFragment;
	}

	public void setCurrentFragment(BaseFragment currentFragment)
	{
		this.currentFragment = currentFragment;
	}

	public boolean isActionBarHidden()
	{
		return actionBarHidden;
	}

	public void setActionBarHidden(boolean actionBarHidden)
	{
		this.actionBarHidden = actionBarHidden;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getLevel()
	{
		return level;
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public String getSurveyId()
	{
		return surveyId;
	}

	public void setSurveyId(String surveyId)
	{
		this.surveyId = surveyId;
	}
	
	public ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}

	public Typeface getTypeFace()
	{
		// The font is loaded from assets on first use and cached after that.
		if(this.typeFace == null)
		{
			this.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/Bliss2R.otf"));
		}
		return typeFace;
	}

	public void setTypeFace(Typeface typeFace)
	{
		this.typeFace = typeFace;
	}

	public String getCurrentFragmentName()
	{
		return currentFragmentName;
	}

	public void setCurrentFragmentName(String currentFragmentName)
	{
		this.currentFragmentName = currentFragmentName;
	}
	
}
