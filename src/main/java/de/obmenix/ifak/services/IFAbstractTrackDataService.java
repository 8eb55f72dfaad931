package de.obmenix.ifak.services;

import android.content.Context;

import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFAbstractTrackedData;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.scheduler.IFTrackerSchedulingServiceInterface;

/**
 * Base of the trackers: records when the active configuration allows it and reports back once,
 * whatever happened. A failure is logged and leaves the interval without this tracker's data.
 */
public abstract class IFAbstractTrackDataService implements IFTrackDataServiceInterface {

    protected Context context;

    protected IFAbstractTrackDataService(Context context) {
        this.context = context;
    }

    /** The active configuration's key that turns this tracker on. */
    protected abstract String getConfigurationKey();

    /** Stores this tracker's data for the interval; each entry is stamped through stamp. */
    protected abstract void recordData(String intervalUuid, String surveyIds) throws Exception;

    @Override
    public void trackData(String intervalUuid, IFTrackerSchedulingServiceInterface schedulingService) {
        try {
            if (IFConfigurationService.getInstance(context).isTrackerAllowed(this)) {
                recordData(intervalUuid, getCurrentSurveyIds());
            }
        } catch (Exception e) {
            IFLogger.getInstance(context).logErr(this, "Could not track data", e);
        } finally {
            schedulingService.setTrackerFinished(this);
        }
    }

    protected <T extends IFAbstractTrackedData> T stamp(T data, String intervalUuid, String surveyIds) {
        data.setInterval(intervalUuid);
        data.setTime(System.currentTimeMillis());
        data.setSurveyids(surveyIds);
        return data;
    }

    /** The ids of the user's current survey configurations, comma separated ("" for none). */
    private String getCurrentSurveyIds() throws Exception {
        StringBuilder surveyIds = new StringBuilder();
        for (IFSurveyConfig surveyConfig : IFDataManager.getInstance(context).getSurveyConfigDAO(context)
                .loadCurrentSurveyConfigurationsForUser(
                        IFMingleUserService.getInstance(context).getCurrentUserFromDatabase().getUserid())) {
            surveyIds.append(surveyIds.length() == 0 ? "" : ",").append(surveyConfig.getSurveyID());
        }
        return surveyIds.toString();
    }
}
