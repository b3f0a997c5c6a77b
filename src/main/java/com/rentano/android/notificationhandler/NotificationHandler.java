package com.rentano.android.notificationhandler;

import android.app.Activity;
import android.content.Intent;

import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.UserProfileActivity;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.events.UserState;
import com.rentano.android.rewards.BlingsActivity;
import com.rentano.android.rewards.FreeTicketsActivity;

import org.json.JSONObject;

/**
 * Opens what a notification's data points at, by its "type": free_ticket, blings and profile open
 * their screens; promotional and reminder_jackpot the lobby; result, tournament_cancel,
 * reminder_play, reminder_sync and others the user's tickets (main screen).
 */
public class NotificationHandler {

    public NotificationHandler(JSONObject data, Activity activity) {
        String type = data.optString("type");
        if (type.equals("free_ticket")) {
            activity.startActivity(new Intent(activity, FreeTicketsActivity.class));
        } else if (type.equals("blings")) {
            activity.startActivity(new Intent(activity, BlingsActivity.class));
        } else if (type.equals("profile")) {
            activity.startActivity(new Intent(activity, UserProfileActivity.class));
        } else {
            if (!(activity instanceof HamburgerActivity)) {
                activity.startActivity(new Intent(activity, HamburgerActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            if (type.equals("promotional") || type.equals("reminder_jackpot")) {
                RefreshNotifier.getInstance().notifyChanged();
            } else {
                UserState.getInstance().setMessage("forPurchased");
            }
        }
    }
}
