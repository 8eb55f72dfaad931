package com.seltatec.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import de.velvilia.app.Constants;

/**
 * Webkit class for interfacing Javascript with native code
 *
 */
public class JavaScriptInterface
{
	/**
	 * Used only for the package lookups in getAppVersionName and getAppVersionCode.
	 */
	Context mContext;

	/**
	 * Flag to determine whether the instrumenting is waiting for a photo upload or not 
	 */
    private boolean photo;
    
    /**
     * Name of the variable for whom the photo will be tied to
     */
    private String varname;
    
    /**
     * Requested size of the thumbnail
     */
    private int thumbnailSize;
    
    /**
     * ID of the selected language
     */
    private int langId;
    
    /**
     * Flag that tells whether the WebView requests to leave the Instrumenting step for the user's survey list
     */
    private boolean activities;
    
    /**
     * The SurveyDetailsFragment this interface works for
     */
    private SurveyDetailsFragment delegate;
    
    JavaScriptInterface(Context c)
    {
        mContext = c;

    }
	

    /**
     * Flag to determine whether user choose 'Mit Foto versenden'
     * @param photoUpload True if user choose 'Mit Foto versenden' otherwise false
     */
    @JavascriptInterface   
    public void setPhotoUpload(String photoUpload)
    {
    	// JavaScript passes strings: only exactly "true" sets the flag, and anything else,
    	// including null, clears it.
    	this.setPhoto(photoUpload != null && photoUpload.equals("true"));    	
    	Log.d(Constants.TAG, "getPhoto: " + this.isPhoto());
    }
    
    /**
     * Flag that indicates the user wants to exit the Instruementing step
     * @param gotoActivities True if user choose 'Abbrechen' otherwise false
     */
    @JavascriptInterface   
    public void setGotoActivities(String gotoActivities)
    {
    	// Same rule as setPhotoUpload. When the flag is true, the delegate's activity is finished,
    	// so setDelegate must have been called and the delegate must be attached.
    	this.setActivities(gotoActivities != null && gotoActivities.equals("true"));
    	Log.d(Constants.TAG, "getActivities: " + this.isActivities());
    	if(this.isActivities())
    	{
    		// return to the activities
    		Log.d(Constants.TAG, "Returning to activities...");
    		this.getDelegate().getActivity().finish();
    	}
    }
    
    /**
     * Returns the flag for indicating whether the user have chosen to upload a photo for a photo question
     * @return True if user has chosen to upload photo otherwise false
     */
    @JavascriptInterface
    public boolean isPhoto()
	{
		return photo;
	}

	
	@JavascriptInterface
	public void setPhoto(boolean photo)
	{
		this.photo = photo;
	}
	
	/**
	 * Gets the varname for a photo question
	 * @return Name of the varname
	 */
	@JavascriptInterface
	public String getVarname()
	{
		return varname;
	}

	@JavascriptInterface
	public void setVarname(String varname)
	{
		this.varname = varname;
	}

	/**
	 * Gets the size of the thumbnail
	 * @return Size of the thumbnail
	 */
	@JavascriptInterface
	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	@JavascriptInterface
	public void setThumbnailSize(int thumbnailSize)
	{
		this.thumbnailSize = thumbnailSize;
	}
	
	/**
	 * Gets the ID of the selected language
	 * @return ID of the selected language
	 */
	@JavascriptInterface
	public int getLangId()
	{
		return langId;
	}

	@JavascriptInterface
	public void setLangId(int langId)
	{
		this.langId = langId;
	}	

	@JavascriptInterface
	public boolean isActivities()
	{
		return activities;
	}

	@JavascriptInterface
	public void setActivities(boolean activities)
	{
		this.activities = activities;
	}

	public SurveyDetailsFragment getDelegate()
	{
		return delegate;
	}

	public void setDelegate(SurveyDetailsFragment delegate)
	{
		this.delegate = delegate;
	}

	@JavascriptInterface
	public String getAppVersionName()
	{
		// Stays "N/A" when there is no context or the package lookup fails.
		String versionName = "N/A";
		try
		{
			if(this.mContext != null)
			{
				versionName = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}
	
	@JavascriptInterface
	public int getAppVersionCode()
	{
		// Stays -1 when there is no context or the package lookup fails.
		int versionCode = -1;
		try
		{
			if(this.mContext != null)
			{
				versionCode = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
}
