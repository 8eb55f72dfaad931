/*
 * Abstract GCM callback base that logs each event and shows a short toast when registration fails.
 * It passes new or removed registration ids to DeviceToken, which reports them to the backend and
 * updates the stored preferences and the GCM server flag.
 */
package com.melvador.core.gcm;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melvador.core.services.DeviceToken;
import com.google.android.gcm.GCMBaseIntentService;

public abstract class GCMIntentService extends GCMBaseIntentService {

	  @Override
      protected void onError(Context context, String errorId) {
		  	Log.d("MelvadorFramework", "onError: "+errorId);
		  	Toast.makeText(this, "GCM registration failed: "+errorId, Toast.LENGTH_SHORT).show();
      }

      @Override
      protected void onRegistered(Context context, String regId) {
    	  	Log.d("MelvadorFramework", "onRegistered: "+regId);
    	  	DeviceToken.registerDeviceForGCM(context, regId); 
      }

      @Override
      protected void onUnregistered(Context context, String regId) {
    	  	Log.d("MelvadorFramework", "onUnregistered: "+regId);
    	  	DeviceToken.unregisterDeviceFromGCM(context, regId);
      }
}
