package de.obmenix.ifak.services;

import android.content.Context;
import android.net.TrafficStats;

import de.obmenix.ifak.model.IFTrackedDataTraffic;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;

/**
 * The device's byte counters since boot (TrafficStats.UNSUPPORTED where it keeps none), once per
 * interval.
 */
public class IFTrafficTrackDataService extends IFAbstractTrackDataService {

    public IFTrafficTrackDataService(Context context) {
        super(context);
    }

    @Override
    protected String getConfigurationKey() {
        return IFCommonConfigRowMapper.COLUMN_TRAFFIC_TRACKING_ENABLED;
    }

    @Override
    protected void recordData(String intervalUuid, String surveyIds) throws Exception {
        IFTrackedDataTraffic traffic = new IFTrackedDataTraffic();
        traffic.setBytesReceived(TrafficStats.getTotalRxBytes());
        traffic.setBytesTransmitted(TrafficStats.getTotalTxBytes());
        IFDataManager.getInstance(context).getTrafficDAO().insert(stamp(traffic, intervalUuid, surveyIds));
    }
}
