package de.obmenix.ifak.services;

import de.obmenix.ifak.scheduler.IFTrackerSchedulingServiceInterface;

/**
 * One tracker: records its data for an interval and reports back to the scheduling service.
 */
public interface IFTrackDataServiceInterface {

    /**
     * Records this tracker's data for the interval when the active configuration allows it, and
     * calls setTrackerFinished on the scheduling service once, allowed or not.
     */
    void trackData(String intervalUuid, IFTrackerSchedulingServiceInterface schedulingService);
}
