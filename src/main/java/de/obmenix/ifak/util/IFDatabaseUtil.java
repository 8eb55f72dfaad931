package de.obmenix.ifak.util;

import android.content.Context;

import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.services.IFConfigurationService;

/**
 * Keeps the database file under the active configuration's storage limit: the byte limit and the
 * percentage of the app storage's size, each when set (above 0).
 */
public class IFDatabaseUtil {

    /** Intervals whose data one round drops when the file is over the limit. */
    private static final int NUMBER_OF_DELETING_INTERVALS = 10;

    private Context context;

    private IFDatabaseUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new one on the given context: it keeps nothing between calls. */
    public static IFDatabaseUtil getInstance(Context context) {
        return new IFDatabaseUtil(context);
    }

    /**
     * Drops the tracked data of the oldest intervals when the file has passed the limit; the
     * intervals stay, marked deleted.
     */
    public void reduceDBSizeIfNecessary() throws Exception {
        IFDataManager dataManager = IFDataManager.getInstance(context);
        IFConfigurationService configuration = IFConfigurationService.getInstance(context);
        long limit = configuration.getMaximumLocalStorageInBytes() > 0 ? configuration.getMaximumLocalStorageInBytes() : Long.MAX_VALUE;
        if (configuration.getMaximumLocalStorageInPercent() > 0) {
            limit = Math.min(limit, (long) (context.getFilesDir().getTotalSpace() * configuration.getMaximumLocalStorageInPercent() / 100));
        }
        if (dataManager.getDBSize() > limit) {
            dataManager.getIntervalDAO().deleteLastIntervalEntries(context, NUMBER_OF_DELETING_INTERVALS);
        }
    }
}
