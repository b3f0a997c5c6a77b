/*
 * Renders a list of link rows from a JSON array whose elements carry a "title" and a "url". Each
 * row shows its title with a forward arrow. The row titled "Version number" instead hides the
 * arrow and shows a version label built from the ServerConfig URL type. Tapping a row hands the
 * MessageCallback either its URL (code 1) or, when the URL is empty, its title (code 2), and then
 * reports a "View_" event through trackEvent. RecyclerView's create and bind calls are forwarded
 * to createRow and bindRow.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.rewards.MessageCallback;
import com.rentano.android.settings.ServerConfig;
import com.rentano.android.utils.ApiUrls;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutUsAdapter extends RecyclerView.Adapter {
    JSONArray items;
    Context context;
    MessageCallback listener;

    public AboutUsAdapter(Context context, JSONArray items, MessageCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Shows the label and prefixes the build number with "DEV" or "QA" for those URL types; any
     * other type leaves the prefix empty, giving "Ver:  1.7". An exception from ServerConfig is
     * swallowed after the label has already been made visible.
     */
    private void showVersion(TextView versionNumber) {
        try {
            versionNumber.setVisibility(View.VISIBLE);
            String urlType = "";
            if (ServerConfig.getInstance().getUrlType().equals("DEV_URL")) {
                urlType = "DEV";
            } else if (ServerConfig.getInstance().getUrlType().equals("QA_URL")) {
                urlType = "QA";
            }
            versionNumber.setText("Ver: " + urlType + " 1.7");

        } catch (Exception e) {
        }
    }

    class AboutUsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout container;
        ImageView arrow;
        TextView versionNumber;

        public AboutUsViewHolder(View itemView) {
            super(itemView);
            //Assign label
            title = (TextView) itemView.findViewById(R.id.tv_link_name);
            container = (LinearLayout) itemView.findViewById(R.id.layout_about_us);
            arrow = (ImageView) itemView.findViewById(R.id.img_foword);
            versionNumber = (TextView) itemView.findViewById(R.id.tv_version_number);
        }
    }

    /**
     * Inflates the same row layout whatever the viewType; the row's content is set later in
     * bindRow.
     */
    public AboutUsViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aboutus_link_row_item, parent, false);
        return new AboutUsViewHolder(view);
    }

    public void bindRow(AboutUsViewHolder holder, final int position) {
        try {
            holder.title.setText(items.getJSONObject(position).getString("title"));
            if (items.getJSONObject(position).getString("title").equals("Version number")) {
                holder.arrow.setVisibility(View.GONE);
                showVersion(holder.versionNumber);

            } else {
                // Ordinary rows reset both views, since a recycled holder may still carry the
                // hidden arrow and visible label of the version row.
                holder.versionNumber.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            // The listener reads items again at tap time with the captured position, so it acts on
            // whatever element sits at that index when tapped.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A missing "url" key throws JSONException, which is caught below and also
                        // skips the tracking call.
                        if (!items.getJSONObject(position).getString("url").equals("")) {
                            listener.showMessage(items.getJSONObject(position).getString("url"), 1);
                        } else {
                            listener.showMessage(items.getJSONObject(position).getString("title"), 2);
                        }
                        // Spaces are stripped from the title, so "Version number" is tracked as
                        // "View_Versionnumber".
                        trackEvent("View_" + items.getJSONObject(position).getString("title").replace(" ", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            if (items.getJSONObject(position).getString("title").equals("Version number")) {
                holder.arrow.setVisibility(View.GONE);
                showVersion(holder.versionNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sends one event name to CleverTap, Facebook app events, Firebase and AnalyticsTracker in
     * that order, inside one try, so an exception from any of them skips the ones after it. The
     * last call needs context to be an Activity; otherwise the ClassCastException is caught here
     * after the first three have run.
     */
    public void trackEvent(String event) {
        try {
            //CleverTap
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context).event.push(event);

            //Facebook
            com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(event);

            //Firebase
            FirebaseAnalytics.getInstance(context).logEvent(event, null);

            AnalyticsTracker.forActivity(((Activity) context), ApiUrls.organicLabel).track(event, ApiUrls.hostEventsUrl);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 get types of their own and all later rows share type 0. createRow
        // inflates the same layout for each, so the types only keep these two rows' holders in
        // separate recycle pools.
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((AboutUsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }
}
