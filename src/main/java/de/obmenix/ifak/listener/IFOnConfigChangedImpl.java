package de.obmenix.ifak.listener;

import android.content.Context;
import android.content.SharedPreferences;

import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFCommonConfig;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;
import de.obmenix.ifak.util.IFConfigurationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the active configuration up to date: the strictest of the current user's default
 * configuration and his current survey configurations, stored in the preferences
 * ACTIVE_CONFIGURATION_PREFERENCES under the common_config column names.
 */
public class IFOnConfigChangedImpl implements IFOnConfigChangedListener {

  public static final String ACTIVE_CONFIGURATION_PREFERENCES = "current_active_configuration";

  private Context context;

  public IFOnConfigChangedImpl (Context context) {
    this.context = context.getApplicationContext();
  }

  public void recalculateActiveConfiguration () throws Exception {
    IFUser currentUser = IFMingleUserService.getInstance(context).getCurrentUserFromDatabase();
    IFDataManager dataManager = IFDataManager.getInstance(context);
    List<IFCommonConfig> configs = new ArrayList<IFCommonConfig>();
    configs.add(dataManager.getDefaultConfigDAO(context).loadDefaultConfigurationForUser(currentUser.getUserid()));
    configs.addAll(dataManager.getSurveyConfigDAO(context).loadCurrentSurveyConfigurationsForUser(currentUser.getUserid()));
    IFCommonConfig active = IFConfigurationUtil.getStrictestConfig(configs);

    SharedPreferences.Editor editor = context.getSharedPreferences(ACTIVE_CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE).edit();
    editor.putLong(IFCommonConfigRowMapper.COLUMN_TRACE_INTERVAL, active.getTraceInterval());
    editor.putLong(IFCommonConfigRowMapper.COLUMN_UPLOAD_INTERVAL, active.getUploadInterval());
    editor.putLong(IFCommonConfigRowMapper.COLUMN_MAXIMUM_LOCAL_STORAGE_IN_BYTES, active.getMaximumLocalStorageInBytes());
    editor.putFloat(IFCommonConfigRowMapper.COLUMN_MAXIMUM_LOCAL_STORAGE_IN_PERCENT, active.getMaximumLocalStorageInPercent());
    editor.putBoolean(IFCommonConfigRowMapper.COLUMN_SEND_ONLY_WITH_WIFI, active.isOnlySendDataWithWifiEnabled());
    editor.putBoolean(IFCommonConfigRowMapper.COLUMN_GPS_TRACKING_ENABLED, active.isGpsTrackingEnabled());
    editor.putBoolean(IFCommonConfigRowMapper.COLUMN_URL_TRACKING_ENABLED, active.isUrlTrackingEnabled());
    editor.putBoolean(IFCommonConfigRowMapper.COLUMN_CONNECTIVITY_TRACKING_ENABLED, active.isConnectivityTrackingEnabled());
    editor.putBoolean(IFCommonConfigRowMapper.COLUMN_ACTIVE_APP_TRACKING_ENABLED, active.isActiveAppTrackingEnabled());
    editor.putBoolean(IFCommonConfigRowMapper.COLUMN_TRAFFIC_TRACKING_ENABLED, active.isTrafficTrackingEnabled());
    editor.commit();
  }

  @Override
  public void onInsert (ConfigurationType type) {
    recalculate();
  }

  @Override
  public void onUpdate (ConfigurationType type) {
    recalculate();
  }

  @Override
  public void onDelete (ConfigurationType type) {
    recalculate();
  }

  private void recalculate () {
    try {
      recalculateActiveConfiguration();
    }
    catch (Exception e) {
      IFLogger.getInstance(context).logErr(this, "Could not recalculate the active configuration", e);
    }
  }
}
