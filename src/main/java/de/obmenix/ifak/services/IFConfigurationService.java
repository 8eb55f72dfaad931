package de.obmenix.ifak.services;

import android.content.Context;
import android.content.SharedPreferences;

import de.obmenix.ifak.listener.IFOnConfigChangedImpl;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;

/**
 * Reads the active configuration, which IFOnConfigChangedImpl keeps in the preferences
 * "current_active_configuration" under the common_config column names. Before the first
 * calculation nothing is allowed and all values are 0.
 */
public class IFConfigurationService {

    private SharedPreferences activeConfiguration;

    private IFConfigurationService(Context context) {
        activeConfiguration = context.getApplicationContext().getSharedPreferences(
                IFOnConfigChangedImpl.ACTIVE_CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A new one on the given context: it keeps nothing between calls. */
    public static IFConfigurationService getInstance(Context context) {
        return new IFConfigurationService(context);
    }

    /** Milliseconds between two tracking rounds. */
    public long getTraceInterval() {
        return activeConfiguration.getLong(IFCommonConfigRowMapper.COLUMN_TRACE_INTERVAL, 0);
    }

    /** Milliseconds between two uploads. */
    public long getUploadInterval() {
        return activeConfiguration.getLong(IFCommonConfigRowMapper.COLUMN_UPLOAD_INTERVAL, 0);
    }

    public boolean isOnlySendWithWifiEnabled() {
        return activeConfiguration.getBoolean(IFCommonConfigRowMapper.COLUMN_SEND_ONLY_WITH_WIFI, false);
    }

    public long getMaximumLocalStorageInBytes() {
        return activeConfiguration.getLong(IFCommonConfigRowMapper.COLUMN_MAXIMUM_LOCAL_STORAGE_IN_BYTES, 0);
    }

    public float getMaximumLocalStorageInPercent() {
        return activeConfiguration.getFloat(IFCommonConfigRowMapper.COLUMN_MAXIMUM_LOCAL_STORAGE_IN_PERCENT, 0);
    }

    /** Whether the active configuration turns the tracker's kind of data on. */
    public boolean isTrackerAllowed(IFTrackDataServiceInterface tracker) {
        return tracker instanceof IFAbstractTrackDataService && activeConfiguration.getBoolean(
                ((IFAbstractTrackDataService) tracker).getConfigurationKey(), false);
    }
}
