package de.obmenix.ifak.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import de.obmenix.ifak.model.IFTrackedDataGPS;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;

/**
 * One location sample per interval: whether GPS is on and the last GPS fix, if there is one.
 */
public class IFGpsTrackDataService extends IFAbstractTrackDataService {

    public IFGpsTrackDataService(Context context) {
        super(context);
    }

    @Override
    protected String getConfigurationKey() {
        return IFCommonConfigRowMapper.COLUMN_GPS_TRACKING_ENABLED;
    }

    @Override
    protected void recordData(String intervalUuid, String surveyIds) throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        IFTrackedDataGPS gps = new IFTrackedDataGPS();
        gps.setGpsEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            gps.setGpsReceiving(true);
            gps.setLat(location.getLatitude());
            gps.setLon(location.getLongitude());
            gps.setAccuracy(location.getAccuracy());
        }
        IFDataManager.getInstance(context).getGpsDAO().insert(stamp(gps, intervalUuid, surveyIds));
    }
}
