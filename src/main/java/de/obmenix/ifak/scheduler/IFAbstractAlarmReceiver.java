/*
 * Schedules a one-shot wakeup alarm that re-fires the subclass receiver after a subclass-chosen
 * delay, and turns each firing into starting a wakeful service and scheduling the next alarm.
 * Subclasses implement init(Context) by building an Intent aimed at themselves and passing it to
 * init(Context, Intent), which fills the shared alarm manager and pending intent. setAlarm calls
 * init before every scheduling, so those fields are always set before use. The plain onReceive
 * does nothing; subclasses route firings into the three-argument version.
 */
package de.obmenix.ifak.scheduler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public abstract class IFAbstractAlarmReceiver extends WakefulBroadcastReceiver {


    private AlarmManager alarmMgr;

    protected PendingIntent alarmIntent;

    protected abstract void init(Context context);

    protected void init(Context context, Intent intent) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and flags 0 yield the same PendingIntent on every call for an equal
        // Intent, so a new alarm replaces the one already pending for this receiver.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

    }


    /**
     * The service starts before rescheduling; since each alarm fires once, the chain ends if this
     * method is not reached.
     */
    protected void onReceive(Context context, Intent intent, Intent service) {

        startWakefulService(context, service);
        long intervalTime = getIntervalTime(context);
        setAlarm(context, intervalTime);
    }

    protected abstract long getIntervalTime(Context context);

    public void setAlarm(Context context, long intervalTime) {
        Log.d("trackingmodule", "Scheduling " + getClass().getSimpleName() + " for " + intervalTime + "ms");
        // never schedule sooner than one second ahead
        long calcIntervalTime = Math.max(1000, intervalTime);
        // Example: an interval of 250 or of 0 becomes 1000 ms, while 60000 stays 60000.
        init(context);

        // From KitKat on, plain set may be deferred and batched by the system, so setExact is used
        // to keep the timing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setAlarmApiLevelHigher19(calcIntervalTime);
        } else {
            setAlarmApiLevelLess19(calcIntervalTime);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setAlarmApiLevelHigher19(long intervalTime) {
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTime, alarmIntent);
    }

    protected void setAlarmApiLevelLess19(long timeInterval) {
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval, alarmIntent);
    }
}
