/*
 * Schedules and cancels local notification alarms that fire AcgBroadcastReceiver with the title,
 * content and type as extras. Each notification type maps to one PendingIntent, identified by its
 * action and request code. cancel therefore only affects alarms registered with the same type.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AcgNotificationBridge {

    /**
     * Base request code; each type adds its number, so type 3 uses REQUEST_CODE + 3.
     */
    public static final int REQUEST_CODE = 12300;
    private static AcgNotificationBridge mInstance;

    public static AcgNotificationBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AcgNotificationBridge();
        }
        return mInstance;
    }

    /**
     * 消息注册方法
     *
     * @param notifyType 消息类型, 大于0时才注册
     * @param delaySeconds 消息延迟的秒数,
     * @param repeat 是否重复
     * @param title 消息通知的标题
     * @param content 消息要通知的内容
     */
    public void regist(int notifyType, int delaySeconds, boolean repeat, String title, String content) {
        // Fire time is now plus delaySeconds; a type of 0 or less schedules nothing.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delaySeconds);

        // 准备好要执行的任务 ACTION_PRE + type
        Intent intent = new Intent(AppActivity.app.getApplicationContext(), AcgBroadcastReceiver.class);
        if (notifyType > 0) {
            intent.setAction(AcgBroadcastReceiver.ACTION_PRE + notifyType);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("notify_type", notifyType);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent per type and replaces its extras.
            // Registering a type again therefore replaces its earlier alarm with the new time and
            // text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppActivity.app.getApplicationContext(), REQUEST_CODE + notifyType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) AppActivity.app.getSystemService(Context.ALARM_SERVICE);
            // Repeating alarms fire daily from the first fire time. RTC_WAKEUP uses wall-clock
            // time and wakes the device.
            if (repeat) {
                // 设置定时开关
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * 消息取消的方法
     * @param notifyType 注销的消息类型
     */
    public void cancel(int notifyType) {
        // 准备好要执行的任务
        Intent intent = new Intent(AppActivity.app.getApplicationContext(), AcgBroadcastReceiver.class);
        if (notifyType > 0) {
            intent.setAction(AcgBroadcastReceiver.ACTION_PRE + notifyType);
            // The intent must match the registered one in component, action and request code for
            // the same PendingIntent to be found; extras are not part of that match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppActivity.app.getApplicationContext(), REQUEST_CODE + notifyType, intent, 0);
            AlarmManager alarmManager = (AlarmManager) AppActivity.app.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
