package de.obmenix.ifak.util;

import android.content.Context;

import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.services.IFConfigurationService;

import java.util.UUID;

public class IFDataUtil {

    private static IFDataUtil instance;

    public static synchronized IFDataUtil getInstance() {
        if (instance == null) {
            instance = new IFDataUtil();
        }
        return instance;
    }

    /**
     * A new interval of the current user, starting now and lasting the active trace interval; not
     * yet stored.
     */
    public IFInterval createNewInterval(Context context) throws Exception {
        IFInterval interval = new IFInterval();
        interval.setUuid(UUID.randomUUID().toString());
        interval.setInterval(IFConfigurationService.getInstance(context).getTraceInterval());
        interval.setTime(System.currentTimeMillis());
        interval.setUserid(IFMingleUserService.getInstance(context).getCurrentUserFromDatabase().getUserid());
        return interval;
    }
}
