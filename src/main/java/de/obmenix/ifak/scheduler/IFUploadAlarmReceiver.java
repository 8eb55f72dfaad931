/*
 * Alarm receiver for periodic uploads: each firing starts IFUploadSchedulingService under a wake
 * lock and reschedules itself after the configured upload interval. setAlarm starts the chain, and
 * init points the pending intent back at this receiver.
 */
package de.obmenix.ifak.scheduler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.obmenix.ifak.services.IFConfigurationService;

public class IFUploadAlarmReceiver extends IFAbstractAlarmReceiver {

    @Override
    protected void init(Context context) {
        Intent intent = new Intent(context, IFUploadAlarmReceiver.class);
        super.init(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("trackingmodule", "UploadAlarmtimer triggered");
        Intent service = new Intent(context, IFUploadSchedulingService.class);
        super.onReceive(context, intent, service);
    }


    public void setAlarm(Context context) {
        long intervalTime = getIntervalTime(context);
        super.setAlarm(context, intervalTime);
    }

    @Override
    protected long getIntervalTime(Context context) {
        // The base class raises values below 1000 ms to 1000 ms.
        return IFConfigurationService.getInstance(context).getUploadInterval();
    }
}
