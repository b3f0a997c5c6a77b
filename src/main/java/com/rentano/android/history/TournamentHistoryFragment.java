/*
 * Shows the user's purchased tournament tickets as a paged list and opens a ticket's result when a
 * row is tapped. onCreateView builds the views and calls loadHistory, which fetches the first
 * page, fills the shared tickets list through parseTickets and attaches a new PlayHistoryAdapter.
 * setupLoadMore then lets the adapter's load-more callback run loadNextPage, which appends later
 * pages to that same list. update rebuilds the list the same way from PurchaseDataStore, and a
 * tapped row leads to a missed or cancelled dialog or to openTicketResult, which fetches the score
 * and starts WinnerScreen or GameResult.
 */
package com.rentano.android.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.gameresult.GameResult;
import com.rentano.android.gameresult.WinnerScreen;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements the adapter's row-click callback and Observer, so both taps and store changes are
 * handled here against the same tickets list.
 */
public class TournamentHistoryFragment extends Fragment implements PlayHistoryAdapter.OnItemClickListener, Observer {


    /**
     * Next page index for load-more. The first page goes out with "0" appended in loadHistory, so
     * loadNextPage starts at 1 and advances after each successful page.
     */
    int pageNumber = 1;
    /**
     * Backing list shared with the adapter: parseTickets returns this very object, so adding or
     * removing here plus a notify call keeps the adapter in step. While a page loads it may end
     * with a null placeholder.
     */
    List<TicketData> tickets = new ArrayList<>();


    private String firstParam;
    private String secondParam;
    private HistoryListener listener;
    
    LinearLayout noHistoryLayout;
    TextView browseButton;
    RecyclerView historyRecycler;
    LinearLayoutManager layoutManager;

    /**
     * Scroll state captured in onPause and re-applied after a new adapter is attached, so a
     * rebuilt list returns to where the user left it.
     */
    Parcelable savedLayoutState;


    /**
     * Appends every object of the "data" array to tickets and returns that same list, not a fresh
     * one. With 5 entries and an empty list it returns 5 rows, but with 10 rows already present it
     * returns 15, so callers wanting only these rows must clear first. On a parse error the trace
     * is printed and rows read before it stay.
     */
    public List<TicketData> parseTickets(JSONObject o){
        try{

            for (int i=0;i<o.getJSONArray("data").length();i++){
                TicketData d = new TicketData();
                d.setData(o.getJSONArray("data").getJSONObject(i));
                tickets.add(d);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return tickets;
    }

    public void loadHistory() {

        try {

            // The spinner is dismissed in both the response and error listeners. This first
            // request uses "0" as the page suffix, unlike loadNextPage, which uses pageNumber.
            DialogHelper.getInstance().showProgressDialog("", getActivity());
            // first page of the purchase history
            ApiJsonRequest ticketsRequest = new ApiJsonRequest(ApiUrls.purchasedHistoryUrl + "0", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // A non-empty "data" array swaps the empty-state layout for the list; an
                        // empty one shows the empty state with a fade-in.
                        if (json.getJSONArray("data").length() > 0) {

                            noHistoryLayout.setVisibility(View.GONE);
                            historyRecycler.setVisibility(View.VISIBLE);

                            // The adapter is given the tickets list itself, which is why later
                            // appends in loadNextPage appear through notify calls alone.
                            final PlayHistoryAdapter adapter = new PlayHistoryAdapter(getActivity(), getActivity().getSupportFragmentManager(), historyRecycler, parseTickets(json), layoutManager);
                            historyRecycler.setLayoutManager(layoutManager);
                            adapter.setItemClickListener(TournamentHistoryFragment.this);
                            historyRecycler.setAdapter(adapter);

                            // Load-more is wired before the saved scroll is restored, so scrolling
                            // to the end of the restored position can already request the next
                            // page.
                            setupLoadMore(adapter);
                            if (savedLayoutState != null) {
                                layoutManager.onRestoreInstanceState(savedLayoutState);
                            }

                        } else {
                            noHistoryLayout.setVisibility(View.VISIBLE);
                            historyRecycler.setVisibility(View.GONE);
                            noHistoryLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                        }
                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(ticketsRequest);

            // Set right after queueing; the response arrives asynchronously later.
            EventState.getInstance().setData("getPurchasedHistory");


        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        try {
            TextView txt = (TextView) view.findViewById(R.id.purchase_text);
            TextView wupTitle = (TextView) view.findViewById(R.id.win_upto_text_title);
            RentanoUtils.pendingRequests = 1;
            // position indexes tickets directly because the adapter displays that same list.
            JSONObject clickedTicket = tickets.get(position).getData();
            // statuses 0, 1 and 4 without a declared result count as missed
            if ((clickedTicket.getInt("status") == 0 || clickedTicket.getInt("status") == 1 || clickedTicket.getInt("status") == 4) && clickedTicket.getInt("result_declared") != 1) {

                DialogHelper.getInstance().showImageDialog(getActivity().getResources().getString(R.string.MISSED_TOURNAMENT), getActivity(), "Missed tournament", R.drawable.timer_ended, "Close");

            } else {

                // Reached for any status other than 0, 1 or 4, and for those three when
                // result_declared is 1. Only 3 gives the cancelled dialog; for example status 1
                // with result_declared 1 opens the result.
                if (clickedTicket.getInt("status") == 3) {
                    DialogHelper.getInstance().showImageDialog(getActivity().getResources().getString(R.string.TOURNAMENT_CANCLED_MESSAGE), getActivity(), "Cancelled tournament", R.drawable.info_popup, "Close");
                } else {
                    // The ticket id is read from the purchase_text view's tag rather than from the
                    // JSON, and the ticket's "type" is passed as the tourName argument.
                    openTicketResult(txt.getTag().toString(), clickedTicket.getString("type"), clickedTicket);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each new adapter gets its own listener; the placeholder row and the page request share the
     * adapter passed in here.
     */
    public void setupLoadMore(final PlayHistoryAdapter adapter) {

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry is the placeholder row while the next page loads
                tickets.add(null);
                // The null was just added at the end, so its index is size minus 1, e.g. 10 rows
                // make the placeholder index 10.
                adapter.notifyItemInserted(tickets.size() - 1);
                loadNextPage(adapter);
            }

        });

    }

    /**
     * Asks the score endpoint about one ticket, then chooses the screen from the score response's
     * own result_declared, not from the history row's value.
     */
    public void openTicketResult(String purchaseText, String tourName, final JSONObject ticket) {

        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", getActivity());

            JSONObject body = new JSONObject();
            body.put("ticketId", purchaseText);

            ApiJsonRequest ticketsListRequest = new ApiJsonRequest(ApiUrls.ticketScoreUrl, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {

                    DialogHelper.getInstance().dismissProgressDialog();

                    try {
                        // Any status other than 1 shows the server's message in an error dialog
                        // instead of opening a screen.
                        if (json.getInt("status") == 1) {

                            // Declared results go to WinnerScreen with the whole score response as
                            // a string; otherwise GameResult is opened in history mode with the
                            // ticket's display fields.
                            if (json.getJSONObject("data").getInt("result_declared") == 1) {
                                Intent details = new Intent(getActivity(), WinnerScreen.class);
                                details.putExtra("response", json.toString());
                                details.putExtra("ticket_id", purchaseText);
                                details.putExtra("badgeColor", ticket.getString("badge_colour"));
                                details.putExtra("tour_type", ticket.getString("type"));
                                details.putExtra("gradient_up", ticket.getString("gradient_up"));
                                details.putExtra("gradient_down", ticket.getString("gradient_down"));
                                details.putExtra("tour_name", ticket.getString("tour_display_name"));
                                startActivity(details);
                            } else {
                                Intent details = new Intent(getActivity(), GameResult.class);
                                details.putExtra("tournament_id", tourName);
                                details.putExtra("ticket_id",purchaseText);
                                details.putExtra("openFor", "history");
                                details.putExtra("badgeColor", ticket.getString("badge_colour"));
                                details.putExtra("tour_type", ticket.getString("type"));
                                details.putExtra("gradient_up", ticket.getString("gradient_up"));
                                details.putExtra("gradient_down", ticket.getString("gradient_down"));
                                String gameText = "";
                                // Picks the plural string only above one game: 3 games give "3"
                                // plus GAMES, while 1 or 0 games give the number plus GAME.
                                if(ticket.getJSONArray("games").length() > 1){
                                    gameText = String.valueOf(ticket.getJSONArray("games").length())+getActivity().getResources().getString(R.string.GAMES);
                                }else{
                                    gameText = String.valueOf(ticket.getJSONArray("games").length())+getActivity().getResources().getString(R.string.GAME);
                                }
                                // Yields e.g. the display name, then " ," and the game text, as
                                // one extra.
                                details.putExtra("tour_display", ticket.getString("tour_display_name")+" ,"+gameText);
                                startActivity(details);
                            }

                        } else {
                            DialogHelper.getInstance().showMessageDialog(json.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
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

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(ticketsListRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void loadNextPage(final PlayHistoryAdapter adapter) {
        try {

            // The page index is read when the request is built, so two overlapping load-more calls
            // would request the same page.
            ApiJsonRequest ticketsListRequest = new ApiJsonRequest(ApiUrls.purchasedHistoryUrl + pageNumber, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        if (json.getInt("status") == 1) {
                            // The counter advances only on status 1, so a failed page leaves
                            // pageNumber unchanged.
                            pageNumber++;
                            // Drops the null placeholder added in onLoadMore; after removal the
                            // size equals its old index, e.g. 11 entries become 10 and row 10 is
                            // reported removed.
                            tickets.remove(tickets.size() - 1);
                            adapter.notifyItemRemoved(tickets.size());

                            for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                                TicketData d = new TicketData();
                                d.setData(json.getJSONArray("data").getJSONObject(i));
                                tickets.add(d);
                            }

                            // A full refresh is signalled only when the page brought rows;
                            // resetLoading is called either way so the adapter can trigger
                            // load-more again.
                            if (json.getJSONArray("data").length() > 0) {
                                adapter.notifyDataSetChanged();
                            }

                            adapter.resetLoading();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(json.getString("message"), getActivity(), "Error", 2);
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

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(ticketsListRequest);

            EventState.getInstance().setData("getPurchasedHistory");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_tournament_list, container, false);

        noHistoryLayout = (LinearLayout) view.findViewById(R.id.noHistoryTicket);
        browseButton = (TextView) view.findViewById(R.id.browseTournamentHistory);
        historyRecycler = (RecyclerView) view.findViewById(R.id.historyRecycler);
        // One layout manager per view, reused by every adapter attached later, so the state saved
        // from it in onPause still applies.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button only fires the shared refresh notifier; whatever reacts
                // to it handles the navigation.
                RefreshNotifier.getInstance().notifyChanged();
            }
        });

        // Runs on each view creation, so returning to the fragment re-fetches the first page and
        // then restores the saved scroll.
        loadHistory();

        RentanoUtils.initSdkSession();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because onPause can run before onCreateView has built the layout manager.
        if (layoutManager != null)
            savedLayoutState = layoutManager.onSaveInstanceState();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other observable are ignored.
        if (observable instanceof PurchaseDataStore) {
            try {

                if (PurchaseDataStore.getInstance().getHistory().getJSONArray("data").length() > 0) {


                    noHistoryLayout.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.VISIBLE);

                    // Cleared first because parseTickets appends to this list; without it the
                    // store's rows would be added after the existing ones.
                    tickets.clear();

                    final PlayHistoryAdapter adapter = new PlayHistoryAdapter(getActivity(), getActivity().getSupportFragmentManager(), historyRecycler, parseTickets(PurchaseDataStore.getInstance().getHistory()), layoutManager);
                    historyRecycler.setLayoutManager(layoutManager);
                    adapter.setItemClickListener(TournamentHistoryFragment.this);
                    historyRecycler.setAdapter(adapter);

                    setupLoadMore(adapter);

                    if (savedLayoutState != null) {
                        layoutManager.onRestoreInstanceState(savedLayoutState);
                    }

                } else {
                    // Unlike loadHistory, the empty state here is shown without the fade-in
                    // animation.
                    noHistoryLayout.setVisibility(View.VISIBLE);
                    historyRecycler.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface HistoryListener { }
    public interface LoadMoreListener {
        void onLoadMore();
    }

}
