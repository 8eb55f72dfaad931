/*
 * Base for the app's fragments. It holds a progress dialog, a font loaded on first use and one
 * AsyncTask that subclasses set and later cancel. dismissDialogHandler lets any thread close the
 * dialog by posting a message. saveUrl copies a URL into the host BaseActivity and into shared
 * preferences, and sendLoginIntent broadcasts a login request within the app.
 */
package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.seltatec.android.models.Panelist;

import de.velvilia.app.Constants;

@SuppressLint("HandlerLeak")
public class BaseFragment extends SherlockFragment
{
	
	/**
	 * Progress dialog to be displayed when the http request is being made to the
	 * server
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Stores the app's font type face
	 */
	private Typeface typeFace;
	
	/**
	 * The asynchronous task being performed by this fragment
	 */
	private AsyncTask<String, Void, Void> currentTask;
	
	protected void cancelCurrentTask()
	{
		// Cancels only when a task is set and not already cancelled, and passes true so a running
		// task may be interrupted.
		if(this.getCurrentTask() != null && ! this.getCurrentTask().isCancelled())
		{
			try
			{
				this.getCurrentTask().cancel(true);
			}
			catch(Exception ex)
			{
				// A failure is logged, not thrown, so the caller keeps running.
				Log.d(Constants.TAG, ex.getMessage());
			}
		}    	
	}
	
	/**
	 * Handler to dismiss waiting / progress dialog
	 */
	protected volatile Handler dismissDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// The Handler is built when the fragment is constructed, so it uses that thread's
			// Looper; a background task can send any message to close the dialog on that thread.
			dismissDialog();
		}
	};
	
	protected void sendLoginIntent(String emailAddress)
	{			
		Configuration conf = ConfigurationFactory.getConfiguration();
		
		// send a login intent
		Intent loginIntent = new Intent(Constants.LOGIN_INTENT_ACTION);
		// setPackage limits delivery of the broadcast to receivers in this app's own package.
		loginIntent.setPackage(getActivity().getPackageName());
		loginIntent.putExtra("email", emailAddress);
		loginIntent.putExtra("application_client_key", conf.getApplicationClientKey());
		
		String panelistCode = Panelist.getPanelistCode(PreferenceManager.getDefaultSharedPreferences(this.getSherlockActivity()));
		// The panelist code is added only when one is stored and non-empty, so receivers must
		// treat that extra as optional.
		if(panelistCode != null && panelistCode.length() > 0)
		{
			loginIntent.putExtra("panelist_code", panelistCode);			    				
		}
		// send the login intent
		this.getActivity().sendBroadcast(loginIntent);
	}
	
	protected void saveUrl(String url)
	{
		// Does nothing when the fragment is not attached; the cast requires the host activity to
		// be a BaseActivity.
		if(this.getSherlockActivity() != null)
		{
			BaseActivity baseActivity = (BaseActivity) this.getSherlockActivity();
			baseActivity.setUrl(url);
			// The URL is also written to the default preferences under "url"; commit writes it
			// synchronously before returning.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getSherlockActivity()).edit();
			editor.putString("url", url);
			editor.commit();
		}
	}
	
	/**
	 * Checks whether the progress dialog is showing and if found to be then
	 * dismiss it
	 */
	public void dismissDialog()
	{
		if (this.getProgressDialog() != null && this.getProgressDialog().isShowing())
		{
			try
			{
				// Any RuntimeException thrown by dismiss is swallowed.
				this.getProgressDialog().dismiss();
			}
			catch (RuntimeException ex)
			{

			}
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
		// The font is loaded from the assets once and then cached; the fragment must be attached,
		// because getSherlockActivity is used before anything else.
		if(this.typeFace == null && this.getSherlockActivity().getAssets() != null)
		{
			this.setTypeFace(Typeface.createFromAsset(this.getSherlockActivity().getAssets(), "fonts/Bliss2R.otf"));
		}
		return typeFace;
	}

	public void setTypeFace(Typeface typeFace)
	{
		this.typeFace = typeFace;
	}	
}
