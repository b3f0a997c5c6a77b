/*
 * Lists the user's notifications. onCreate wires the layout, the RecyclerView and the toolbar, and
 * every onResume calls fetchNotifications. That method shows a progress dialog, posts an empty
 * JSON body to the push-list URL and fills the list from the response's data array, showing the
 * no-notification layout instead when that array is empty. The activity observes UserState and
 * finishes on any of its notifications.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.rentano.android.R;
import com.rentano.android.adapters.NotificationListAdapter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.events.EventState;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class NotificationScreen extends Activity implements Observer {

    LinearLayoutManager layoutManager;
    LinearLayout noNotificationLayout;
    RecyclerView recyclerView;
    /**
     * Holds this activity; it is set first in onCreate and handed to the layout manager and the
     * adapter.
     */
    Context context;

    //method to setup the toolbar
    public void setupToolbar(){

        // Any failure to find the toolbar views is swallowed, which leaves the toolbar without its
        // title or back handler.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_Notification);
            TextView title = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
            title.setText("Notification");
            LinearLayout backButton = (LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout);


            title.setTextColor(getResources().getColor(R.color.darker_gray));

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            TextView rightView = (TextView) toolbar.findViewById(R.id.right_side_text);
            rightView.setVisibility(View.GONE);

        }catch (Exception exception){

        }
    }

    /**
     * Runs on every resume, so returning to the screen reloads the list each time.
     */
    public void fetchNotifications(){

        try {

            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), NotificationScreen.this);

            JSONObject jsonObject = new JSONObject();

            ApiJsonRequest myReq = new ApiJsonRequest(ApiUrls.pushListUrl,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The dialog is dismissed before the status is checked, so it closes
                            // on every reply.
                            DialogHelper.getInstance().dismissProgressDialog();

                            try {
                                // Any status other than 1 leaves both views as they were.
                                if (response.getInt("status") == 1) {

                                    if(response.getJSONArray("data").length() == 0){
                                        noNotificationLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }else{
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noNotificationLayout.setVisibility(View.GONE);
                                        // A new adapter is built from the data array on each
                                        // successful fetch and replaces the previous list.
                                        NotificationListAdapter adapter = new NotificationListAdapter(response.getJSONArray("data"), NotificationScreen.this, context);
                                        recyclerView.setAdapter(adapter);
                                    }

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }


                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network errors only close the dialog; the list keeps whatever it showed
                    // before.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(myReq);
            // Set as soon as the request is queued, before any reply has arrived.
            EventState.getInstance().setData("getNotification");

        }catch (Exception ex){

        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }


    //on create method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        try{
            setContentView(R.layout.activity_notification_screen);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

            //track state change
            UserState.getInstance().addObserver(this);

            RentanoUtils.setStatusBarColor(NotificationScreen.this, R.color.white);
            RentanoUtils.setMiuiDarkStatusBar(NotificationScreen.this, true);

            noNotificationLayout = (LinearLayout) findViewById(R.id.noNotification);

            //initialize recyclerView and layout Manager for notification List
            recyclerView = (RecyclerView) findViewById(R.id.notificationRecyclerView);
            // The default LinearLayoutManager is vertical, and it is set here before
            // fetchNotifications attaches any adapter.
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            setupToolbar();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //get notification list
        fetchNotifications();
    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any UserState notification closes the screen; the observer is removed again in
        // onDestroy.
        if(observable instanceof UserState) {
            finish();
        }
    }
}
