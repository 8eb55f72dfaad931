package de.obmenix.ifak.services;

import android.app.ActivityManager;
import android.content.Context;

import de.obmenix.ifak.model.IFTrackedDataActiveApp;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;

/**
 * The process in the foreground, once per interval; nothing when none is.
 */
public class IFActiveAppTrackDataService extends IFAbstractTrackDataService {

    public IFActiveAppTrackDataService(Context context) {
        super(context);
    }

    @Override
    protected String getConfigurationKey() {
        return IFCommonConfigRowMapper.COLUMN_ACTIVE_APP_TRACKING_ENABLED;
    }

    @Override
    protected void recordData(String intervalUuid, String surveyIds) throws Exception {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                IFTrackedDataActiveApp activeApp = new IFTrackedDataActiveApp();
                activeApp.setActiveApp(process.processName);
                IFDataManager.getInstance(context).getActiveAppDAO().insert(stamp(activeApp, intervalUuid, surveyIds));
                return;
            }
        }
    }
}
