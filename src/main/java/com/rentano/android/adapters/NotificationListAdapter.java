/*
 * Lists notifications as RecyclerView rows and builds each row completely when its holder is
 * created. getItemViewType returns the position, so a holder stays with one notification and
 * bindViewHolder does nothing. Clicking a row passes its data object to NotificationHandler. If
 * the row is unread, it also sends a read call for its _id, sets read_status to 1 in the shared
 * array entry and dims the row. Every click is then reported to CleverTap and AnalyticsTracker,
 * and afterwards to Facebook App Events and Firebase Analytics.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.notificationhandler.NotificationHandler;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListAdapter extends RecyclerView.Adapter {

    /**
     * The click handler writes read_status back into these objects, so the caller's array shows
     * the new read state.
     */
    JSONArray notifications;
    /**
     * The activity supplies resources and is handed to NotificationHandler, Volley and the
     * analytics SDKs. The separate context is used only for inflating rows.
     */
    Activity activity;
    Context context;

    public NotificationListAdapter(JSONArray notifications, Activity activity, Context context) {
        this.notifications = notifications;
        this.activity = activity;
        this.context = context;
    }

    /**
     * Caches the row's child views, including the layer overlay that marks an unread notification.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        LinearLayout imageLayout;
        ImageView image;
        TextView action;
        ImageView icon;
        LinearLayout layer;
        TextView date;


        public NotificationViewHolder(View v) {

            super(v);
            title = (TextView) v.findViewById(R.id.notification_tittle);
            subtitle = (TextView) v.findViewById(R.id.notificationSubtittle);
            imageLayout = (LinearLayout) v.findViewById(R.id.imageNotificationLayout);
            image = (ImageView) v.findViewById(R.id.notificationImage);
            action = (TextView) v.findViewById(R.id.notificationAction);
            icon = (ImageView) v.findViewById(R.id.notification_icon);
            layer = (LinearLayout) v.findViewById(R.id.notificationLayer);
            date = (TextView) v.findViewById(R.id.notificationDate);


        }
    }

    // The view type equals the position, so each row is filled here when it is created.
    public NotificationViewHolder createNotificationViewHolder(ViewGroup parent,int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        final NotificationViewHolder notificationViewHolder = new NotificationViewHolder(view);

        try{
            // The listener below captures this object, which works because this holder is never
            // used for another position.
            final JSONObject notification = notifications.getJSONObject(position);

            // Only 0 counts as unread, giving a visible overlay and a darker title. Any other
            // value is shown as read.
            if (notification.getInt("read_status") == 0) {
                notificationViewHolder.layer.setVisibility(View.VISIBLE);
                notificationViewHolder.title.setTextColor(activity.getResources().getColor(R.color.darker_gray));
            } else {
                notificationViewHolder.layer.setVisibility(View.GONE);
                notificationViewHolder.title.setTextColor(activity.getResources().getColor(R.color.light_gray));
            }

            // Only the "en" entries of headings and contents are shown.
            notificationViewHolder.title.setText(notification.getJSONObject("headings").getString("en"));
            notificationViewHolder.subtitle.setText(notification.getJSONObject("contents").getString("en"));
            notificationViewHolder.date.setText(RentanoUtils.formatDateShortTime(notification.getString("date_time")));

            // Each type check runs on its own. profile and promotional get their own icons, the
            // other listed types get notification_result, and an unlisted type keeps the layout's
            // icon. A missing data or type key ends up in the catch below before the click
            // listener is set, so that row does not respond to clicks.
            if (notification.getJSONObject("data").getString("type").equals("result")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            if (notification.getJSONObject("data").getString("type").equals("tournament_cancel")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            if (notification.getJSONObject("data").getString("type").equals("free_ticket")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            if (notification.getJSONObject("data").getString("type").equals("blings")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            if (notification.getJSONObject("data").getString("type").equals("promotional")) {
                notificationViewHolder.icon.setImageResource(R.drawable.ic_notification);
            }

            if (notification.getJSONObject("data").getString("type").equals("profile")) {
                notificationViewHolder.icon.setImageResource(R.drawable.profile_related);
            }

            if (notification.getJSONObject("data").getString("type").equals("reminder_play")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            if (notification.getJSONObject("data").getString("type").equals("reminder_sync")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            if (notification.getJSONObject("data").getString("type").equals("reminder_jackpot")) {
                notificationViewHolder.icon.setImageResource(R.drawable.notification_result);
            }

            notificationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The handler gets the data object first. If anything in this block
                        // throws, the read update and tracking below are skipped.
                        new NotificationHandler(notification.getJSONObject("data"), activity);
                        // read_status is read again from the object, which this click sets to 1,
                        // so a second click sends no further read request.
                        if(notification.getInt("read_status")==0){
                            markAsRead(notification);
                            notification.put("read_status", 1);
                            notificationViewHolder.layer.setVisibility(View.GONE);
                            notificationViewHolder.title.setTextColor(activity.getResources().getColor(R.color.light_gray));
                        }
                        // Runs on every click, whether the row was already read or not.
                        trackNotificationClick(notification.getJSONObject("data"));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return notificationViewHolder;

    }
    /**
     * Left empty because rows are filled once, when they are created.
     */
    public void bindViewHolder(NotificationViewHolder holder, int position) {




    }

    @Override
    public int getItemCount() {
    return notifications.length();
    }

    @Override
    public long getItemId(int position) {
      // Each row's id is its position.
      return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With a distinct type per position the recycled pool cannot give one row's holder to
        // another, so every row costs one inflation.
        return position;
    }

    /**
     * Sends a body holding only the notification's _id to pushReadUrl. Both listeners are empty,
     * so the server result is ignored, and the caller has already changed the local state either
     * way.
     */
    public void markAsRead(JSONObject notification) {
        try {
            JSONObject object=new JSONObject();
            object.put("_id",notification.getString("_id"));

            ApiJsonRequest api = new ApiJsonRequest(ApiUrls.pushReadUrl, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The request is added to the shared Volley queue and runs asynchronously, after the
            // click handler has finished.
            VolleySingleton.getInstance(activity).addToRequestQueue(api);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the event properties type and from once and sends them to CleverTap and, converted to
     * JSON, to AnalyticsTracker.
     */
    public void trackNotificationClick(JSONObject data){
        try {
            Map<String, Object> clevertap = new HashMap<>();
            clevertap.put("type", data.getString("type"));
            clevertap.put("from","notificationScreen");
            CleverTapAPI.getDefaultInstance(activity).event.push("Notification",clevertap);
            AnalyticsTracker.getInstance(activity, ApiUrls.organicLabel).trackEvent("Notification", new JSONObject(clevertap), ApiUrls.hostEventsUrl);


        }
        catch (Exception e){
            e.printStackTrace();

        }

        // Outside the try, so Facebook and Firebase still get the event when the earlier calls
        // fail.
        logAnalyticsEvent(data);

    }
    /**
     * Sends the same two properties as a Bundle under the event name "Notification".
     */
    public void logAnalyticsEvent(JSONObject jsdata){
        try {

            Bundle params = new Bundle();
            params.putString("type",jsdata.getString("type"));
            params.putString("from","notificationScreen");
            com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent("Notification",params);
            FirebaseAnalytics.getInstance(activity).logEvent("Notification", params);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Calls the empty bindViewHolder, so rebinding a row changes nothing.
        bindViewHolder((NotificationViewHolder)holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType passed on is the position, which createNotificationViewHolder uses as the
        // array index.
        return createNotificationViewHolder(parent, viewType);
    }
}
