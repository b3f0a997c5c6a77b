/*
 * Shows the More screen: a vertical RecyclerView of menu entries under a toolbar titled More. The
 * constructor loads the name, sub-name and icon arrays. onCreateView inflates the layout, builds a
 * HamburgerAdapter from those arrays, the host activity's coach-mark layer and a help callback,
 * then configures the toolbar. onPause sets menuOpen to false and passes it to the adapter's
 * setEnabled, so the adapter is disabled each time the fragment is paused.
 */
package com.rentano.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.activities.ApplicationController;
import com.rentano.android.activities.FilterActivity;
import com.rentano.android.adapters.HamburgerAdapter;
import com.rentano.android.rewards.MessageCallback;
import com.rentano.android.zendesk.HelpsActivity;

public class MoreFragment extends Fragment{

    /**
     * Filled from string-array resources in the constructor and handed to the adapter as they are,
     * together with menuIcons.
     */
    String[] menuNames;
    String[] subMenuNames;
    int[] menuIcons;
    View rootView;
    RecyclerView menuList;
    HamburgerAdapter adapter;
    /**
     * Passed to the adapter's setEnabled; in this class only onPause writes it, and always to
     * false.
     */
    boolean menuOpen = false;
    FrameLayout coachMarkLayer;

    /**
     * Given to the adapter as its help callback; both arguments are ignored and every call opens
     * HelpsActivity.
     */
    MessageCallback helpListener = new MessageCallback() {
        @Override
        public void showMessage(String msg, int id) {
            Intent helpActivity = new Intent(getActivity(), HelpsActivity.class);
            startActivity(helpActivity);
        }
    };

    public MoreFragment(){
        super();
        // Resources come from the application singleton because the constructor runs before the
        // fragment is attached, when getActivity() would still be null.
        menuNames = ApplicationController.getInstance().getResources().getStringArray(R.array.MORE_MENU_NAME);
        subMenuNames = ApplicationController.getInstance().getResources().getStringArray(R.array.MORE_SUB_MENU_NAME);
        // Nine drawable ids, passed to the adapter alongside the two name arrays.
        menuIcons = new int []{R.drawable.games_grey,
                R.drawable.refer_grey,
                R.drawable.free_grey,
                R.drawable.promo,
                R.drawable.order_history_grey,
                R.drawable.settings_grey,
                R.drawable.help_contact_grey,
                R.drawable.rentano_grey,
                R.drawable.logout

        };
    }

    @Override
    public void onResume() {
        // The transition override is requested before the base onResume runs.
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onResume();
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateView having already created the adapter.
        menuOpen = false;
        adapter.setEnabled(menuOpen);
    }

    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with the activity's inflater and no parent, so the view is not attached here;
        // the fragment manager attaches the returned view.
        rootView = this.getActivity().getLayoutInflater().inflate(R.layout.more_fragment, null, false);
        // Looked up in the host activity rather than in this fragment's layout, so the host layout
        // must contain it; the same view is shared with the adapter.
        coachMarkLayer = (FrameLayout)getActivity().findViewById(R.id.tournament_coach_mark_layer);
        menuList = (RecyclerView)rootView.findViewById(R.id.hamburger);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        menuList.setLayoutManager(layoutManager);
        adapter = new HamburgerAdapter(menuNames,menuIcons,subMenuNames,getActivity(), rootView,helpListener, coachMarkLayer);
        menuList.setAdapter(adapter);
        setupToolbar(rootView);
        // An empty listener still makes the layer clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        coachMarkLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        return rootView;
    }

    public void setupToolbar(View view){
        // A missing view or failed cast ends the setup silently, and every step after it, such as
        // setting the title, is skipped.
        try {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_more);
            TextView tx = (TextView) toolbar.findViewById(R.id.filter);
            FrameLayout bellIcon = (FrameLayout)toolbar.findViewById(R.id.notificationLayout);
            // The bell and bling frames in this toolbar are hidden on this screen.
            bellIcon.setVisibility(View.GONE);
            FrameLayout blingFrame = (FrameLayout)toolbar.findViewById(R.id.blingsFrame);
            blingFrame.setVisibility(View.GONE);


            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    startActivity(intent);
                }
            });
            TextView title = (TextView) toolbar.findViewById(R.id.headerTitle);
            title.setText("More");
        }catch (Exception e){

        }
    }

}
