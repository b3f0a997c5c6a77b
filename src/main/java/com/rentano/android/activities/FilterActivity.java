/*
 * Builds the offer filter screen, with every filter value kept in the shared OfferFilterState
 * singleton rather than in this activity. onCreate picks the source offers, has the state collect
 * prices, package names and a ticket count, then builds price-slot and game checkbox rows from the
 * JSON in AppPreferences and wires the switches, seek bar and toolbar. Each control writes into
 * the shared state at once: it adds or removes a type key, range or package name and then calls
 * applyFilters. Apply only sets the refreshing flag, sends analytics when any type is selected,
 * and finishes. Reset clears the state, collects again and rebuilds the rows.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FilterActivity extends Activity {
    /**
     * These views stay null until onCreate assigns them, so the bind, populate and toolbar methods
     * must run after those lookups.
     */
    LinearLayout feeContainer;
    LinearLayout skillContainer;
    SeekBar playerSeekBar;
    SwitchCompat productSwitch;
    SwitchCompat guaranteeSwitch;
    SwitchCompat jackpotSwitch;
    TextView playerRangeText;
    TextView applyButton;

    /**
     * Ticking the switch adds the "gurantee" type key once, with the contains check preventing a
     * duplicate entry. Unticking removes it. Both paths call applyFilters so the shared result
     * follows the switch. The key must match the spelling that onCreate and both analytics methods
     * read back.
     */
    public void bindGuaranteeListener() {
        guaranteeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!OfferFilterState.getInstance().getSelectedTypes().contains("gurantee")) {
                        OfferFilterState.getInstance().addSelectedType("gurantee");
                    }
                    OfferFilterState.getInstance().applyFilters();
                } else {
                    OfferFilterState.getInstance().removeSelectedType("gurantee");
                    OfferFilterState.getInstance().applyFilters();
                }
            }
        });
    }

    /**
     * Parses each collected price, a String in getPrices, and returns true at the first one inside
     * the inclusive range. For example, prices "50" and "200" against min 100 and max 500 return
     * true at "200". A non-numeric or non-String entry throws, the catch swallows it, and the
     * method returns false without checking later entries.
     */
    public boolean hasSelectedPriceInRange(int min, int max) {
        try {
            for (int i = 0; i < OfferFilterState.getInstance().getPrices().size(); i++) {
                int selectedPrice = Integer.valueOf((String) OfferFilterState.getInstance().getPrices().get(i));
                if (min <= selectedPrice && selectedPrice <= max) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reports whether a key is among the selected types; the analytics methods turn the result
     * into "true" or "false" strings.
     */
    public boolean isFilterSelected(String key) {
        return OfferFilterState.getInstance().getSelectedTypes().contains(key);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleHelper returns before the activity uses
        // it, so later resource lookups go through that wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * binds product switch
     */
    public void bindProductListener() {
        // Same pattern as the guarantee switch, using the "product" key: one add on check, a
        // remove on uncheck, and applyFilters in both cases.
        productSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!OfferFilterState.getInstance().getSelectedTypes().contains("product")) {
                        OfferFilterState.getInstance().addSelectedType("product");
                    }
                    OfferFilterState.getInstance().applyFilters();
                } else {
                    OfferFilterState.getInstance().removeSelectedType("product");
                    OfferFilterState.getInstance().applyFilters();
                }
            }
        });
    }

    /**
     * binds jackpot switch
     */
    public void bindJackpotListener() {
        // Same pattern again, using the "jackpot" key.
        jackpotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!OfferFilterState.getInstance().getSelectedTypes().contains("jackpot")) {
                        OfferFilterState.getInstance().addSelectedType("jackpot");
                    }
                    OfferFilterState.getInstance().applyFilters();
                } else {
                    OfferFilterState.getInstance().removeSelectedType("jackpot");
                    OfferFilterState.getInstance().applyFilters();
                }
            }
        });
    }

    /**
     * creates checkboxes for price
     */
    public void populatePriceSlots() {
        try {
            // Clearing first lets reset call this again without doubling the rows.
            feeContainer.removeAllViews();
            // The slot array is read again from AppPreferences on each pass. A missing
            // "price_slots" key or a bad entry throws, and the catch below keeps only the rows
            // added so far.
            for (int i = 0; i < AppPreferences.getInstance().getJsonData().getJSONArray("price_slots").length(); i++) {
                final View row = getLayoutInflater().inflate(R.layout.row_fee_ticket_filter, null, false);
                TextView filterPrice = (TextView) row.findViewById(R.id.filterPrice);
                JSONObject jsonObject = AppPreferences.getInstance().getJsonData().getJSONArray("price_slots").getJSONObject(i);
                final String priceString;
                final int min = jsonObject.getInt("min");
                final int max;
                final CheckBox checkBox = (CheckBox) row.findViewById(R.id.feeCheckbox);
                // The tags carry the slot index, so "cbFee_2" and "tbFee_2" mark the checkbox and
                // label of the third slot.
                checkBox.setTag("cbFee_" + i);
                filterPrice.setTag("tbFee_" + i);
                // An open-ended slot has a "max" that reads back as the string "null". A slot with
                // min 500 and that max is labelled with the currency symbol followed by "500 &
                // above" and gets the upper bound 1000000.
                if (jsonObject.getString("max").equals("null")) {
                    priceString = RentanoUtils.getCurrencySymbol() + jsonObject.getString("min") + " & above";
                    // With this bound, the range key becomes "500-1000000", and any collected
                    // price up to 1000000 counts as inside the slot.
                    max = 1000000;
                } else {
                    priceString = RentanoUtils.getCurrencySymbol() + jsonObject.getString("min") + " - " + jsonObject.getString("max");
                    max = jsonObject.getInt("max");
                }

                // A slot that holds none of the collected prices is dimmed and disabled, so the
                // user cannot pick a range that matches nothing.
                if (!hasSelectedPriceInRange(jsonObject.getInt("min"), max)) {
                    filterPrice.setTextColor(Color.parseColor("#90ffffff"));
                    // Both the checked and the default state map to the same translucent white, so
                    // a disabled box looks the same whether ticked or not.
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked}, // checked
                            new int[]{}
                    };
                    int[] checkBoxColors = new int[]{
                            Color.parseColor("#90ffffff"),
                            Color.parseColor("#90ffffff")
                    };
                    ColorStateList myColorStateList = new ColorStateList(
                            states,
                            checkBoxColors
                    );
                    CompoundButtonCompat.setButtonTintList(checkBox, myColorStateList);
                    checkBox.setEnabled(false);
                }

                filterPrice.setText(priceString);
                // The listener is attached before the restore at the bottom of the loop, so
                // restoring a saved range also runs it. That run adds nothing new but still calls
                // applyFilters.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!OfferFilterState.getInstance().getSelectedTypes().contains("price")) {
                                OfferFilterState.getInstance().addSelectedType("price");
                            }
                            // The range key is min and max joined by a dash, for example
                            // "100-500". The same string restores the tick below and is reported
                            // in analytics.
                            if (!OfferFilterState.getInstance().getTicketRanges().contains(min + "-" + max)) {
                                OfferFilterState.getInstance().addTicketRange(min + "-" + max);
                            }
                            OfferFilterState.getInstance().applyFilters();
                        } else {
                            // Unticking the last range also drops the "price" type, so an empty
                            // price filter is not reported as selected.
                            OfferFilterState.getInstance().removeTicketRange(min + "-" + max);
                            if (OfferFilterState.getInstance().getTicketRanges().size() == 0) {
                                OfferFilterState.getInstance().removeSelectedType("price");
                            }
                            OfferFilterState.getInstance().applyFilters();
                        }
                    }
                });


                // A box is re-ticked when its range key is already saved. This works on a disabled
                // box too, because setChecked is not blocked by setEnabled.
                if (OfferFilterState.getInstance().getTicketRanges().contains(min + "-" + max)) {
                    checkBox.setChecked(true);
                }
                feeContainer.addView(row);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * creates checkboxes for games
     */
    public void populateSkillGames() {
        try {
            // Cleared for the same reason as the price rows: reset rebuilds them.
            skillContainer.removeAllViews();
            for (int i = 0; i < AppPreferences.getInstance().getJsonData().getJSONArray("games").length(); i++) {
                final View row = getLayoutInflater().inflate(R.layout.row_fee_ticket_filter, null, false);
                TextView filterPrice = (TextView) row.findViewById(R.id.filterPrice);
                final CheckBox checkBox = (CheckBox) row.findViewById(R.id.feeCheckbox);
                filterPrice.setText(AppPreferences.getInstance().getJsonData().getJSONArray("games").getJSONObject(i).getString("gametitle"));
                // The checkbox tag holds the game's package name, and the listener reads it back
                // as the value it stores.
                checkBox.setTag(AppPreferences.getInstance().getJsonData().getJSONArray("games").getJSONObject(i).getString("packagename"));
                filterPrice.setTag("tbSkill_" + i);
                // A game whose package name is not among the collected package names is dimmed and
                // disabled the same way as an empty price slot.
                if (!OfferFilterState.getInstance().getPackageNames().contains(AppPreferences.getInstance().getJsonData().getJSONArray("games").getJSONObject(i).getString("packagename"))) {
                    filterPrice.setTextColor(Color.parseColor("#90ffffff"));

                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked}, // checked
                            new int[]{}
                    };

                    int[] checkboxColors = new int[]{
                            Color.parseColor("#90ffffff"),
                            Color.parseColor("#90ffffff")
                    };

                    ColorStateList myColorStateList = new ColorStateList(
                            states,
                            checkboxColors
                    );

                    CompoundButtonCompat.setButtonTintList(checkBox, myColorStateList);
                    checkBox.setEnabled(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!OfferFilterState.getInstance().getSelectedTypes().contains("skills")) {
                                OfferFilterState.getInstance().addSelectedType("skills");
                            }
                            // The package name is stored once, with the contains check preventing
                            // duplicates in the installed-games list.
                            if (!OfferFilterState.getInstance().getInstalledGames().contains(checkBox.getTag().toString())) {
                                OfferFilterState.getInstance().addInstalledGame(checkBox.getTag().toString());
                            }
                            OfferFilterState.getInstance().applyFilters();
                        } else {
                            OfferFilterState.getInstance().removeInstalledGame(checkBox.getTag().toString());
                            // Removing the last game drops the "skills" type, mirroring the price
                            // rows.
                            if (OfferFilterState.getInstance().getInstalledGames().size() == 0) {
                                OfferFilterState.getInstance().removeSelectedType("skills");
                            }
                            OfferFilterState.getInstance().applyFilters();
                        }
                    }
                });


                // Restores a saved game tick after the listener is set, so this also triggers
                // applyFilters.
                if (OfferFilterState.getInstance().getInstalledGames().contains(checkBox.getTag().toString())) {
                    checkBox.setChecked(true);
                }
                skillContainer.addView(row);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * sets up toolbar for activity
     */
    public void setupToolbar() {
        // The toolbar layout is expected to contain the title, back image and right-side text
        // views that are looked up below.
        Toolbar toolbar = (Toolbar) findViewById(R.id.filterToolbar);
        TextView headerText = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        headerText.setText(getResources().getString(R.string.FILTER));
        headerText.setTextColor(getResources().getColor(R.color.white));
        ImageView backImg = (ImageView) toolbar.findViewById(R.id.left_side_img);
        backImg.setImageResource(R.drawable.arrow_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the closing slide animation is applied.
                onBackPressed();
            }
        });
        TextView rightSideText = (TextView) toolbar.findViewById(R.id.right_side_text);
        rightSideText.setText(getResources().getString(R.string.RESET_FILTER));
        rightSideText.setVisibility(View.VISIBLE);
        rightSideText.setTextColor(getResources().getColor(R.color.white));
        rightSideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is cleared and then recollected before any view is touched, so the
                // seek bar and the rebuilt rows read fresh counts, prices and package names.
                OfferFilterState.getInstance().reset();
                OfferFilterState.getInstance().collectPrices();
                OfferFilterState.getInstance().collectPackageNames();
                OfferFilterState.getInstance().updateTicketCount();
                // Refreshing is switched off while the views are reset and rebuilt, and switched
                // back on at the end.
                OfferFilterState.getInstance().setRefreshing(false);
                // With a ticket count of 40, the label reads "1 - 40" and the bar gets max 40 and
                // progress 40. If the progress value changes, onProgressChanged stores it as the
                // player limit.
                playerRangeText.setText("1 - " + String.valueOf(OfferFilterState.getInstance().getTicketCount()));
                playerSeekBar.setMax(OfferFilterState.getInstance().getTicketCount());
                playerSeekBar.setProgress(OfferFilterState.getInstance().getTicketCount());
                playerSeekBar.setEnabled(true);
                // Each switch that is still ticked fires its listener when cleared, which removes
                // its key and calls applyFilters.
                productSwitch.setChecked(false);
                guaranteeSwitch.setChecked(false);
                jackpotSwitch.setChecked(false);
                // The rows are rebuilt so their ticks and disabled states match the cleared state.
                populatePriceSlots();
                populateSkillGames();
                OfferFilterState.getInstance().setRefreshing(true);
                Toast.makeText(FilterActivity.this, "Filters have been reset.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends a Filter_Applied event through AnalyticsTracker with one "true" or "false" flag per
     * filter type. It then sends per-type detail events for price, skills and players. CleverTap
     * only receives the ticket amount event. Any exception is swallowed, and the Firebase method
     * at the end still runs because it sits outside the try.
     */
    public void trackFilterEventsCleverTap() {
        try {
            Map<String, String> props = new HashMap<String, String>();
            props.put("Filter_Product", String.valueOf(isFilterSelected("product")));
            props.put("Filter_Jackpot", String.valueOf(isFilterSelected("jackpot")));
            props.put("Filter_Gaurantee", String.valueOf(isFilterSelected("gurantee")));
            props.put("Filter_Ticket_Amount", String.valueOf(isFilterSelected("price")));
            props.put("Filter_Total_Players", String.valueOf(isFilterSelected("players")));
            props.put("Filter_Skills", String.valueOf(isFilterSelected("skills")));
            AnalyticsTracker.getInstance(FilterActivity.this, ApiUrls.organicLabel).trackEvent("Filter_Applied", new JSONObject(props), ApiUrls.hostEventsUrl);
            if (isFilterSelected("price")) {
                Map<String, Object> prices = new HashMap<String, Object>();
                JSONObject pricesObject = new JSONObject();
                for (int i = 0; i < OfferFilterState.getInstance().getTicketRanges().size(); i++) {
                    // Ranges are numbered from 1. A list of "100-500" and "500-1000000" becomes
                    // Price_Range_1 and Price_Range_2, stored in both the map and the JSON object.
                    prices.put("Price_Range_" + (i + 1), OfferFilterState.getInstance().getTicketRanges().get(i));
                    pricesObject.put("Price_Range_" + (i + 1), OfferFilterState.getInstance().getTicketRanges().get(i));
                }
                CleverTapAPI.getInstance(this).event.push("Filter_Ticket_Amount", prices);
                AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent("Filter_Ticket_Amount", pricesObject, ApiUrls.hostEventsUrl);
            }
            if (isFilterSelected("skills")) {
                Map<String, Object> skills = new HashMap<String, Object>();
                JSONObject skillsObject = new JSONObject();
                // Games are numbered from 1 the same way, as Skill_Set_1, Skill_Set_2 and so on,
                // holding package names.
                for (int i = 0; i < OfferFilterState.getInstance().getInstalledGames().size(); i++) {
                    skills.put("Skill_Set_" + (i + 1), OfferFilterState.getInstance().getInstalledGames().get(i));
                    skillsObject.put("Skill_Set_" + (i + 1), OfferFilterState.getInstance().getInstalledGames().get(i));
                }
                AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent("Filter_Skills", skillsObject, ApiUrls.hostEventsUrl);
            }

            // The player event is sent only while the "players" type is still selected. The seek
            // bar drops that type when the limit equals the ticket count.
            if (isFilterSelected("players")) {
                JSONObject jsonObjectPlayers = new JSONObject();
                Map<String, String> skills = new HashMap<String, String>();
                skills.put("playerCount", String.valueOf(OfferFilterState.getInstance().getPlayerLimit()));
                jsonObjectPlayers.put("playerCount", String.valueOf(OfferFilterState.getInstance().getPlayerLimit()));
                AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent("Filter_Total_Players", jsonObjectPlayers, ApiUrls.hostEventsUrl);
            }
        } catch (Exception ex) {

        }
        trackFilterEventsFirebase();
    }

    /**
     * Mirrors the events above into Firebase Analytics and the Facebook AppEventsLogger, using
     * Bundles instead of JSON. Each detail event is sent to both loggers. An exception, such as a
     * ClassCastException from a non-String list entry, skips the rest of the events.
     */
    public void trackFilterEventsFirebase() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Filter_Product", String.valueOf(isFilterSelected("product")));
            bundle.putString("Filter_Jackpot", String.valueOf(isFilterSelected("jackpot")));
            bundle.putString("Filter_Gaurantee", String.valueOf(isFilterSelected("gurantee")));
            bundle.putString("Filter_Ticket_Amount", String.valueOf(isFilterSelected("price")));
            bundle.putString("Filter_Total_Players", String.valueOf(isFilterSelected("players")));
            bundle.putString("Filter_Skills", String.valueOf(isFilterSelected("skills")));
            FirebaseAnalytics.getInstance(FilterActivity.this).logEvent("Filter_Applied", bundle);
            AppEventsLogger.newLogger(FilterActivity.this).logEvent("Filter_Applied", bundle);
            if (isFilterSelected("price")) {
                Bundle prices = new Bundle();
                for (int i = 0; i < OfferFilterState.getInstance().getTicketRanges().size(); i++) {
                    prices.putString("Price_Range_" + (i + 1), (String) OfferFilterState.getInstance().getTicketRanges().get(i));
                }
                FirebaseAnalytics.getInstance(FilterActivity.this).logEvent("Filter_Ticket_Amount", prices);
                AppEventsLogger.newLogger(FilterActivity.this).logEvent("Filter_Ticket_Amount", prices);
            }
            if (isFilterSelected("skills")) {
                Bundle skills = new Bundle();
                for (int i = 0; i < OfferFilterState.getInstance().getInstalledGames().size(); i++) {
                    skills.putString("Skill_Set_" + (i + 1), (String) OfferFilterState.getInstance().getInstalledGames().get(i));
                }
                FirebaseAnalytics.getInstance(FilterActivity.this).logEvent("Filter_Skills", skills);
                AppEventsLogger.newLogger(FilterActivity.this).logEvent("Filter_Skills", skills);
            }
            if (isFilterSelected("players")) {
                Bundle playerCount = new Bundle();
                playerCount.putString("playerCount", String.valueOf(OfferFilterState.getInstance().getPlayerLimit()));
                FirebaseAnalytics.getInstance(FilterActivity.this).logEvent("Filter_Total_Players", playerCount);
                AppEventsLogger.newLogger(FilterActivity.this).logEvent("Filter_Total_Players", playerCount);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The slide-out transition is set after super, which finishes the activity, so it applies to
     * this closing transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // This is the matching slide-in transition for opening the screen.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        RentanoUtils.setStatusBarColor(FilterActivity.this, R.color.purplish_blue);
        try {
            feeContainer = (LinearLayout) findViewById(R.id.feeContainer);
            skillContainer = (LinearLayout) findViewById(R.id.skillFilterContainer);
            playerSeekBar = (SeekBar) findViewById(R.id.playerFilter);
            productSwitch = (SwitchCompat) findViewById(R.id.onlyPtoductFilter);
            jackpotSwitch = (SwitchCompat) findViewById(R.id.onlyJackpotFilter);
            guaranteeSwitch = (SwitchCompat) findViewById(R.id.onlyGuranteedFilter);
            // Both the progress track and the thumb are tinted white.
            playerSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            playerSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            playerRangeText = (TextView) findViewById(R.id.player_Min_Max);
            applyButton = (TextView) findViewById(R.id.applyFilter);

            // With no type selected, filtering starts from the upcoming offers. Otherwise it
            // starts from the already filtered offers, so new choices narrow the current result.
            if (OfferFilterState.getInstance().getSelectedTypes().size() == 0) {
                OfferFilterState.getInstance().setSourceOffers(OfferFilterState.getInstance().getUpcomingData());
            } else {
                OfferFilterState.getInstance().setSourceOffers(OfferFilterState.getInstance().getFilteredData());
            }
            // The collect calls must run before the rows are built, because the price and game
            // rows check against the collected prices and package names.
            OfferFilterState.getInstance().collectPrices();
            OfferFilterState.getInstance().collectPackageNames();
            OfferFilterState.getInstance().updateTicketCount();
            // Take a ticket count of 40. A saved limit of 25 gives max 40, progress 25 and "1 -
            // 25". A limit of 0 gives progress 40 and "1 - 40". The seek bar listener is attached
            // later, so these calls do not write the limit.
            playerRangeText.setText("1 - " + String.valueOf(OfferFilterState.getInstance().getTicketCount()));
            playerSeekBar.setMax(OfferFilterState.getInstance().getTicketCount());
            if (OfferFilterState.getInstance().getPlayerLimit() > 0) {
                playerSeekBar.setProgress(OfferFilterState.getInstance().getPlayerLimit());
                playerRangeText.setText("1 - " + String.valueOf(OfferFilterState.getInstance().getPlayerLimit()));
            } else {
                playerSeekBar.setProgress(OfferFilterState.getInstance().getTicketCount());
            }
            playerSeekBar.setMax(OfferFilterState.getInstance().getTicketCount());
            populatePriceSlots();
            populateSkillGames();

            // A switch is disabled when the offers contain none of its kind.
            if (!OfferFilterState.getInstance().hasProduct()) {
                productSwitch.setEnabled(false);
            }
            if (!OfferFilterState.getInstance().hasJackpot()) {
                jackpotSwitch.setEnabled(false);
            }
            if (!OfferFilterState.getInstance().hasGuaranteed()) {
                guaranteeSwitch.setEnabled(false);
            }
            setupToolbar();

            // Apply sets refreshing to true and sends analytics only when at least one type is
            // selected. Otherwise it sets refreshing to false. Either way the activity finishes.
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (OfferFilterState.getInstance().getSelectedTypes().size() > 0) {
                            OfferFilterState.getInstance().setRefreshing(true);
                            trackFilterEventsCleverTap();
                        } else {
                            OfferFilterState.getInstance().setRefreshing(false);
                        }
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The switch listeners are bound here, after the try, and before the restoring setChecked
        // calls below, so restoring a switch also runs applyFilters.
        bindGuaranteeListener();
        bindProductListener();
        bindJackpotListener();

        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is ignored, so dragging to the left end keeps the previous limit
                // and label.
                if (progress > 0) {
                    playerRangeText.setText("1 - " + String.valueOf(progress));
                    OfferFilterState.getInstance().setPlayerLimit(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release, "players" is added and applyFilters runs with it. If the limit equals
            // the ticket count, the type is removed afterwards. That removal happens after the
            // apply call, so the apply still saw "players".
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!OfferFilterState.getInstance().getSelectedTypes().contains("players")) {
                    OfferFilterState.getInstance().addSelectedType("players");
                }
                OfferFilterState.getInstance().applyFilters();
                if (OfferFilterState.getInstance().getPlayerLimit() == OfferFilterState.getInstance().getTicketCount()) {
                    OfferFilterState.getInstance().removeSelectedType("players");
                }
            }
        });

        // Saved switch choices are restored last, once every listener is in place.
        if (OfferFilterState.getInstance().getSelectedTypes().contains("product")) {
            productSwitch.setChecked(true);
        }
        if (OfferFilterState.getInstance().getSelectedTypes().contains("jackpot")) {
            jackpotSwitch.setChecked(true);
        }
        if (OfferFilterState.getInstance().getSelectedTypes().contains("gurantee")) {
            guaranteeSwitch.setChecked(true);
        }
    }
}
