/*
 * Builds the rows of a side menu list: position 0 is a profile header and every later position is
 * a menu entry drawn from parallel title, subtitle and icon arrays. The view type equals the
 * position, so each row is fully set up once in buildViewHolder. That method fills in text, marks
 * the selected entry, attaches click handling and may show a first-run guide overlay. The header
 * asks the server for the user profile and shows name and email from stored customer data. A
 * tapped entry opens a screen or calls back into the host; Logout opens a confirmation dialog that
 * leads to the server logout and a reset of local state.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.AboutUsActivity;
import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.activities.ApplyPromotion;
import com.rentano.android.activities.PractiseTournament;
import com.rentano.android.activities.SettingActivity;
import com.rentano.android.activities.UserProfileActivity;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.coustomcomponents.TextView_Normal;
import com.rentano.android.events.CounterState;
import com.rentano.android.events.EventState;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.orderhistory.ActivityOrderHistory;
import com.rentano.android.rewards.BlingsActivity;
import com.rentano.android.rewards.FreeTicketsActivity;
import com.rentano.android.rewards.MessageCallback;
import com.rentano.android.rewards.ReferralsActivity;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.NetworkImageLoader;
import com.rentano.android.utils.RoundedImage;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import org.json.JSONObject;

/**
 * this is adapter class for hamburger
 */
public class
HamburgerAdapter extends RecyclerView.Adapter {
    /**
     * Menu labels; entry at adapter position n reads titles[n - 1], and each label is also the row
     * tag the click handler matches against.
     */
    String[] titles;
    /**
     * Drawable resource ids, read with the same position - 1 index as titles, so this array must
     * be at least as long as titles.
     */
    int[] icons;
    /**
     * Secondary text per entry, indexed like titles and needing at least as many elements.
     */
    String[] subtitles;
    Activity activity;
    /**
     * Holds the most recently built guide overlay; the header and the Practice Games row both
     * write to it, and setEnabled dismisses whatever it holds.
     */
    private GuideView showcaseView, secondShowcaseView;
    private GuideView.Builder showcaseBuilder;
    FrameLayout headerContainer;
    MessageCallback callback;
    /**
     * Set by setEnabled.
     */
    boolean enabled = false;
    LinearLayout noNetworkLayout;
    TextView retryButton;
    Typeface normalFont, boldFont;

    //----------------------------------------------------------------------------------------------
    // constructor
    //----------------------------------------------------------------------------------------------
    public HamburgerAdapter(String[] titles, int[] icons, String[] subtitles, Activity activity, View rootView, MessageCallback callback, FrameLayout headerContainer) {
        this.icons = icons;
        this.titles = titles;
        this.subtitles = subtitles;
        this.activity = activity;
        this.callback = callback;
        this.headerContainer = headerContainer;
        noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.nonetworkLayoutMore);
        retryButton = (TextView) rootView.findViewById(R.id.retryNetworkCall);
        normalFont = Typeface.createFromAsset(activity.getAssets(), "FaktPro-Normal.otf");
        boldFont = Typeface.createFromAsset(activity.getAssets(), "FaktPro-Bold.otf");
    }

    //----------------------------------------------------------------------------------------------
    // getItemCount
    //----------------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        // Example: ten titles give eleven rows, position 0 for the header and positions 1 to 10
        // for titles[0] to titles[9].
        return titles.length + 1; // titles.length + 1 for header layout
    }

    //----------------------------------------------------------------------------------------------
    // buildViewHolder
    //----------------------------------------------------------------------------------------------
    public HamburgerViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Header and menu entry share one inflated layout; the branch below hides whichever
        // section this position does not need.
        final View rowView = activity.getLayoutInflater().inflate(R.layout.row_hamburger_item, parent, false);
        HamburgerViewHolder holder = new HamburgerViewHolder(rowView);
        // A failure inside, such as a missing key in the stored customer JSON, is printed, and the
        // partly filled holder is still returned.
        try {
            if (viewType == 0) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                // A disabled view does not perform clicks, so the header only opens the profile
                // screen after fetchUserProfile succeeds and re-enables this same view.
                holder.headerLayout.setEnabled(false);
                holder.itemLayout.setVisibility(View.GONE);
                // The guide overlay appears only while the stored section value for "PROFILE" is
                // something other than "Profile".
                if (!AppPreferences.getInstance().getSectionValue("PROFILE").equals("Profile")) {
                    showcaseBuilder = new GuideView.Builder(activity)
                            .setTitle("Tap here to update your Profile and submit Verification details")
                            .setContentText("OK")
                            .setContentTextSize(16)
                            .setTitleTextSize(18)
                            .setContentTypeFace(normalFont)
                            .setTitleTypeFace(normalFont)
                            .setGravity(GuideView.Gravity.center)
                            .setDismissType(GuideView.DismissType.anywhere)
                            .setTargetView(holder.headerLayout)
                            .setGuideListener(new GuideView.GuideListener() {
                                @Override
                                public void onDismiss(View view) {
                                    // Reads the field at dismiss time, so if the Practice Games
                                    // row has been built since, its guide is the one shown next.
                                    showcaseView.show();
                                }
                            });
                    showcaseView = showcaseBuilder.build();
                    showcaseView.show();
                }

                if (AppPreferences.getInstance().isLoggedIn()) {
                    // The request is asynchronous, so the cached name set just below appears first
                    // and the server reply overwrites name and email later.
                    fetchUserProfile(holder, activity, holder.headerLayout);
                    Log.e("name", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"));
                    holder.userName.setText(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"));
                    if (!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("profile_image")) {
                        // A stored profile image path is turned into a full URL and loaded over
                        // the network.
                        String path = RentanoUtils.buildImageUrl(1, AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("profile_image"));

                        loadProfileImage(holder.profileImage, path);

                    } else {
                        try {
                            String imgSrc = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("avatar");
                            // Otherwise the avatar string is treated as a drawable resource name;
                            // getIdentifier returns 0 when no such drawable exists, and the image
                            // is then left unchanged.
                            int resID = activity.getResources().getIdentifier(imgSrc, "drawable", activity.getPackageName());
                            if (resID != 0) {
                                Drawable myDrawable = activity.getResources().getDrawable(resID);
                                holder.profileImage.setImageDrawable(myDrawable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                holder.headerLayout.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
                // The guide for this entry follows the same "PROFILE" section check as the header
                // guide and replaces the guide reference stored in showcaseView.
                if (titles[viewType - 1].equals("Practice Games")) {
                    holder.rowText.setText(titles[viewType - 1]);
                    if (!AppPreferences.getInstance().getSectionValue("PROFILE").equals("Profile")) {
                        showcaseBuilder = new GuideView.Builder(activity)
                                .setTitle("Tap here to Practice the Games. Practice makes you better. ")
                                .setContentText("OK")
                                .setContentTextSize(16)
                                .setTitleTextSize(18)
                                .setContentTypeFace(normalFont)
                                .setTitleTypeFace(normalFont)
                                .setGravity(GuideView.Gravity.center)
                                .setDismissType(GuideView.DismissType.anywhere)
                                .setTargetView(holder.itemLayout)
                                .setGuideListener(new GuideView.GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        // Dismissing this second guide stores a section value
                                        // through AppPreferences.
                                        AppPreferences.getInstance().saveSectionValue("Profile", "Profile");
                                    }
                                });
                        showcaseView = showcaseBuilder.build();
                    }
                } else {
                    holder.rowText.setText(titles[viewType - 1]);
                }
                holder.rowSubText.setText(subtitles[viewType - 1]);
                holder.rowIcon.setImageResource(icons[viewType - 1]);
                // The title is kept as the row tag so the click handler below can tell which entry
                // was tapped.
                rowView.setTag(titles[viewType - 1]);

                // CounterState's count is compared with the adapter position, which is one more
                // than the title index. Example: a count of 2 marks the row for titles[1].
                if (viewType == CounterState.getInstance().getCount()) {
                    holder.selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIndicator.setVisibility(View.INVISIBLE);
                }
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each check compares the row tag with a fixed label and runs
                        // independently; a title that matches none of them does nothing on tap.
                        if (rowView.getTag().toString().equals("Settings")) {
                            Intent intent = new Intent(activity, SettingActivity.class);
                            activity.startActivity(intent);

                        }
                        if (rowView.getTag().toString().equals("Promos & Offers")) {
                            Intent intent = new Intent(activity, ApplyPromotion.class);
                            activity.startActivity(intent);
                        }


                        if (rowView.getTag().toString().equals("Order History")) {

                            Intent intent = new Intent(activity, ActivityOrderHistory.class);
                            activity.startActivity(intent);

                        }

                        if (rowView.getTag().toString().equals("Refer and Earn")) {
                            Intent intent = new Intent(activity, ReferralsActivity.class);
                            activity.startActivity(intent);
                        }

                        if (rowView.getTag().toString().equals("Practice Games")) {

                            try {
                                // Starting this screen is wrapped separately, so a launch failure
                                // is only logged and the menu stays open.
                                Intent intent = new Intent(activity, PractiseTournament.class);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Log.e("FragmentContainer: ", e.getMessage());
                            }
                        }
                        if (rowView.getTag().toString().equals("How it Works")) {
                            Toast.makeText(activity, "Please wait to see how it works.", Toast.LENGTH_SHORT).show();
                        }
                        if (rowView.getTag().toString().equals("Credits")) {
                            Intent intent = new Intent(activity, BlingsActivity.class);
                            activity.startActivity(intent);
                        }
                        if (rowView.getTag().toString().equals("Free Tickets")) {
                            Intent intent = new Intent(activity, FreeTicketsActivity.class);
                            activity.startActivity(intent);
                        }

                        if (rowView.getTag().toString().equals("About Rentano")) {

                            Intent intent = new Intent(activity, AboutUsActivity.class);
                            activity.startActivity(intent);
                        }
                        if (rowView.getTag().toString().equals("Support and Contact")) {
                            // Support is not opened here; the host receives the request through
                            // its MessageCallback.
                            callback.showMessage("", 1);
                        }


                        if (rowView.getTag().toString().equals("Logout")) {
                            // When scores are flagged as syncable, the dialog uses the
                            // sync-specific message with Logout/Cancel buttons; otherwise it uses
                            // the plain confirmation with Yes/No.
                            if (AppPreferences.getInstance().isScoreAble()) {

                                showLogoutPopup(activity.getResources().getString(R.string.LOGOUT_CONFERMATION_FOR_SYNCSCORE), "Logout", "Cancel");
                            } else {
                                showLogoutPopup(activity.getResources().getString(R.string.LOGOUT_CONFERMATION), "Yes", "No");
                            }
                        }

                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attached after the try, so the header gets its listener even when the try fails, and it
        // is set on every holder, including entry rows where the header is hidden.
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, UserProfileActivity.class);
                activity.startActivity(intent);
            }
        });

        return holder;
    }

    //----------------------------------------------------------------------------------------------
    // onBindViewHolder
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bindRow has no statements; because each position has its own view type, all row content
        // is set when the holder is created.
        bindRow((HamburgerViewHolder) holder, position);
    }

    //----------------------------------------------------------------------------------------------
    // onCreateViewHolder
    //----------------------------------------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Called once per distinct view type; with view type equal to position, that means once
        // for each row.
        return buildViewHolder(parent, viewType);
    }

    //----------------------------------------------------------------------------------------------
    // bindRow
    //----------------------------------------------------------------------------------------------
    public void bindRow(HamburgerViewHolder holder, int position) {
    }

    //----------------------------------------------------------------------------------------------
    // HamburgerViewHolder
    //----------------------------------------------------------------------------------------------
    public class HamburgerViewHolder extends RecyclerView.ViewHolder {
        TextView_Normal rowText;
        ImageView rowIcon;
        TextView selectedIndicator;
        TextView_Normal rowSubText;
        TextView userName, userEmail;
        RoundedImage profileImage;
        FrameLayout headerLayout;
        LinearLayout itemLayout;

        public HamburgerViewHolder(View itemView) {
            super(itemView);
            rowText = (TextView_Normal) itemView.findViewById(R.id.rowText);
            rowIcon = (ImageView) itemView.findViewById(R.id.rowIcon);
            selectedIndicator = (TextView) itemView.findViewById(R.id.selectedRow);
            rowSubText = (TextView_Normal) itemView.findViewById(R.id.rowSubText);
            userName = (TextView) itemView.findViewById(R.id.userNameHamburger);
            userEmail = (TextView) itemView.findViewById(R.id.userEmailHamburger);
            headerLayout = (FrameLayout) itemView.findViewById(R.id.layout_header);
            profileImage = (RoundedImage) itemView.findViewById(R.id.imageView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);


        }
    }

    //----------------------------------------------------------------------------------------------
    // fetchUserProfile
    //----------------------------------------------------------------------------------------------
    public static void fetchUserProfile(final HamburgerViewHolder holder, final Activity activity, final FrameLayout headerContainer) {
        try {
             ApiJsonRequest getProfile = new ApiJsonRequest(ApiUrls.getProfileUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // On status 1 the whole response replaces the stored customer data, and
                        // the email and name shown are then read back from that stored JSON.
                        if (response.getInt("status") == 1) {
                            headerContainer.setEnabled(true);
                            AppPreferences.getInstance().setCustomerData(response.toString());
                            holder.userEmail.setText(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("email"));
                            holder.userEmail.setVisibility(View.VISIBLE);
                            holder.userName.setText(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"));
                        } else {
                            // A non-success status shows the server's message in an error dialog.
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), activity, activity.getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored here, so the header keeps the cached name and stays
                // disabled.
                @Override
                public void onErrorResponse(VolleyError error) {
                }

            });


            VolleySingleton.getInstance(activity).addToRequestQueue(getProfile);
            // Recorded after the request is queued, not after it completes.
            EventState.getInstance().setData("getUserProfile");
        } catch (Exception e1) {

            // Failures while building or queueing the request surface as an error dialog with the
            // exception's message.
            DialogHelper.getInstance().showMessageDialog(e1.getMessage(), activity, activity.getResources().getString(R.string.POPUP_ERROR), 2);
        }
    }

    //----------------------------------------------------------------------------------------------
    // logout
    //----------------------------------------------------------------------------------------------
    public void logout() {

        try {

                DialogHelper.getInstance().showProgressDialog("", activity);

                ApiJsonRequest logoutRequest = new ApiJsonRequest(ApiUrls.logoutUrl, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {


                            // Dismissed before the status is read, so the spinner closes for both
                            // successful and rejected replies.
                            DialogHelper.getInstance().dismissProgressDialog();

                            if (response.getInt("status") == 1) {

                                // Stored login flags, tokens, language, score flag and sync data
                                // are reset before the login screen starts.
                                AppPreferences.getInstance().setLoginStatus(false);
                                AppPreferences.getInstance().setCustomerToken("");
                                AppPreferences.getInstance().setSessionToken("");
                                AppPreferences.getInstance().setLanguage("");
                                AppPreferences.getInstance().setScoreAble(false);
                                AppPreferences.getInstance().setSyncData(new JSONObject());
                                Intent i = new Intent(activity, ActivityLogin_Signup.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // the login screen cannot return to screens of the logged-out
                                // session.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("from", "");
                                activity.startActivity(i);
                                activity.finish();
                                // Ticket selections and offer filters are reset and rebuilt so the
                                // next user starts from fresh shared state.
                                RentanoUtils.resetTicketState();
                                TicketCounter.getInstance().clearAll();
                                activity.finish();
                                OfferFilterState.getInstance().reset();
                                OfferFilterState.getInstance().collectPackageNames();
                                OfferFilterState.getInstance().collectPrices();
                                OfferFilterState.getInstance().updateTicketCount();
                                OfferFilterState.getInstance().setRefreshing(false);

                                //logout clevertap event
                                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("User_Logout");

                                //send logout event to analytics tool
                                AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity, ApiUrls.organicLabel);
                                tracker.trackEvent("User_Logout", ApiUrls.hostEventsUrl);

                                //log logout event to facebook
                                com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent("User_Logout");

                                //log logout event to firebase
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                                firebaseAnalytics.logEvent("User_Logout", null);


                                //log logout event to branch
                                io.branch.referral.Branch.getInstance().logout();

                            } else {
                                // A rejected logout keeps the user logged in and shows the
                                // server's message.
                                DialogHelper.getInstance().showMessageDialog(response.getString("message"), activity, "", 2);
                            }
                        } catch (Exception e) {
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // On a network error nothing local is cleared, so the user stays logged in
                        // and can retry from the menu.
                        DialogHelper.getInstance().showMessageDialog("Logout could not be completed. Please try again.", activity, activity.getResources().getString(R.string.POPUP_ERROR), 2);
                    }

                });
                VolleySingleton.getInstance(activity).addToRequestQueue(logoutRequest);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    //----------------------------------------------------------------------------------------------
    // getItemId
    //----------------------------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        // The id is the position itself, matching the one-view-type-per-position scheme.
        return position;
    }

    //----------------------------------------------------------------------------------------------
    // getItemViewType
    //----------------------------------------------------------------------------------------------
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own type, which keeps RecyclerView from
        // reusing the header holder for an entry or one entry's holder for another.
        return position;
    }


    //----------------------------------------------------------------------------------------------
    // loadProfileImage
    //----------------------------------------------------------------------------------------------
    public void loadProfileImage(final RoundedImage imageView, final String path) {

        try {

            // A Handler built without a Looper binds to the calling thread's looper. Here that is
            // the main thread, because the caller runs during holder creation, so the view is
            // updated on the UI thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    try {

                        // The loader is expected to put the decoded Bitmap in message.obj; a
                        // different object causes a cast failure that is only printed.
                        Bitmap bitmap = (Bitmap) message.obj;
                        imageView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                        imageView.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            NetworkImageLoader loader = new NetworkImageLoader();
            String key = "";
            // These height and width values are passed to the loader along with the path, the
            // handler and the activity.
            double height = 660;
            double width = 440;
            loader.load(path, key, handler, 1, activity, width, height, false);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Shows a custom confirmation dialog whose texts come from the caller; only the OK button goes
     * on to call logout.
     */
    public void showLogoutPopup(String message, String okButtonString, String cancelButtonString) {

        Log.e("showLogoutPopup", "********************");
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because the Dialog becomes its container through
        // setContentView.
        View view = inflater.inflate(R.layout.popup_message_layout_one, null);

        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets the popup layout's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView popupMessage = (TextView) dialog.findViewById(R.id.popupMessageText);
        TextView tittleMsg = (TextView) dialog.findViewById(R.id.popupTittle);
        // The title is fixed, while message and button labels depend on the score-sync choice made
        // in the click handler.
        tittleMsg.setText("Logout");
        popupMessage.setText(message);
        TextView ok = (TextView) dialog.findViewById(R.id.popupOk);
        ok.setText(okButtonString);
        TextView cancel = (TextView) dialog.findViewById(R.id.popupCancel);
        cancel.setText(cancelButtonString);

        cancel.setVisibility(View.VISIBLE);

        //cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //ok
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before logout starts, so logout's progress dialog is the
                // only one left on screen.
                dialog.dismiss();
                logout();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true on release of Back consumes the key before the dialog can cancel
                // itself. Together with disabled outside touches, this means only the two buttons
                // close the popup.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Besides storing the flag, this dismisses any guide overlay still on screen.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        try {
            // Both guide fields are checked for null because a guide is built only when the
            // section check passes.
            if (this.showcaseView != null) {
                this.showcaseView.dismiss();
            }
            if(this.secondShowcaseView!=null){
                this.secondShowcaseView.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
