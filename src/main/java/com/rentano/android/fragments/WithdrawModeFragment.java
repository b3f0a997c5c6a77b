/*
 * Lists withdrawal modes as tappable rows. Tapping a row posts the amount to walletWithdrawnUrl,
 * then shows the server's message and finishes the activity on success, or shows an error dialog.
 * userValues and amount come from the two-argument constructor; userValues also supplies the
 * account number shown on the "Account" row. onCreateView fills modes, builds the rows, then
 * retitles the shared toolbar with the amount.
 */
package com.rentano.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class WithdrawModeFragment extends Fragment {

    /**
     * Row labels in display order. populateModes special-cases "Account"; any other string is
     * shown as is.
     */
    ArrayList<String> modes = new ArrayList<>();
    LinearLayout methodContainer;
    JSONObject userValues;
    /**
     * Whole-number amount chosen on the previous screen; it is sent in the request and shown in
     * the title.
     */
    int amount;
    /**
     * Captured in onCreateView for the back-arrow listener set up in setupToolbar.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_available_withdraw_mode, methodContainer, false);
        activity = getActivity();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        methodContainer = (LinearLayout) v.findViewById(R.id.method_container);
        modes.add("Account");
        modes.add("PayTm");
        populateModes(methodContainer);
        setupToolbar();
        Animation fadeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        v.setAnimation(fadeAnim);
        return v;
    }

    /**
     * Android recreates fragments through this constructor; userValues is then null and amount 0.
     */
    public WithdrawModeFragment(){}

    public WithdrawModeFragment(JSONObject userValues, int amount){
        this.userValues = userValues;
        this.amount = amount;
    }

    /**
     * Sets the title to "Withdraw " followed by the currency symbol and the amount, e.g. "Withdraw
     * <symbol>150". The back arrow calls onBackPressed, which pops back to the amount screen.
     */
    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.withdrawAmountHeader);
        TextView headerTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        headerTitle.setText("Withdraw " + RentanoUtils.getCurrencySymbol() + String.valueOf(amount));

        ImageView leftImg = (ImageView) toolbar.findViewById(R.id.left_side_img);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void populateModes(LinearLayout container){
        try{
            // Clears old rows first, so calling this again rebuilds the list instead of appending
            // to it.
            container.removeAllViews();
            // A missing user_values.bank_account.no throws inside the loop and the outer catch
            // ends it; since "Account" is first, no rows appear at all.
            for(int i = 0; i < modes.size(); i++){
                View v = getActivity().getLayoutInflater().inflate(R.layout.row_withdraw_mode, null, false);
                TextView modeText = (TextView) v.findViewById(R.id.withdrawModeText);
                // The "Account" row shows the user's bank account number instead of the label
                if(modes.get(i).equals("Account"))
                    modeText.setText(userValues.getJSONObject("user_values").getJSONObject("bank_account").getString("no"));
                else
                    modeText.setText(modes.get(i));
                // Every row gets the same handler. The request params hold only the amount, e.g.
                // {"amount":150}.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("amount",amount);

                            DialogHelper.getInstance().showProgressDialog("Please wait...", getActivity());
                            final ApiJsonRequest apiRequest = new ApiJsonRequest(ApiUrls.walletWithdrawnUrl, params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        DialogHelper.getInstance().dismissProgressDialog();
                                        // Status 1 shows the server's message and finishes the
                                        // activity. Any other status shows the server's message in
                                        // a dialog and stays on this screen.
                                        if(response.getInt("status") == 1)
                                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"),getActivity(),"Success",1);
                                        else
                                            DialogHelper.getInstance().showMessageDialog(response.getString("message"),getActivity(),getResources().getString(R.string.POPUP_MAX_TIC),2);
                                    }catch (Exception e){e.printStackTrace();}
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure dismisses the dialog and shows a fixed
                                    // retry message instead of a server message.
                                    try {
                                        DialogHelper.getInstance().dismissProgressDialog();
                                        DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.",getActivity(),getResources().getString(R.string.POPUP_MAX_TIC),2);
                                    }catch (Exception e){e.printStackTrace();}
                                }
                            });
                            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiRequest);
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                container.addView(v);
            }
        }catch (Exception e){e.printStackTrace();}
    }

}
