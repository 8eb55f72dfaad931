/*
 * Runs one tracking round per wakeful intent. It takes the shared permit that upload rounds also
 * use, trims the database if needed and, when any tracker is allowed, stores a new interval and
 * asks each tracker to record data under that interval's id. Trackers report back through
 * setTrackerFinished, possibly later. The permit and wake lock are released when no tracker is
 * allowed, when an exception reaches the catch, or once every tracker has reported. The fields
 * carry per-round state from onHandleIntent to those callbacks.
 */
package de.obmenix.ifak.scheduler;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.persistence.dao.IFSurveyConfigDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.services.IFConfigurationService;
import de.obmenix.ifak.services.IFTrackDataServiceInterface;
import de.obmenix.ifak.util.IFConcurrentUtil;
import de.obmenix.ifak.util.IFDataUtil;
import de.obmenix.ifak.util.IFDatabaseUtil;
import de.obmenix.ifak.util.IFTrackerServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class IFTrackerSchedulingService extends IntentService implements IFTrackerSchedulingServiceInterface {

    /**
     * Kept so setTrackerFinished, called after onHandleIntent returns, can still complete the
     * wakeful intent.
     */
    private Intent intent;

    private List<IFTrackDataServiceInterface> listOfAllTrackers;
    /**
     * Completion is judged by comparing its size with listOfAllTrackers.
     */
    private List<IFTrackDataServiceInterface> listOfFinishedTrackers;

    public IFTrackerSchedulingService() {
        super("TrackerSchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("trackingmodule", "Tracker routine started");
        try {
            // Waits until an upload round or a previous tracking round gives the permit back.
            IFConcurrentUtil.available.acquire();
        } catch (InterruptedException ex) {
            IFLogger.getInstance(getApplicationContext()).logErr(this, "Could not start transaction", ex);
            // The interrupt flag is restored, and the wake lock is still released so the device
            // can sleep.
            Thread.currentThread().interrupt();
            IFTrackerAlarmReceiver.completeWakefulIntent(intent);
            IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "tracking aquire error");
            return;
        }
        try {
            IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "tracking locked");
            this.intent = intent;
            IFLogger.getInstance(getApplicationContext()).logInfo(this, "onHandleIntent triggered");
            IFDatabaseUtil.getInstance(getApplicationContext()).reduceDBSizeIfNecessary();

            listOfAllTrackers = IFTrackerServiceUtil.getAllTrackerService(getApplicationContext());

            if (!checkIfAnyTrackerIsActive()) {
                IFConcurrentUtil.available.release();
                IFTrackerAlarmReceiver.completeWakefulIntent(intent);
            } else {
                IFInterval newInterval = IFDataUtil.getInstance().createNewInterval(getApplicationContext());
                IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "interval:" + newInterval.getUuid());
                IFDataManager.getInstance(getApplicationContext()).getIntervalDAO().insert(newInterval);
                // The list is created before any trackData call, so a tracker that reports back
                // synchronously finds it ready.
                listOfFinishedTrackers = new ArrayList<>();
                // lock and wake lock are released in setTrackerFinished once all trackers reported back
                for (IFTrackDataServiceInterface tracker : listOfAllTrackers) {
                    // Every tracker in the list is called, not only the allowed ones, and
                    // completion waits for reports from the full list.
                    tracker.trackData(newInterval.getUuid(), this);
                }
            }
        } catch (Exception ex) {
            IFLogger.getInstance(getApplicationContext()).logErr(this, "Tracking failed and unlocked", ex);
            IFConcurrentUtil.available.release();
            IFTrackerAlarmReceiver.completeWakefulIntent(intent);
            Log.d("trackingmodule", "Tracking routine completed with errors");
        }


    }

    /**
     * Example: with three trackers of which only one is allowed, cnt ends at 1 and the result is
     * true; with none allowed it is false.
     */
    private boolean checkIfAnyTrackerIsActive() throws Exception {
        int cnt = 0;
        for (IFTrackDataServiceInterface tracker : listOfAllTrackers) {
            if (IFConfigurationService.getInstance(getApplicationContext()).isTrackerAllowed(tracker)) {
                cnt++;
            }
        }
        return cnt != 0;
    }

    /**
     * Counts the current survey configurations of the user stored in the database; true when there
     * is at least one.
     */
    private boolean checkIfAnySurveyIsActive() throws Exception {
        IFSurveyConfigDAO surveyDao = IFDataManager.getInstance(this).getSurveyConfigDAO(this);
        int numberOfCurrentSurveys = surveyDao.loadCurrentSurveyConfigurationsForUser(
                IFMingleUserService.getInstance(this).getCurrentUserFromDatabase().getUserid()).size();
        return numberOfCurrentSurveys != 0;
    }


    @Override
    public synchronized void setTrackerFinished(IFTrackDataServiceInterface tracker) {
        listOfFinishedTrackers.add(tracker);
        if (listOfAllTrackers.size() == listOfFinishedTrackers.size()) {
            IFLogger.getInstance(getApplicationContext()).logInfo("ifak", "tracking unlocked");
            IFConcurrentUtil.available.release();
            IFTrackerAlarmReceiver.completeWakefulIntent(intent);
            Log.d("trackingmodule", "Tracking routine completed normally");
        }
    }
}
