/*
 * Shows a loading dialog with a frame-by-frame icon animation, and message popups that block
 * touches on the calling activity until their OK button is pressed. The shared instance from
 * getInstance and any instance created directly each keep their own loading dialog and timer.
 * showLoading closes both the shared dialog and its own before opening a new one, and
 * dismissLoading stops the timer and closes the dialog. The popup methods keep no state: each
 * builds a fresh dialog, and showPopupAndFinish also finishes the activity when OK is pressed.
 */
package com.rentano.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentano.sdk.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialogHelper {
    /**
     * Created lazily by getInstance and reused from then on.
     */
    public static DialogHelper instance = null;
    /**
     * Frame timer of the current loading dialog; it is null when no timer is running.
     */
    Timer timer;
    /**
     * Current loading dialog; each showLoading call replaces it.
     */
    Dialog dialog;
    private Activity activity;

    public DialogHelper() {

    }

    public DialogHelper(Activity context) {
        this.activity = context;

    }

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }


    public void showLoading(final String message, final Activity activity) {
        try {
            // Closes any loading dialog held by the shared instance and by this one first. The
            // exception is ignored because there may be no dialog yet.
            getInstance().dismissLoading();
            dismissLoading();
        } catch (Exception e) {
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View progressMessage = inflater.inflate(R.layout.loading_dlg, null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressMessage);

        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Frame image view from the loading layout; the timer below updates it.
        final ImageView loadingIcon = (ImageView) dialog.findViewById(R.id.millionLoadingIcon);

        // Cycle through the loading frames every 200 ms
        final ArrayList<Integer> iconIds = new ArrayList<>();
        iconIds.add(R.drawable.m_1);
        iconIds.add(R.drawable.m_2);
        iconIds.add(R.drawable.m_3);
        iconIds.add(R.drawable.m_4);
        iconIds.add(R.drawable.m_5);
        iconIds.add(R.drawable.m_6);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the frame change is posted to the
                // activity's UI thread, which also keeps every access to the list on that one
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the first queued frame and removes it. After the sixth frame the
                        // list is refilled in the same order, so the frames loop 1 to 6 and one
                        // full cycle takes 6 × 200 = 1200 ms.
                        loadingIcon.setImageResource(iconIds.get(0));
                        iconIds.remove(0);
                        if (iconIds.size() == 0) {
                            iconIds.add(R.drawable.m_1);
                            iconIds.add(R.drawable.m_2);
                            iconIds.add(R.drawable.m_3);
                            iconIds.add(R.drawable.m_4);
                            iconIds.add(R.drawable.m_5);
                            iconIds.add(R.drawable.m_6);
                        }
                    }
                });
            }
        }, 0, 200);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key-up stops the dialog's default back handling from closing
                // it; the key-down and all other keys are not consumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false; // pass on to be processed as normal
                }
            }
        });

        // These final calls override the earlier ones, so a touch outside the dialog does not
        // close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Shows a message popup whose title colour depends on status: 1 gets one colour and any other
     * value gets the other. While the popup is open the activity window is marked not touchable.
     * OK clears that flag and closes the popup, and a back key-up is consumed so the back key
     * cannot close it.
     */
    public void showPopup(String strMessage, final Activity activity, final String title, int status) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View progressMessage = inflater.inflate(R.layout.dlg_layout, null);
        final Dialog popup = new Dialog(activity);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(progressMessage);

        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The flag stops touches from reaching the activity behind the popup. Only the OK handler
        // clears it, so the popup must be closed through OK for the activity to take input again.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TextView msg = (TextView) popup.findViewById(R.id.popupMessageText);
        msg.setText(strMessage);
        // The title is found on the inflated view and the other views on the dialog; both searches
        // cover the same content.
        TextView t = (TextView) progressMessage.findViewById(R.id.popupTittle);
        t.setText(title);
        if (status == 1) {
            t.setTextColor(Color.parseColor("#16d358"));
        } else {
            t.setTextColor(Color.parseColor("#ff8585"));
        }

        TextView ok = (TextView) popup.findViewById(R.id.popupOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                popup.dismiss();
            }
        });

        popup.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false; // pass on to be processed as normal
                }
            }
        });

        popup.setCancelable(true);
        popup.setCanceledOnTouchOutside(false);
        popup.show();
    }

    /**
     * Stops the frame timer and closes the dialog. Any exception is swallowed, including the one
     * raised when this instance never showed a dialog, so the method can be called at any time.
     * Setting the timer to null makes a second call skip it.
     */
    public void dismissLoading() {
        try {
            if (timer!=null) {
                timer.cancel();
                timer= null;
            }
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the same popup as showPopup, except that OK also finishes the activity.
     */
    public void showPopupAndFinish(String strMessage, final Activity activity, final String title, int status) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View progressMessage = inflater.inflate(R.layout.dlg_layout, null);
        final Dialog popup = new Dialog(activity);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(progressMessage);

        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TextView msg = (TextView) popup.findViewById(R.id.popupMessageText);
        msg.setText(strMessage);
        TextView t = (TextView) progressMessage.findViewById(R.id.popupTittle);
        t.setText(title);
        if (status == 1) {
            t.setTextColor(Color.parseColor("#16d358"));
        } else {
            t.setTextColor(Color.parseColor("#ff8585"));
        }

        TextView ok = (TextView) popup.findViewById(R.id.popupOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The touch flag is cleared before the activity finishes and the popup closes.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.finish();
                popup.dismiss();
            }
        });

        popup.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false; // pass on to be processed as normal
                }
            }
        });

        popup.setCancelable(true);
        popup.setCanceledOnTouchOutside(false);
        popup.show();
    }

}
