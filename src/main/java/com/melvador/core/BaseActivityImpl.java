package com.melvador.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.services.INotification;
import com.melvador.core.services.NotificationService;
import com.melvador.core.tracking.AppTrackingImpl;

import de.obmenix.ifak.R;

/**
 * Base activity that builds its configuration on create, opens and closes a tracking session
 * around each visible period, and can start and bind NotificationService on request.
 */
public class BaseActivityImpl extends Activity implements BaseActivity {

    private INotification notificationService = null;
    private ServiceConnection conn;
    private boolean started = false;
    private String appVersion;
    private Configuration configuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MelvadorFramework", "Initializing configuration...");
        this.setConfiguration(ConfigurationFactory.newConfiguration(
                PreferenceManager.getDefaultSharedPreferences(this),
                getString(R.string.melvador_username),
                getString(R.string.melvador_app_id),
                getString(R.string.melvador_stage),
                getString(R.string.melvador_api_key),
                getString(R.string.melvador_development_host),
                getString(R.string.melvador_production_host),
                getString(R.string.melvador_production_tracking_host)));
    }

    public void onResume() {
        super.onResume();
        // The version is passed only when setAppVersion was called before this point; otherwise
        // the version-less session call is used.
        if (this.getAppVersion() != null) {
            new AppTrackingImpl().startSession(this.getAppVersion());
        }
        else {
            new AppTrackingImpl().startSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop, which has already made the same finishSession call.
        if (this.getAppVersion() != null) {
            new AppTrackingImpl().finishSession(this.getAppVersion());
        }
        else {
            new AppTrackingImpl().finishSession();
        }
        // Unbind only if this activity started the service; releaseService is a no-op once conn is
        // null.
        if (started)
            releaseService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.getAppVersion() != null) {
            new AppTrackingImpl().finishSession(this.getAppVersion());
        }
        else {
            new AppTrackingImpl().finishSession();
        }
    }

    /**
     * started is never cleared, so calling this again, even after releaseService, neither restarts
     * nor rebinds.
     */
    public void startService() {
        if (! started) {
            Intent i = new Intent(this, NotificationService.class);
            // Starting as well as binding keeps the service running after the activity unbinds.
            startService(i);
            Log.d("Melvador", "Trying to start Notification Service...");
            started = true;
            initService();
        }
    }

    protected void initService() {
        // The null check prevents a second binding; BIND_AUTO_CREATE creates the service if it is
        // not running.
        if (conn == null) {
            conn = new NotificationServiceConnection();
            Intent i = new Intent(this, NotificationService.class);
            bindService(i, conn, Context.BIND_AUTO_CREATE);
            Log.d("Melvador", "Trying to bind Notification Service...");
        }
    }

    public void releaseService() {
        if (conn != null) {
            unbindService(conn);
            // Clearing conn stops a second unbindService call, which the platform rejects for an
            // unregistered connection.
            conn = null;
            Log.d("Melvador", "Trying to unbind Notification Service...");
        }
    }

    class NotificationServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className,
                                       IBinder boundService ) {
            // notificationService stays null until binding completes and again after a disconnect,
            // so callers must check it.
            notificationService = INotification.Stub.asInterface(boundService);
            Log.d("Melvador", "Connected to Notification Service");
        }

        public void onServiceDisconnected(ComponentName className) {
            notificationService = null;
            Log.d("Melvador", "Notification Service disconnected");
        }
    }

    protected boolean runningOnEmulator() {
        // A missing ANDROID_ID is treated as an emulator; any non-null value returns false.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if( androidId == null ) {
            return true;
        } else {
            return false;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
