/*
 * Runs one upload round per wakeful intent, holding the same permit that tracking rounds use so
 * the two never overlap. Inside it, it downloads the survey configuration and then sends recorded
 * intervals to the server, but only when Wi-Fi is connected or the Wi-Fi-only setting is off. Once
 * the permit is taken, the finally block releases it and completes the wakeful intent whatever the
 * outcome.
 */
package de.obmenix.ifak.scheduler;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.rest.IFRestService;
import de.obmenix.ifak.services.IFConfigurationService;
import de.obmenix.ifak.util.IFConcurrentUtil;

public class IFUploadSchedulingService extends IntentService {

    public IFUploadSchedulingService() {
        super("IFUploadSchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("trackingmodule", "Upload routine started");
        try {
            IFConcurrentUtil.available.acquire();
        } catch (InterruptedException ex) {
            IFLogger.getInstance(getApplicationContext()).logErr(this, "Could not start transaction", ex);
            Thread.currentThread().interrupt();
            // completeWakefulIntent is a static method of WakefulBroadcastReceiver, so calling it
            // through the tracker receiver still releases the wake lock of this upload intent.
            IFTrackerAlarmReceiver.completeWakefulIntent(intent);
            IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "upload aquire error");
            return;
        }
        try {
            IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "upload locked");
            IFLogger.getInstance(getApplicationContext()).logInfo(this, "onHandleIntent triggered");

            boolean isOnlySendWithWifiEnabled = IFConfigurationService.getInstance(getApplicationContext()).isOnlySendWithWifiEnabled();
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Since && binds tighter than ||, this reads as (Wi-Fi-only and Wi-Fi connected) or
            // not Wi-Fi-only. Example: Wi-Fi-only on with Wi-Fi off skips the upload, and
            // Wi-Fi-only off uploads on any network.
            if (isOnlySendWithWifiEnabled && mWifi.isConnected() || !isOnlySendWithWifiEnabled) {
                IFRestService restService = IFRestService.getInstance(getApplicationContext());

                restService.downloadSurveyConfigFromServer();

                // If the download throws, the catch is reached and intervals are not sent in this
                // round.
                restService.sendIntervalsToServer();
            }
        } catch (Exception ex) {
            IFLogger.getInstance(getApplicationContext()).logErr(this, "Tracking failed", ex);
        } finally {
            // Runs after success, after a caught exception and after a skipped upload alike.
            IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "upload unlocked");
            IFConcurrentUtil.available.release();
            IFTrackerAlarmReceiver.completeWakefulIntent(intent);
        }
        Log.d("trackingmodule", "Upload routine completed");
    }
}
