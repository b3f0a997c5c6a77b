package com.rentano.android.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rentano.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class ReminderTest extends AppTest {

    /** A time picked for a ticket schedules the "play your game" alarm, which shows its notification. */
    @Test
    public void pickedTimeSchedulesTheReminderWhichNotifies() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        PlayHistoryAdapter adapter = new PlayHistoryAdapter(activity, activity.getSupportFragmentManager(), list,
                new ArrayList<TicketData>(), layout);
        adapter.calendar = new GregorianCalendar();
        adapter.calendar.add(GregorianCalendar.DATE, 1);

        adapter.timeSetListener.onTimeSet(null, 10, 30);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        GregorianCalendar expected = (GregorianCalendar) adapter.calendar.clone();
        expected.set(GregorianCalendar.HOUR_OF_DAY, 10);
        expected.set(GregorianCalendar.MINUTE, 30);
        expected.set(GregorianCalendar.SECOND, 0);
        expected.set(GregorianCalendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());

        alarm.operation.send();
        idleABit();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Please play your game.", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
