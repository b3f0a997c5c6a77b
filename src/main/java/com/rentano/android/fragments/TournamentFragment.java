/*
 * Shows the tournament lobby. onResume restores the saved scroll position and calls loadLobbyData.
 * That method either reuses filtered data held in OfferFilterState or fetches the lobby and builds
 * a LobbyAdapter from its "upcomming" array. Each fetched response is cached in OfferFilterState,
 * and its filters object in AppPreferences. onCreateView binds views, sets the filter badge count
 * and sends both filter buttons to FilterActivity, while the toolbar shows notification and credit
 * counters. The fragment observes EventState to show the no-network panel and CartManager to
 * reattach the adapter.
 */
package com.rentano.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.FilterActivity;
import com.rentano.android.activities.NotificationScreen;
import com.rentano.android.adapters.LobbyAdapter;
import com.rentano.android.events.EventState;
import com.rentano.android.events.AppEvents;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.events.ToggleState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CartManager;
import com.rentano.android.rewards.BlingsActivity;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.PostPaymentHelper;
import com.rentano.android.utils.ScrollDirectionListener;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class TournamentFragment extends Fragment implements Observer {

  private LinearLayout homeLayout;
  /**
   * Rebuilt on each load that has tournaments; stays null until the first one, which is why
   * onPause checks it before dismissing the showcase.
   */
  LobbyAdapter tournamentAdapter = null;
  RecyclerView tournamentList;
  LinearLayoutManager layoutManager;
  /**
   * Scroll position captured in onPause. It is applied in onResume and again after each new
   * adapter is set, because a fresh adapter starts the list from the top.
   */
  Parcelable savedLayoutState;
  FragmentManager fragmentManager;
  FrameLayout couchMarkLayer;
  TextView filterCountBadge;
  TextView filterText;
  LinearLayout filterButton;
  boolean lobbyLoaded = false;
  LinearLayout noTournamentLayout;
  LinearLayout noTournamentForFilterLayout;
  LinearLayout noTournamentForLobbyLayout;
  LinearLayout filterButtonNoTournamentLayout;
  LinearLayout tryAgainTournamentLayout;
  LinearLayout filterButtonWithBadgeLayout;
  LinearLayout clearFilterButton;
  LinearLayout noNetworkLayout;
  TextView retryNetworkButton;
  TextView notificationCounter;
  LinearLayout blingsLayout;
  Toolbar toolbar;


  public TournamentFragment() {

  }

  /**
   * The given manager is handed to every LobbyAdapter this fragment builds; the no-argument
   * constructor leaves it null.
   */
  public TournamentFragment(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }


  public void loadLobbyData() {
    try {
      // When OfferFilterState is refreshing, the list is rebuilt from its filtered data with no
      // network call. An empty upcoming array instead shows the empty layout, whose button opens
      // FilterActivity.
      if(OfferFilterState.getInstance().isRefreshing()) {
        try {
          if(OfferFilterState.getInstance().getFilteredData().getJSONArray("upcomming").length() > 0) {
            noTournamentLayout.setVisibility(View.GONE);
            tournamentAdapter = new LobbyAdapter(getActivity(), OfferFilterState.getInstance().getFilteredData(), fragmentManager, couchMarkLayer, homeLayout);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            tournamentList.setLayoutManager(layoutManager);
            tournamentList.setAdapter(tournamentAdapter);
            if (savedLayoutState != null) {
              layoutManager.onRestoreInstanceState(savedLayoutState);
            }
          }else {
            noTournamentLayout.setVisibility(View.VISIBLE);
            filterButtonNoTournamentLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                getActivity().startActivity(intent);
              }
            });
          }
        }catch(Exception e) {
          e.printStackTrace();
        }
      }else {
        DialogHelper.getInstance().showProgressDialog("Please wait", getActivity());
        ApiJsonRequest lobbyRequest = new ApiJsonRequest(ApiUrls.lobbyUrl, null, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              DialogHelper.getInstance().dismissProgressDialog();
              // A response with no status only closes the dialog, and a non-1 status shows an
              // error dialog. Either way nothing below runs, and the list keeps whatever adapter
              // it had.
              if(!response.has("status")) {
                DialogHelper.getInstance().dismissProgressDialog();
                return;
              }
              if(response.getInt("status") != 1) {
                DialogHelper.getInstance().showMessageDialog(response.getString("messgae"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                return;
              }
            } catch (Exception e) {
              DialogHelper.getInstance().dismissProgressDialog();
              e.printStackTrace();
              return;
            }
            try {
              // An empty upcoming array shows the lobby variant of the empty layout and hides the
              // filter variant. Otherwise the adapter is rebuilt first. Then ToggleState is
              // re-notified if its flag is set, PostPaymentHelper runs and AppEvents is notified,
              // all after the list exists.
              if(response.getJSONArray("upcomming").length() == 0) {
                noTournamentLayout.setVisibility(View.VISIBLE);
                noTournamentForFilterLayout.setVisibility(View.GONE);
                noTournamentForLobbyLayout.setVisibility(View.VISIBLE);
              }else {
                noTournamentLayout.setVisibility(View.GONE);
                Log.e("Lobby response", "**************************");
                lobbyLoaded = true;
                tournamentAdapter = new LobbyAdapter(getActivity(), response, fragmentManager, couchMarkLayer, homeLayout);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                tournamentList.setLayoutManager(layoutManager);
                tournamentList.setAdapter(tournamentAdapter);
                if(ToggleState.getInstance().isFlag()) {
                  ToggleState.getInstance().notifyChanged();
                }
                PostPaymentHelper.process(getActivity());
                AppEvents.getInstance().notifyChanged();
              }
              // Runs for empty and non-empty lobbies alike, so the filter options and the
              // unfiltered lobby are cached even when there are no tournaments. A response without
              // a filters object throws here before setUpcomingData is reached.
              AppPreferences.getInstance().setJsonData(response.getJSONObject("filters"));
              OfferFilterState.getInstance().setUpcomingData(response);
              if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
              }
            } catch (Exception e) {

            }

          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            DialogHelper.getInstance().dismissProgressDialog();
            // The panel's retry button hides it again and calls loadLobbyData directly.
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
          }
        });

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(lobbyRequest);
        // Records a name in EventState the way OtpFragment does. In this class the retry button
        // calls loadLobbyData directly, so it does not read this string.
        EventState.getInstance().setData("getLobbyData");
      }
    }catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Must run before onResume, which passes the toolbar, blingsLayout and notificationCounter set
   * here to loadCounter and loadVaultBlings.
   */
  public void setupToolbar(View view) {
    try {
      toolbar = (Toolbar) view.findViewById(R.id.toolbar_lobby);
      TextView headerTitle = (TextView)toolbar.findViewById(R.id.headerTitle);
      headerTitle.setText(getActivity().getString(R.string.TOURNAMENT));
      ImageView notifications = (ImageView)toolbar.findViewById(R.id.notification);
      notifications.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), NotificationScreen.class);
          startActivity(intent);
        }
      });

      blingsLayout = (LinearLayout)toolbar.findViewById(R.id.blingsLayout);
      blingsLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), BlingsActivity.class);
          getActivity().startActivity(intent);
        }
      });

      notificationCounter = (TextView)toolbar.findViewById(R.id.notificationCounter);
    }catch(Exception e){}
  }

  /**
   * Fetches vaultUrl. On status 1 it reveals the credits layout, hides its spinner and shows the
   * credits rounded down, so 152.9 becomes 152. A failed request leaves the spinner showing.
   */
  protected void loadVaultBlings(final LinearLayout blingsLayout, Toolbar toolbar) {
    try {
      final TextView blingsCount = (TextView)toolbar.findViewById(R.id.blingsData);
      final ProgressBar progressBar = (ProgressBar)toolbar.findViewById(R.id.progress_blings);
      ApiJsonRequest vaultScreenApi = new ApiJsonRequest(ApiUrls.vaultUrl, null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          Log.e("Response", "******************"+response.toString());
          try {
            if(response.getInt("status") == 1) {
              blingsLayout.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.GONE);
              Double credits = Math.floor(response.getJSONObject("data").getDouble("credits"));
              blingsCount.setText(String.valueOf(credits.intValue()));
            }else {
              DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
      });
      VolleySingleton.getInstance(getActivity()).addToRequestQueue(vaultScreenApi);
      // Records this request under "getVaultScreenData", a name that matches no method in this
      // class.
      EventState.getInstance().setData("getVaultScreenData");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Registers here and unregisters in onDestroy, so the fragment keeps receiving EventState and
   * CartManager changes while paused or while its view is torn down.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CartManager.getInstance().addObserver(this);
    EventState.getInstance().addObserver(this);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_tournament, container, false);
    tournamentList = (RecyclerView)rootView.findViewById(R.id.tournamentLists);
    // These two views are looked up in the hosting activity's layout rather than this fragment's,
    // so the activity must contain both ids.
    couchMarkLayer = (FrameLayout) getActivity().findViewById(R.id.tournament_coach_mark_layer);
    homeLayout = (LinearLayout) getActivity().findViewById(R.id.home);
    filterCountBadge = (TextView)rootView.findViewById(R.id.filterCounter);
    filterText = (TextView)rootView.findViewById(R.id.filterText);
    filterButton = (LinearLayout)rootView.findViewById(R.id.filterButton);
    noTournamentLayout = (LinearLayout)rootView.findViewById(R.id.noTournamentList);
    noTournamentForFilterLayout = (LinearLayout)rootView.findViewById(R.id.noTournamentForFilter);
    noTournamentForLobbyLayout = (LinearLayout)rootView.findViewById(R.id.noTournamentForLobby);
    filterButtonNoTournamentLayout = (LinearLayout)rootView.findViewById(R.id.filterButtonNoTournament);
    tryAgainTournamentLayout = (LinearLayout)rootView.findViewById(R.id.tryAgainTournament);
    filterButtonWithBadgeLayout = (LinearLayout)rootView.findViewById(R.id.filterButtonWithBadge);
    clearFilterButton = (LinearLayout)rootView.findViewById(R.id.clearFilterButton);

    noNetworkLayout = (LinearLayout)rootView.findViewById(R.id.noNetworkLobby);
    retryNetworkButton = (TextView)rootView.findViewById(R.id.retryNetworkCall);


    layoutManager = new LinearLayoutManager(getActivity());
    // The badge counts the selected types plus each installed game and ticket range beyond the
    // first. For example, 2 types, 3 games and 1 range give 2 + 2 + 0 = 4. With no selected types,
    // or when not refreshing, the plain filter button shows instead of the badged one.
    if(OfferFilterState.getInstance().isRefreshing()) {
      if(OfferFilterState.getInstance().getSelectedTypes().size() > 0) {
        filterCountBadge.setVisibility(View.VISIBLE);
        int count = OfferFilterState.getInstance().getSelectedTypes().size();
        if(OfferFilterState.getInstance().getInstalledGames().size() > 1)
          count = count + OfferFilterState.getInstance().getInstalledGames().size() - 1;
        if(OfferFilterState.getInstance().getTicketRanges().size() > 1)
          count = count + OfferFilterState.getInstance().getTicketRanges().size() - 1;
        filterCountBadge.setText(String.valueOf(count));
        filterButtonWithBadgeLayout.setVisibility(View.VISIBLE);
        clearFilterButton.setVisibility(View.GONE);
      }else {
        clearFilterButton.setVisibility(View.VISIBLE);
        filterButtonWithBadgeLayout.setVisibility(View.GONE);
      }

    }else {
      clearFilterButton.setVisibility(View.VISIBLE);
      filterButtonWithBadgeLayout.setVisibility(View.GONE);
    }

    setupToolbar(rootView);
    // The empty listener makes the layer clickable, so taps on it are consumed instead of reaching
    // views beneath it.
    couchMarkLayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {}
    });
    Animation fadeinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
    rootView.setAnimation(fadeinAnimation);

    clearFilterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        getActivity().startActivity(intent);
      }
    });

    filterButtonWithBadgeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        getActivity().startActivity(intent);
      }
    });


    // Slides the filter button 156 px down when ScrollDirectionListener reports onHide and back to
    // 0 on onShow, using accelerating and decelerating motion respectively.
    tournamentList.setOnScrollListener(new ScrollDirectionListener() {
      @Override
      public void onShow() {
        filterButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
      }

      @Override
      public void onHide() {
        filterButton.animate().translationY(156.0F).setInterpolator(new AccelerateInterpolator(2)).start();
      }
    });

    retryNetworkButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Hides the panel before reloading; if the reload fails again, the error listener shows it
        // again.
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
        try {
          loadLobbyData();
        }catch(Exception e) {
          e.printStackTrace();
        }
      }
    });

    return  rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the scroll position for onResume and dismisses any showcase the adapter has open
    // before the screen leaves the foreground.
    savedLayoutState = layoutManager.onSaveInstanceState();
    lobbyLoaded = false;
    try {
      if(tournamentAdapter != null) {
        tournamentAdapter.dismissShowcase();
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
    Log.e("Lobby onPose", "**************************");
  }

  @Override
  public void onResume() {
    super.onResume();
    // The lobby, notification counter and credits all reload on every resume, so filter changes
    // made in FilterActivity take effect on return.
    if (savedLayoutState != null) {
      layoutManager.onRestoreInstanceState(savedLayoutState);
    }
    lobbyLoaded = true;
    noNetworkLayout.setVisibility(View.GONE);
    loadLobbyData();
    RentanoUtils.loadCounter(getActivity(), notificationCounter, "notification_count");
    loadVaultBlings(blingsLayout, toolbar);
  }

  @Override
  public void onStart() {
    super.onStart();
  }


  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // Removes the observers added in onCreate before the fragment is destroyed.
    CartManager.getInstance().deleteObserver(this);
    EventState.getInstance().deleteObserver(this);
    super.onDestroy();
  }

  @Override
  public void update(Observable observable, Object data) {
    try {
      if(observable instanceof EventState) {
        // The ready flag is cleared before posting, so the panel is shown once per ready state.
        // The getActivity check skips the post while the fragment is detached.
        if(EventState.getInstance().isReady() && EventState.getInstance().isReady()) {
          EventState.getInstance().setReady(false);
          if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

              @Override
              public void run() {
                noNetworkLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setAnimation(
                    RentanoUtils.getFadeInAnimation(getActivity()));

              }
            });
          }
        }
      } else if (observable instanceof CartManager) {
        // A CartManager change reattaches the current adapter, so the list rows are bound again
        // from it.
        tournamentList.setAdapter(tournamentAdapter);
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }
}
