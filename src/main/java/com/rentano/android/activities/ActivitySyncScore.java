/*
 * Lists score entries stored in the sync-data preference as tappable cards and uploads one entry
 * when it is tapped. onResume rebuilds the list through loadScoreCards. A card tap calls
 * syncScore, which encrypts the entry's data with its session id, posts it to the live-score save
 * endpoint through the Volley queue and, for some statuses, removes that ticket from the stored
 * sync data. The result popup's OK button calls loadScoreCards again, so the list reflects the
 * removal. When no entries remain, loadScoreCards clears the score-able flag and closes the
 * screen.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.AesCipher;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySyncScore extends Activity {
    /**
     * Container for the card rows; loadScoreCards clears and refills it.
     */
    LinearLayout syncLayout;

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.syncToolbar);
        LinearLayout syncBackButton = (LinearLayout)toolbar.findViewById(R.id.Left_Side_Layout);
        syncBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView headerTitle = (TextView)toolbar.findViewById(R.id.PageHeaderTitle);
        headerTitle.setText("Sync Score");
    }

    /**
     * Shows a custom dialog with the message and a title whose colour depends on type: 1 gets one
     * colour and any other value another. While the dialog shows, the activity window is
     * non-touchable. Only the OK button clears that flag, dismisses the dialog and reloads the
     * cards.
     */
    public void showPopupMessage(String message, Activity activity, String titleMessage, int type)
    {

        View pos=LayoutInflater.from(activity).inflate(R.layout.popup_message_layout_one, null);
        final Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(pos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Blocks touches on the activity behind the dialog. The flag is cleared only in the OK
        // handler.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TextView popupMessageText = (TextView)dialog.findViewById(R.id.popupMessageText);
        popupMessageText.setText(message);

        TextView popupTittle = (TextView)pos.findViewById(R.id.popupTittle);
        popupTittle.setText(titleMessage);
      if(type==1){
          popupTittle.setTextColor(Color.parseColor("#16d358"));
      }
        else {
          popupTittle.setTextColor(Color.parseColor("#ff8585"));
      }

        TextView OK = (TextView)dialog.findViewById(R.id.popupOk);
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
                // Reloading here picks up the sync-data change made by syncScore, and it closes
                // the screen if no entries are left.
                loadScoreCards();

            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consuming the back key-up stops back from cancelling the dialog even though it
                // is cancelable. Outside touches are also ignored, so OK is the way out.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Log.e("dialog true","************************");
                    return true;
                }
                Log.e("dialog false","************************");
                return false;
            }
        });
        dialog.setCancelable(true) ;
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * datas must be a JSON array string. It is re-serialized and encrypted with sessionId and
     * ApiUrls.ivForEncryption before it is sent.
     */
    public void syncScore(String tigId, String datas, String sessionId){
        try {
            final  String ticketId = tigId;
            // Parsing comes first, so a string that is not a JSON array fails before the progress
            // dialog appears. Control then goes to the catch, which shows a failure popup.
            JSONArray data =  new JSONArray(datas);
            DialogHelper.getInstance().showProgressDialog("Please wait...",ActivitySyncScore.this);
            AesCipher secure = new AesCipher();
            String encryptedString = secure.encrypt(data.toString(), sessionId, ApiUrls.ivForEncryption);
            System.out.println("encryptedString "+encryptedString);
            JSONObject request = new JSONObject();

            // The request carries the ticket and session ids in plain form next to the encrypted
            // data, plus a fixed save_from marker and the send time.
            request.put("ticket_id",ticketId);
            request.put("session_id",sessionId);
            request.put("data", encryptedString);
            request.put("save_from", "sync_screen");
            request.put("score_send_time",RentanoUtils.getCurrentTimestamp());
            final ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.liveScoreSaveUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Status 6 or 1: clears the stored ticket id, shows success, writes back
                        // the sync data without this ticket and, if that leaves it empty, clears
                        // the score-able flag.
                        if(response.getInt("status") == 6 || response.getInt("status") == 1){
                            DialogHelper.getInstance().dismissProgressDialog();
                            AppPreferences.getInstance().setTicId("");
                            showPopupMessage(response.getString("message"),ActivitySyncScore.this, "Sync Successful", 1);
                            JSONObject oldData = RentanoUtils.getJsonEntriesExcept(ticketId);
                            AppPreferences.getInstance().setSyncData(oldData);
                            if(AppPreferences.getInstance().getSyncData().length()==0){
                                AppPreferences.getInstance().setScoreAble(false);
                            }

                            //Log event
                            RentanoUtils.trackCustomEvent("SYNC_SCORE_SAVE",ActivitySyncScore.this);
                        }else if(response.getInt("status") == 3 || response.getInt("status") == 4){
                            // Status 3 or 4 also clears the ticket id and drops the entry, but it
                            // clears the score-able flag unconditionally, even while other entries
                            // remain.
                            DialogHelper.getInstance().dismissProgressDialog();
                            AppPreferences.getInstance().setScoreAble(false);
                            AppPreferences.getInstance().setTicId("");
                            showPopupMessage(response.getString("message"),ActivitySyncScore.this, "Sync Fail", 2);
                            JSONObject oldData = RentanoUtils.getJsonEntriesExcept(ticketId);
                            AppPreferences.getInstance().setSyncData(oldData);
                            if(AppPreferences.getInstance().getSyncData().length()==0){
                                AppPreferences.getInstance().setScoreAble(false);
                            }
                        }else {
                            // Any other status leaves the entry stored, so the card stays and can
                            // be tapped again. optString gives an empty message instead of
                            // throwing when the key is absent.
                            DialogHelper.getInstance().dismissProgressDialog();
                            showPopupMessage(response.optString("message"),ActivitySyncScore.this, "Sync Fail", 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A network failure only closes the progress dialog. No popup appears and
                        // the entry stays stored.
                        DialogHelper.getInstance().dismissProgressDialog();
                    } catch (Exception e) {
                    }
                }
            });

            VolleySingleton.getInstance(ActivitySyncScore.this).addToRequestQueue(jsonRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogHelper.getInstance().dismissProgressDialog();
            showPopupMessage("Something went wrong. Please try again.", ActivitySyncScore.this, "Sync Fail", 2);
        }

    }

    /**
     * Builds one card for each stored entry whose value is a JSON object and skips other values.
     * Each click listener captures its own scoreObject, so a tap uploads that entry only. A
     * missing field or an unparsable colour throws into the outer catch, so cards after that entry
     * are not added. With no entries at all, it clears the score-able flag and finishes the
     * activity.
     */
    public void loadScoreCards(){
        try {
        JSONObject syncData = AppPreferences.getInstance().getSyncData();

        if(syncData.length()>0){
            // Cleared before refilling, so repeated calls from onResume and the popup do not
            // duplicate cards.
            syncLayout.removeAllViews();
            final Iterator<String> syncIterator = syncData.keys();
            while (syncIterator.hasNext()) {
                String key = syncIterator.next();

                if (syncData.get(key) instanceof JSONObject) {
                    final JSONObject scoreObject = (JSONObject) syncData.get(key);
                    View v = getLayoutInflater().inflate(R.layout.row_synclayout, null, false);
                    TextView purchaseText = (TextView) v.findViewById(R.id.purchase_text);
                    purchaseText.setText(getResources().getString(R.string.TICKET_ID).toUpperCase() + " : " + scoreObject.getString("ticket_id"));
                    TextView purchaseType = (TextView) v.findViewById(R.id.purchase_games);
                    purchaseType.setText(scoreObject.getString("tour_display"));
                    LinearLayout background = (LinearLayout) v.findViewById(R.id.cardBackground);
                    TextView endsText = (TextView)v.findViewById(R.id.endstext_title);
                    endsText.setText(getResources().getString(R.string.ENDS) + " " + scoreObject.getString("endTime"));

                    // The tour_type comparison ignores case because of toLowerCase. t002 uses a
                    // texture drawable, t001 and t003 to t006 use the entry's badgeColor, and any
                    // other type keeps the layout's default background.
                    if(scoreObject.getString("tour_type").toLowerCase().equals("t001")){
                        String bgColor = scoreObject.getString("badgeColor");
                        background.setBackgroundColor(Color.parseColor(bgColor));
                    }

                    if(scoreObject.getString("tour_type").toLowerCase().equals("t002")){
                        background.setBackground(getResources().getDrawable(R.drawable.background_texture));
                    }

                    if(scoreObject.getString("tour_type").toLowerCase().equals("t003")){
                        String bgColor = scoreObject.getString("badgeColor");
                        background.setBackgroundColor(Color.parseColor(bgColor));
                    }

                    if(scoreObject.getString("tour_type").toLowerCase().equals("t004")){
                        String bgColor = scoreObject.getString("badgeColor");
                        background.setBackgroundColor(Color.parseColor(bgColor));
                    }

                    if(scoreObject.getString("tour_type").toLowerCase().equals("t005")){
                        String bgColor = scoreObject.getString("badgeColor");
                        background.setBackgroundColor(Color.parseColor(bgColor));
                    }

                    if(scoreObject.getString("tour_type").toLowerCase().equals("t006")){
                        String bgColor = scoreObject.getString("badgeColor");
                        background.setBackgroundColor(Color.parseColor(bgColor));
                    }
                    // Parses data as a JSON array only for logging. A value that is not an array
                    // throws here and ends the card loop through the outer catch.
                    Log.d("Data", new JSONArray(scoreObject.getString("data")).toString());

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Passes the raw data string, which syncScore parses again,
                                // together with this entry's own session id as the encryption key.
                                syncScore(scoreObject.getString("ticket_id"), scoreObject.getString("data"), scoreObject.getString("session_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    syncLayout.addView(v);
                }
            }
        }else{
            AppPreferences.getInstance().setScoreAble(false);
            finish();
        }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synclayout);
        // syncLayout must be assigned here, before onResume calls loadScoreCards.
        syncLayout = (LinearLayout)findViewById(R.id.syncLayoutHolder);
        setupToolbar();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Rebuilds the cards on every resume so they match the stored data.
        loadScoreCards();
    }

}
