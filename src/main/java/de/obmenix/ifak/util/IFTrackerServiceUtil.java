package de.obmenix.ifak.util;

import android.content.Context;

import de.obmenix.ifak.services.IFActiveAppTrackDataService;
import de.obmenix.ifak.services.IFConnectivityTrackDataService;
import de.obmenix.ifak.services.IFGpsTrackDataService;
import de.obmenix.ifak.services.IFTrackDataServiceInterface;
import de.obmenix.ifak.services.IFTrafficTrackDataService;
import de.obmenix.ifak.services.IFUrlTrackDataService;

import java.util.ArrayList;
import java.util.List;

public class IFTrackerServiceUtil {

    /** One tracker per tracked-data table. */
    public static List<IFTrackDataServiceInterface> getAllTrackerService(Context context) {
        List<IFTrackDataServiceInterface> trackers = new ArrayList<IFTrackDataServiceInterface>();
        trackers.add(new IFGpsTrackDataService(context));
        trackers.add(new IFUrlTrackDataService(context));
        trackers.add(new IFConnectivityTrackDataService(context));
        trackers.add(new IFActiveAppTrackDataService(context));
        trackers.add(new IFTrafficTrackDataService(context));
        return trackers;
    }
}
