package com.rentano.android.reminder;

import android.content.Context;
import android.content.Intent;

/**
 * A local "play your game" reminder: id, time (wall-clock millis), message and an on/off flag,
 * carried in an Intent's extras to AlarmReceiver.
 */
public class Reminder {

    private long id;
    private long time;
    private String message;
    private boolean enabled;

    public Reminder(Context context) {
        id = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExpired() {
        return time < System.currentTimeMillis();
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("reminder_id", id);
        intent.putExtra("reminder_time", time);
        intent.putExtra("reminder_message", message);
        intent.putExtra("reminder_enabled", enabled);
    }

    /** Takes the values the intent carries; the others stay as they are. */
    public void readFromIntent(Intent intent) {
        id = intent.getLongExtra("reminder_id", id);
        time = intent.getLongExtra("reminder_time", time);
        if (intent.hasExtra("reminder_message")) message = intent.getStringExtra("reminder_message");
        enabled = intent.getBooleanExtra("reminder_enabled", enabled);
    }
}
