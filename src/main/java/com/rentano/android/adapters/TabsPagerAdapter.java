/*
 * Supplies a ViewPager with one JackpotFragment per element of a JSON array, created through
 * JackpotFragment.newInstance with that element and the activity; if the element at a position is
 * not a JSON object, the fragment receives null.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rentano.android.fragments.JackpotFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    JSONArray items;
    Activity activity;
    public TabsPagerAdapter(FragmentManager fm, JSONArray items, Activity activity) {
        super(fm);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        JSONObject item = null;
        try {
            item = items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JackpotFragment.newInstance(item, activity);
    }

    @Override
    public int getCount() {
        return items.length();
    }
}
