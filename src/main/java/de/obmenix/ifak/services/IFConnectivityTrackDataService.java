package de.obmenix.ifak.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.obmenix.ifak.model.IFTrackedDataConnectivity;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;

/**
 * The type of the connected network (WIFI, MOBILE, ...), or NONE, once per interval.
 */
public class IFConnectivityTrackDataService extends IFAbstractTrackDataService {

    public IFConnectivityTrackDataService(Context context) {
        super(context);
    }

    @Override
    protected String getConfigurationKey() {
        return IFCommonConfigRowMapper.COLUMN_CONNECTIVITY_TRACKING_ENABLED;
    }

    @Override
    protected void recordData(String intervalUuid, String surveyIds) throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        IFTrackedDataConnectivity connectivity = new IFTrackedDataConnectivity();
        if (network == null || !network.isConnected()) {
            connectivity.setConnectivity("NONE");
        } else {
            // its number where the network has no name
            connectivity.setConnectivity(network.getTypeName() != null ? network.getTypeName() : String.valueOf(network.getType()));
        }
        IFDataManager.getInstance(context).getConnectivityDAO().insert(stamp(connectivity, intervalUuid, surveyIds));
    }
}
