/*
 * On the alarm, stores the current time as ACHIEVEMENT_REFRESH_TIME, then broadcasts
 * ACTION_ACHIEVEMENT_REFRESH. The time is stored first, so any receiver that reads the preference
 * already sees the new value.
 */
package com.jd.mrd.delivery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.util.SharePreUtil;

/**
 * The 23:00 alarm LoginUtils sets: the day's achievements are ready, as after a login between 20:00
 * and 23:00. The home page's red dot follows ACHIEVEMENT_REFRESH_TIME.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharePreUtil.saveLongtToSharePreference("ACHIEVEMENT_REFRESH_TIME", System.currentTimeMillis());
        context.sendBroadcast(new Intent(ActionId.ACTION_ACHIEVEMENT_REFRESH));
    }
}
