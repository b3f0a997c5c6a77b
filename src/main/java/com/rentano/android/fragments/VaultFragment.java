/*
 * Shows the user's vault: usable balance, credits, whether a locked amount exists, and the latest
 * product won, all filled from one request in loadVaultData. onResume re-enables the three cards
 * and then either loads data or shows the no-network panel, so the figures refresh on every return
 * from the screens the cards open. Each card disables itself before launching its activity, so a
 * double tap does not launch twice. EventState notifications switch the screen to the no-network
 * panel. Unless a stored preference says otherwise, a chain of coach marks runs over the wallet
 * and credits views.
 */
package com.rentano.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.FilterActivity;
import com.rentano.android.activities.ProductActivity;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.rewards.BlingsActivity;
import com.rentano.android.rewards.CashWinningActivity;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class VaultFragment extends Fragment implements View.OnClickListener, Observer {

    CardView cashWinningCard, creditsCard, productCard;
    TextView  walletBalanceText, creditsText, productNameText, newClaimText, cashWinningText;
    ImageView productImage;
    TextView headerTitle;
    ScrollView scrollView;
    LinearLayout noNetworkLayout;
    TextView retryButton;
    RelativeLayout noProductLayout, productLayout, lockedAmountLayout;
    /**
     * The activity captured in onCreateView, used to build the coach marks.
     */
    Context context;
    /**
     * Looked up in the activity's layout, not this fragment's view.
     */
    private FrameLayout coachMarkLayer;
    private GuideView showcaseView;
    /**
     * Kept as a field so the dismiss listener can retarget it and build the next coach mark.
     */
    private GuideView.Builder showcaseBuilder;
    LinearLayout walletLayout;

    boolean isPending = false;

    /**
     * Shows a progress dialog and queues one request to vaultUrl with no body; the listener closes
     * the dialog before reading the reply.
     */
    private void loadVaultData(){
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", getActivity());
            ApiJsonRequest vaultRequest = new ApiJsonRequest(ApiUrls.vaultUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response", "******************" + response.toString());
                            DialogHelper.getInstance().dismissProgressDialog();
                            try {
                                if (response.getInt("status") == 1) {
                                        // Values are shown to two decimals, and the balance gets
                                        // the currency symbol in front.
                                        walletBalanceText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("usable_bal")));
                                        creditsText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("credits")));

                                    // Any nonzero locked balance shows the locked-amount row;
                                    // exactly 0.0 hides it.
                                    if(response.getJSONObject("data").getDouble("locked_bal") != 0.0){
                                        lockedAmountLayout.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        lockedAmountLayout.setVisibility(View.GONE);
                                    }

                                    // An empty product object shows the no-product layout.
                                    // Otherwise, for example, a claim_count of 2 gives "2 New!
                                    // Claim now."; the name is filled in and the image loads from
                                    // buildImageUrl(0, product_image).
                                    if(response.getJSONObject("data").getJSONObject("product").length() == 0){
                                        Log.e("First", "******************");
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        productLayout.setVisibility(View.GONE);

                                    }
                                    else{
                                        Log.e("Second", "******************");
                                        noProductLayout.setVisibility(View.GONE);
                                        productLayout.setVisibility(View.VISIBLE);
                                        newClaimText.setText(response.getJSONObject("data").getJSONObject("product").getString("claim_count") + " New! Claim now.");

                                        productNameText.setText(response.getJSONObject("data").getJSONObject("product").getString("product_name"));

                                        Picasso.with(getActivity()).load(RentanoUtils.buildImageUrl(0,
                                                response.getJSONObject("data").getJSONObject("product").getString("product_image")))

                                                .into(productImage, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {

                                                    }
                                                });
                                    }
                                } else {
                                    // Any status other than 1 shows the server message in an error
                                    // dialog and leaves the values unchanged.
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(),getResources().getString(R.string.POPUP_ERROR), 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    , new Response.ErrorListener() {
                // A failed request dismisses the progress dialog and leaves the views as they are.
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(vaultRequest);
            // Names the last call made, for the retry path in onClick.
            EventState.getInstance().setData("getVaultScreenData");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's filter button opens FilterActivity. Any exception while binding is swallowed,
     * which leaves the header without its title.
     */
    public void initToolbar(View view){
        try {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_wallet);
            TextView historyLayout = (TextView) toolbar.findViewById(R.id.filter);
            historyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent filterIntent = new Intent(getActivity(), FilterActivity.class
                    );
                    startActivity(filterIntent);
                }
            });
            headerTitle = (TextView) toolbar.findViewById(R.id.headerTitle);
            headerTitle.setText(getActivity().getResources().getString(R.string.VAULT));
        }
catch(Exception e){

}
    }

    @Override
    public void onClick(View view) {
        // Each card turns itself unclickable before launching, and onResume makes it clickable
        // again.
        if(view == cashWinningCard){
            cashWinningCard.setClickable(false);
            startActivity(new Intent(getActivity(), CashWinningActivity.class));
        }
        if(view == creditsCard){
            creditsCard.setClickable(false);
            startActivity(new Intent(getActivity(), BlingsActivity.class));
        }
        if(view == productCard){
            productCard.setClickable(false);
            startActivity(new Intent(getActivity(), ProductActivity.class));
        }
        if(view == retryButton){
            // Connectivity is checked first. With a network, the panel hides, the recorded name is
            // called reflectively on a new instance of the named class, and loadVaultData runs
            // whether or not that call succeeds.
            if(ConnectivityChecker.isNetworkAvailable(getActivity())){
                noNetworkLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                try {
                    // Re-run the last recorded call by its name on a fresh instance of this class
                    Class clazz = Class.forName("com.rentano.android.d.s");
                    Object obj = clazz.newInstance();
                    Method method = obj.getClass().getDeclaredMethod(EventState.getInstance().getData());
                    method.invoke(obj);
                }catch(Exception e){
                    e.printStackTrace();
                }
                loadVaultData();
            }
            else{
                // Without a network the content is hidden and the panel fades in, as in onResume.
                noNetworkLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        getActivity().setTheme(R.style.whiteStatus);
        View view = inflater.inflate(R.layout.fragment_vault, container, false);
        RentanoUtils.setMiuiDarkStatusBar(getActivity(), true);

        // Registered here and removed in onDestroyView.
        EventState.getInstance().addObserver(this);
        context = getActivity();
        cashWinningCard = (CardView) view.findViewById(R.id.card_cash_winning);
        // Found in the activity's layout; it is the target of the first coach mark.
        walletLayout = getActivity().findViewById(R.id.wallet);
        cashWinningCard.setOnClickListener(this);

        creditsCard = (CardView) view.findViewById(R.id.card_credits);
        creditsCard.setOnClickListener(this);

        productCard = (CardView) view.findViewById(R.id.card_product_win);
        productCard.setOnClickListener(this);


        coachMarkLayer = getActivity().findViewById(R.id.tournament_coach_mark_layer);

        lockedAmountLayout = view.findViewById(R.id.layout_locked_amount);
        cashWinningText = view.findViewById(R.id.tv_cash_winning);

        walletBalanceText = (TextView) view.findViewById(R.id.tv_wallet);
        creditsText = (TextView) view.findViewById(R.id.tv_credits);

        newClaimText = (TextView) view.findViewById(R.id.tv_new_claim);
        productNameText = (TextView) view.findViewById(R.id.tv_product_name);
        productImage = (ImageView) view.findViewById(R.id.img_product_won);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_all);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.nonetworkLayoutMain);

        noProductLayout = (RelativeLayout) view.findViewById(R.id.layout_no_one_product);
        productLayout = (RelativeLayout) view.findViewById(R.id.layout_product_available);
        retryButton = (TextView) view.findViewById(R.id.retryNetworkCall);
        retryButton.setOnClickListener(this);



        // An empty listener makes the overlay clickable, so taps on it do not reach the views
        // beneath.
        coachMarkLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        initToolbar(view);
        // Typeface loaded from the assets each time the view is created, and shared by every coach
        // mark.
        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "FaktPro-Normal.otf");


            // The guide chain is shown only when the stored section value differs from "Vault".
            if (!AppPreferences.getInstance().getSectionValue("VAULT").equals("Vault")) {
                showcaseBuilder = new GuideView.Builder(context)
                        .setTitle("Cash and Product winnings are displayed in the Vault. Withdraw and claim your prizes here.")
                        .setContentText("GOT IT")
                        .setContentTextSize(16)
                        .setTitleTextSize(18)
                        .setContentTypeFace(tfb)
                        .setTitleTypeFace(tfb)
                        .setGravity(GuideView.Gravity.center)
                        .setDismissType(GuideView.DismissType.anywhere)
                        .setTargetView(walletLayout)
                        .setGuideListener(new GuideView.GuideListener() {
                            @Override
                            public void onDismiss(View view) {
                                // Dismissing the wallet guide retargets the builder to the credits
                                // card and falls into default, which builds and shows that guide.
                                // Dismissing the credits guide only stores the value and ends the
                                // chain. Any other id shows a guide built from the builder's
                                // current settings.
                                switch (view.getId()) {
                                    case R.id.wallet:
                                        showcaseBuilder.setTargetView(creditsCard).build();
                                        showcaseBuilder.setTitle("You can buy Blings here and also see how many you’ve earned.");
                                        showcaseBuilder.setContentTextSize(16);
                                        showcaseBuilder.setContentText("GOT IT");
                                        showcaseBuilder.setTitleTextSize(18);
                                        showcaseBuilder.setContentTypeFace(tfb);
                                        showcaseBuilder.setTitleTypeFace(tfb);
                                        AppPreferences.getInstance().saveSectionValue("Vault", "Vault");
                                        // falls through to show the next coach mark

                                    default:
                                        AppPreferences.getInstance().saveSectionValue("Vault", "Vault");
                                        showcaseView = showcaseBuilder.build();
                                        showcaseView.show();

                                        break;

                                    case R.id.card_credits:
                                        AppPreferences.getInstance().saveSectionValue("Vault", "Vault");
                                        break;
                                }
                            }

                        });

                showcaseView = showcaseBuilder.build();
                showcaseView.show();
            }
        return view;
    }

    @Override
    public void onDestroyView(){
        // Unregisters before the view goes away, so update no longer touches these views.
        EventState.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Closes an open coach mark when the screen pauses, for example when a card launches
            // another activity.
            if(showcaseView !=null){
                showcaseView.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        // Undoes the lock that onClick puts on each card before launching.
        cashWinningCard.setClickable(true);
        creditsCard.setClickable(true);
        productCard.setClickable(true);
        // Data is reloaded on every resume while a network is available.
        if(ConnectivityChecker.isNetworkAvailable(getActivity())){
            noNetworkLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            loadVaultData();
        }
        else{
            noNetworkLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
        }

        super.onResume();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Acts only when EventState is marked ready, and clears the mark, so each setReady(true)
        // shows the panel at most once through this observer.
        if(observable instanceof EventState && EventState.getInstance().isReady()){
            EventState.getInstance().setReady(false);
            // getActivity() is null once the fragment is detached.
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                    }
                });
            }
        }
    }
}
