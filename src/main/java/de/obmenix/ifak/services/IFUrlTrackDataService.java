package de.obmenix.ifak.services;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.obmenix.ifak.model.IFTrackedDataUrl;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.persistence.ormmapper.IFCommonConfigRowMapper;

/**
 * The URL last visited in the browser's history, one per interval; nothing when the device has no
 * browser history to read.
 */
public class IFUrlTrackDataService extends IFAbstractTrackDataService {

    private static final Uri BROWSER_HISTORY = Uri.parse("content://browser/bookmarks");

    public IFUrlTrackDataService(Context context) {
        super(context);
    }

    @Override
    protected String getConfigurationKey() {
        return IFCommonConfigRowMapper.COLUMN_URL_TRACKING_ENABLED;
    }

    @Override
    protected void recordData(String intervalUuid, String surveyIds) throws Exception {
        Cursor cursor = context.getContentResolver().query(BROWSER_HISTORY, new String[] { "url" }, null, null, "date DESC");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                IFTrackedDataUrl url = new IFTrackedDataUrl();
                url.setUrl(cursor.getString(0));
                IFDataManager.getInstance(context).getUrlDAO().insert(stamp(url, intervalUuid, surveyIds));
            }
        } finally {
            cursor.close();
        }
    }
}
