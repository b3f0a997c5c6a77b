/*
 * Builds and shows the app's custom popups over an activity: colored messages, an HTML message, an
 * image popup, a score popup, a logout prompt and an animated loading indicator. Each popup
 * inflates a layout into a title-less Dialog with a transparent window background, so only the
 * layout's own drawing is visible. Four of the Activity-based popups set FLAG_NOT_TOUCHABLE on the
 * activity's window so taps cannot reach the screen behind, and their OK handler clears it again.
 * In every popup the back key's release is consumed, so back does not close it. The loading dialog
 * and its frame timer live in fields of the shared instance, so showProgressDialog and
 * dismissProgressDialog pair up only through that instance.
 */
package com.rentano.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.events.UserState;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * It is used for dialog related things
 */
public class DialogHelper {



    /**
     * The loading dialog currently shown. It is replaced on each showProgressDialog and stays null
     * until the first one, which dismissProgressDialog tolerates through its catch.
     */
    Dialog progressDialog;
    /**
     * Drives the loading icon's frame changes from a background thread. It is set to null after
     * cancelling, so a second dismiss does not touch it again.
     */
    Timer loadingTimer;
    int dialogIndex = -1;

    /**
     * Here instance variable to get its object
     */
    public static DialogHelper instance = null;
    /**
     * Method to get instance of the class
     *
     * @return the shared instance
     */
    public static DialogHelper getInstance() {

        // The instance is created on the first call and the same object is returned afterwards, so
        // the progress dialog and timer fields are shared by every caller.
        if (instance == null)
            instance = new DialogHelper();
        return instance;
    }

    /**
     * Shows an HTML message in a dialog; OK closes the dialog and finishes the activity.
     * @param aActivity
     * @param message
     */
    public void showWebViewDialog(Activity aActivity, String message) {

        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.popup_webview_messagelayout, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final Activity aActivity2 = aActivity;
        // Blocks touches on the activity behind while the popup is up; the OK handler clears the
        // flag again.
        aActivity2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        final TextView aTvPopupOK = (TextView) aDialog.findViewById(R.id.popupOk);
        final TextView aTvMessage = (TextView) aDialog.findViewById(R.id.tv_message);
        WebView aWebView = (WebView) aDialog.findViewById(R.id.webViewMessage);
        // WebView.loadData treats the data as URL-encoded, so a raw '#' would be read as the start
        // of a fragment and a raw '%' as the start of an escape. '%' is escaped first so the "%23"
        // produced for '#' is not escaped again; for example "50% #1" becomes "50%25 %231".
        aWebView.loadData(message.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");

        aTvPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the popup and the activity, restores touch on the activity window and
                // calls UserState's notifyReset. overridePendingTransition comes after finish so
                // the right-slide animation applies to this activity's exit.
                aDialog.dismiss();
                aActivity2.finish();
                aActivity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                UserState.getInstance().notifyReset();
                aActivity2.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key's release stops the dialog's own back handling,
                // so back never cancels this popup even though it is cancelable. Every other key
                // event, including the back press itself, returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });

        // Outside taps are ignored and back is consumed above, so in practice only the OK button
        // closes the popup.
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();

    }


    /**
     * Create progress Dailog
     *
     * @param message
     * @param aActivity
     */
    public void showProgressDialog(String message, Activity aActivity) {

        // Dismisses any loading dialog still held by the shared instance and stops its timer
        // before the fields are replaced; any exception here is swallowed.
        try {
            getInstance().dismissProgressDialog();
        } catch (Exception aE) {

        }

        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.progressbar_layout, null);
        progressDialog = new Dialog(aActivity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(dialogView);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Both values are set again just before show, where outside taps are turned off.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        final ImageView loadingIcon = (ImageView) progressDialog.findViewById(R.id.millionLoadingIcon);
        // A queue of drawable ids: each tick shows and removes the head, and the list is refilled
        // once it empties. With six frames every 200 ms the cycle lasts 1.2 s: tick 0 shows m_1
        // and leaves five, and tick 5 shows m_6 and leaves none, which triggers the refill.
        final ArrayList<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.m_1);
        frames.add(R.drawable.m_2);
        frames.add(R.drawable.m_3);
        frames.add(R.drawable.m_4);
        frames.add(R.drawable.m_5);
        frames.add(R.drawable.m_6);
        final Activity activity = aActivity;
        loadingTimer = new Timer();
        // The task first runs at once and then every 200 ms on the Timer's own thread. Its work is
        // posted to the UI thread because views may only be changed there, and the frame list is
        // touched only inside that posted runnable.
        loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIcon.setImageResource(frames.get(0));
                        frames.remove(0);
                        if (frames.size() == 0) {
                            frames.add(R.drawable.m_1);
                            frames.add(R.drawable.m_2);
                            frames.add(R.drawable.m_3);
                            frames.add(R.drawable.m_4);
                            frames.add(R.drawable.m_5);
                            frames.add(R.drawable.m_6);
                        }
                    }
                });
            }
        }, 0, 200);


        // Back is consumed and outside taps are ignored, so the loader only goes away through
        // dismissProgressDialog.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });


        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

    }

    /**
     * Create Message Dialog
     * @param message
     */
    public void showMessageDialog(String message, Activity aActivity, String title, int backgroundStatus) {


        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.popup_message_layout_one, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final Activity aActivity2 = aActivity;
        // Touches on the activity stay blocked until OK clears this flag.
        aActivity2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final TextView tvMessage = (TextView) aDialog.findViewById(R.id.popupMessageText);
        tvMessage.setText(message);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText(title);
        // A backgroundStatus of 1 colors the title green (#16d358); any other value colors it
        // light red (#ff8585).
        if (backgroundStatus == 1) {
            tvTitle.setTextColor(Color.parseColor("#16d358"));
        } else {
            tvTitle.setTextColor(Color.parseColor("#ff8585"));
        }
        final TextView aTvPopupOK = (TextView) aDialog.findViewById(R.id.popupOk);
        aTvPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch is restored before the dismiss, so the activity responds as soon as the
                // popup is gone.
                aActivity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                aDialog.dismiss();
            }
        });
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();

    }

    /**
     * Shows a title, a message, an icon taken from the drawable resource imageId and a custom
     * button label. The whole button layout is the click target, not just its text, and a tap on
     * it restores touch and closes the popup.
     */
    public void showImageDialog(String message, Activity aActivity, String title, int imageId, String buttonText) {


        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.layout_for_image_popup, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final Activity aActivity2 = aActivity;
        aActivity2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final TextView tvMessage = (TextView) aDialog.findViewById(R.id.dlgMessage);
        tvMessage.setText(message);


        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.dlgTitle);
        tvTitle.setText(title);

        final ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.dlgIcon);
        ivIcon.setImageResource(imageId);


        final TextView tvButton = (TextView) dialogView.findViewById(R.id.dlgButtonText);
        tvButton.setText(buttonText);

        final LinearLayout llDlgButton = (LinearLayout) dialogView.findViewById(R.id.dlgButton);


        llDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aActivity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                aDialog.dismiss();
            }
        });
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();

    }

    /**
     * The same popup as showMessageDialog, but it accepts any Context, so it neither sets nor
     * clears window flags on an activity; OK only dismisses the popup.
     */
    public void showContextMessageDialog(String message, Context aActivity, String title, int backgroundStatus) {


        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.popup_message_layout_one, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final TextView tvMessage = (TextView) aDialog.findViewById(R.id.popupMessageText);
        tvMessage.setText(message);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText(title);
        if (backgroundStatus == 1) {
            tvTitle.setTextColor(Color.parseColor("#16d358"));
        } else {
            tvTitle.setTextColor(Color.parseColor("#ff8585"));
        }
        final TextView aTvPopupOK = (TextView) aDialog.findViewById(R.id.popupOk);
        aTvPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();

    }

    /**
     * Dismiss Progress Dailog
     */
    public void dismissProgressDialog() {

        try {
            if (loadingTimer != null) {
                loadingTimer.cancel();
                loadingTimer = null;

            }
            // Cancelling stops future frame ticks, though a change already posted to the UI thread
            // can still run. If no loading dialog was ever shown, progressDialog is null and the
            // exception is swallowed, so an early call has no effect.
            progressDialog.dismiss();
        } catch (Exception aE) {

        }
    }


    /**
     * Shows the message under the fixed title "Score". No title color is set here, so the layout's
     * own color applies.
     */
    public void showScoreDialog(String message, Activity aActivity) {
        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.popup_user_score, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final Activity aActivity2 = aActivity;
        aActivity2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final TextView tvMessage = (TextView) aDialog.findViewById(R.id.popupMessageText);
        tvMessage.setText(message);
        // TextView.setTextSize(float) reads the value in sp, so the score is drawn at 30 sp.
        tvMessage.setTextSize(30);

        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText("Score");
        final TextView aTvPopupOK = (TextView) aDialog.findViewById(R.id.popupOk);
        aTvPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aActivity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                aDialog.dismiss();
            }
        });
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();

    }

    /**
     * Works like showMessageDialog, but OK also finishes the activity. This popup does not set the
     * not-touchable flag; OK still clears it on the activity window before finishing.
     */
    public void showMessageDialogAndFinish(String message, Activity aActivity, String title, int backgroundStatus) {


        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.popup_message_layout_one, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Activity aActivity2 = aActivity;

        final TextView tvMessage = (TextView) aDialog.findViewById(R.id.popupMessageText);
        tvMessage.setText(message);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText(title);
        if (backgroundStatus == 1) {
            tvTitle.setTextColor(Color.parseColor("#16d358"));
        } else {
            tvTitle.setTextColor(Color.parseColor("#ff8585"));
        }
        final TextView aTvPopupOK = (TextView) aDialog.findViewById(R.id.popupOk);
        aTvPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aActivity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The dialog is dismissed in the same click, before the activity is torn down.
                aActivity2.finish();
                aDialog.dismiss();
            }
        });
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();

    }


    public void showLogoutDialog(String message, Activity aActivity, String title, int backgroundStatus) {

        Log.e("log out", "***********************");
        final LayoutInflater aLayoutInflatet = LayoutInflater.from(aActivity);
        View dialogView = aLayoutInflatet.inflate(R.layout.popup_message_layout_one, null);
        final Dialog aDialog = new Dialog(aActivity);
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.setContentView(dialogView);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        aDialog.setCanceledOnTouchOutside(false);


        final Activity aActivity2 = aActivity;

        final TextView tvMessage = (TextView) aDialog.findViewById(R.id.popupMessageText);
        tvMessage.setText(message);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText(title);
        if (backgroundStatus == 1) {
            tvTitle.setTextColor(Color.parseColor("#16d358"));
        } else {
            tvTitle.setTextColor(Color.parseColor("#ff8585"));
        }
        final TextView aTvPopupOK = (TextView) aDialog.findViewById(R.id.popupOk);
        aTvPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK opens the login and signup screen. NEW_TASK together with CLEAR_TASK starts
                // it in a fresh task and removes every activity of the old one, so back cannot
                // return to the earlier screens.
                Intent intent = new Intent(aActivity2, ActivityLogin_Signup.class);
                intent.putExtra("from", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aActivity2.startActivity(intent);
                aActivity2.finish();
                // After the current activity is finished, ticket state is reset,
                // RentanoUtils.logoutUser runs and the TicketCounter is cleared.
                RentanoUtils.resetTicketState();
                RentanoUtils.logoutUser(aActivity2);
                TicketCounter.getInstance().clearAll();
                aDialog.dismiss();
            }
        });
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        // Back is consumed and outside taps are ignored, so OK, which logs the user out, is the
        // only way to close this prompt.
        aDialog.setCancelable(true);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();
    }
}
