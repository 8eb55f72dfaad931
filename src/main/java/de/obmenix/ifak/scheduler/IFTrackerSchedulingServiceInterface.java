/*
 * Callback that trackers use to tell the scheduling service their part of a round is done.
 */
package de.obmenix.ifak.scheduler;

import de.obmenix.ifak.services.IFTrackDataServiceInterface;

public interface IFTrackerSchedulingServiceInterface {

    void setTrackerFinished(IFTrackDataServiceInterface tracker);
}
