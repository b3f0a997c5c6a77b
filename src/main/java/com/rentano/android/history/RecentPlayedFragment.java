/*
 * Lists recently played tournament tickets in a RecyclerView, starting from a page 0 reply passed
 * to the constructor and loading further pages as the list scrolls. Rows are kept as TicketData in
 * the tickets list. The same list object is handed to the adapter, and later pages are appended to
 * it before the adapter is notified. While a page loads, a null entry at the end of the list
 * serves as the loading placeholder. Tapping a row either shows a missed or cancelled dialog or
 * fetches the ticket's score and opens a winner or result screen. When PurchaseDataStore notifies,
 * update rebuilds the list from the store's recentResults.
 */
package com.rentano.android.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentPlayedFragment extends Fragment implements PlayHistoryAdapter.OnItemClickListener, Observer {
    private String param1;
    private String param2;
    private Callback listener;

    LinearLayoutManager layoutManager;

    public RecentPlayedFragment() {
        // Required empty public constructor
    }

    /**
     * ValidFragment is suppressed because this constructor takes the JSON directly instead of
     * through arguments; the purchase screen's pager uses it for its second tab.
     */
    @SuppressLint("ValidFragment")
    public RecentPlayedFragment(JSONObject recentJson) {
        this.recentJson = recentJson;
    }

    /**
     * A reply whose data array holds the ticket objects; it comes from page 0 of the
     * recent-results endpoint, which is why page starts at 1.
     */
    JSONObject recentJson;

    TextView browseButton;
    LinearLayout noHistoryLayout;
    RecyclerView historyRecycler;

    /**
     * Next page to request; it is incremented only after a reply with status 1.
     */
    int page = 1;

    /**
     * Rows in display order; a trailing null is the placeholder added by onLoadMore.
     */
    List<TicketData> tickets = new ArrayList<>();

    /**
     * Appends one TicketData per element of data to tickets and returns that same list. Calling it
     * again adds rows after the existing ones instead of replacing them. If parsing fails partway,
     * the rows added before the failure are kept and the list is still returned.
     */
    public List<TicketData> parseTickets(JSONObject object) {
        try {
            for (int i = 0; i < object.getJSONArray("data").length(); i++) {
                TicketData ticketData = new TicketData();
                ticketData.setData(object.getJSONArray("data").getJSONObject(i));
                tickets.add(ticketData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tickets;
    }

    @Override
    public void onItemClick(View v, int position) {

        try{
            TextView prizeTxtTitle=(TextView)v.findViewById(R.id.purchase_text);
            TextView prizeTxt=(TextView)v.findViewById(R.id.win_upto_text_title);

            // Set so the purchase screen's pager opens on its second tab the next time it is
            // built.
            RentanoUtils.pendingRequests=1;
            boolean available=false;
            JSONObject openTournament=tickets.get(position).getData();
            // Statuses 0, 1 and 4 count as open; combined with an undeclared result they mean the
            // tournament was missed. For example, status 1 with result_declared 0 shows the missed
            // dialog and status 3 shows the cancelled dialog. Status 2, or status 1 with
            // result_declared 1, goes to openResult.
            if(openTournament.getInt("status")==0|| openTournament.getInt("status")==1 || openTournament.getInt("status")==4){
                available=true;
            }

          if(available && openTournament.getInt("result_declared")!=1){
              DialogHelper.getInstance().showImageDialog(getActivity().getResources().getString(R.string.MISSED_TOURNAMENT),getActivity(),"Missed tournament",R.drawable.timer_ended,"Close");

          }else if(openTournament.getInt("status")==3){
              DialogHelper.getInstance().showImageDialog(getActivity().getResources().getString(R.string.TOURNAMENT_CANCLED_MESSAGE),getActivity(),"Cancelled tournament",R.drawable.info_popup,"Close");
          }else {
              // The ticket id comes from the tag on the row's purchase_text view, not from the
              // JSON.
              openResult(prizeTxtTitle.getTag().toString(),openTournament.getString("type"),openTournament);
          }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On each load-more signal a null placeholder is appended and announced at its index before
     * the next page is requested; loadNextPage removes it again on success.
     */
    public void setupLoadMore(final PlayHistoryAdapter playHistoryAdapter) {
        playHistoryAdapter.setLoadMoreListener(new TournamentHistoryFragment.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                tickets.add(null);
                // Example: with 10 rows the null lands at index 10, so notifyItemInserted(10) is
                // called.
                playHistoryAdapter.notifyItemInserted(tickets.size() - 1);

                loadNextPage(playHistoryAdapter);
            }

        });
    }


    /**
     * Posts the ticket id to the score endpoint. On status 1 it opens WinnerScreen when the result
     * is declared and GameResult otherwise, copying the tournament's colours, type and name from
     * tournamentObject. Any other status shows the server's message in an error dialog. The
     * progress dialog is dismissed as soon as a reply arrives.
     */
    public void openResult(String ticketId, String type, final JSONObject tournamentObject) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...",getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ticketId", ticketId);
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.ticketScoreUrl,
                    jsonObject,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogHelper.getInstance().dismissProgressDialog();
                            try {
                                if (response.getInt("status") == 1) {

                                    if (response.getJSONObject("data").getInt("result_declared") == 1) {
                                        Intent winnerScreen = new Intent(getActivity(), WinnerScreen.class);
                                        winnerScreen.putExtra("response", response.toString());
                                        winnerScreen.putExtra("ticket_id", ticketId);

                                        winnerScreen.putExtra("badgeColor", tournamentObject.getString("badge_colour"));
                                        winnerScreen.putExtra("tour_type", tournamentObject.getString("type"));
                                        winnerScreen.putExtra("gradient_up", tournamentObject.getString("gradient_up"));
                                        winnerScreen.putExtra("gradient_down", tournamentObject.getString("gradient_down"));
                                        winnerScreen.putExtra("tour_name", tournamentObject.getString("tour_display_name"));

                                        startActivity(winnerScreen);
                                    } else {
                                        Intent intent = new Intent(getActivity(), GameResult.class);
                                        // GameResult receives the tournament type under the key
                                        // tournament_id.
                                        intent.putExtra("tournament_id", type);
                                        intent.putExtra("ticket_id", ticketId);
                                        intent.putExtra("openFor", "history");
                                        intent.putExtra("badgeColor", tournamentObject.getString("badge_colour"));
                                        intent.putExtra("tour_type", tournamentObject.getString("type"));
                                        intent.putExtra("gradient_up", tournamentObject.getString("gradient_up"));
                                        intent.putExtra("gradient_down", tournamentObject.getString("gradient_down"));
                                        // The count is followed by the GAMES string when there is
                                        // more than one game and by GAME otherwise: 3 games gives
                                        // 3 plus GAMES, while 1 or 0 games uses GAME.
                                        String games = "";
                                        if (tournamentObject.getJSONArray("games").length() > 1) {
                                            games = String.valueOf(tournamentObject.getJSONArray("games").length()) + getActivity().getResources().getString(R.string.GAMES);
                                        } else {
                                            games = String.valueOf(tournamentObject.getJSONArray("games").length()) + getActivity().getResources().getString(R.string.GAME);
                                        }
                                        intent.putExtra("tour_display", tournamentObject.getString("tour_display_name") + " ," + games);

                                        startActivity(intent);
                                    }


                                } else {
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
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Requests recentResultUrl followed by the current page number. On status 1 it drops the
     * placeholder, appends the new rows and calls resetLoading so the adapter can ask for more.
     */
    public void loadNextPage(final PlayHistoryAdapter playHistoryAdapter) {
        try {
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.recentResultUrl + page, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    DialogHelper.getInstance().dismissProgressDialog();
                    try {

                        if (response.getInt("status") == 1) {
                            page = page + 1;

                            // Drop the loading placeholder before appending the new page
                            tickets.remove(tickets.size() - 1);
                            // After the removal the size equals the placeholder's old index: 11
                            // entries with the null at 10 shrink to 10, so notifyItemRemoved(10)
                            // is called.
                            playHistoryAdapter.notifyItemRemoved(tickets.size());

                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                TicketData ticketData = new TicketData();
                                ticketData.setData(response.getJSONArray("data").getJSONObject(i));
                                tickets.add(ticketData);
                            }
                            // An empty page adds no rows, so the full refresh is skipped, but
                            // resetLoading still runs.
                            if(response.getJSONArray("data").length()>0) {
                                playHistoryAdapter.notifyDataSetChanged();
                            }
                            playHistoryAdapter.resetLoading();

                        } else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), "Error", 2);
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
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
            EventState.getInstance().setData("getPurchasedHistory");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_played, container, false);

        // Registered each time the view is created, so update can rebuild the list when the
        // purchase screen pushes new results.
        PurchaseDataStore.getInstance().addObserver(this);

        noHistoryLayout = (LinearLayout) view.findViewById(R.id.noHistoryTicket);
        browseButton = (TextView) view.findViewById(R.id.browseTournamentPlayed);

        historyRecycler = (RecyclerView) view.findViewById(R.id.historyRecycler);

        layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the observers of RefreshNotifier.
                RefreshNotifier.getInstance().notifyChanged();
            }
        });


        try {

            // An empty data array shows the no-history panel instead of the list; any exception,
            // such as one caused by a null recentJson, is swallowed and leaves both views as
            // inflated.
            if (recentJson.getJSONArray("data").length() > 0) {
                noHistoryLayout.setVisibility(View.GONE);
                historyRecycler.setVisibility(View.VISIBLE);

                PlayHistoryAdapter playHistoryAdapter = new PlayHistoryAdapter(getActivity(), getActivity().getSupportFragmentManager(), historyRecycler, parseTickets(recentJson), layoutManager);
                // The same layoutManager instance is reused when update rebuilds the list.
                historyRecycler.setLayoutManager(layoutManager);
                playHistoryAdapter.setItemClickListener(this);
                historyRecycler.setAdapter(playHistoryAdapter);
                setupLoadMore(playHistoryAdapter);
            } else {
                noHistoryLayout.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
                noHistoryLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
            }

        } catch (Exception e) {

        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Rebuilds the list with a new adapter, but only when the data argument is a
     * PurchaseDataStore. recentJson is replaced only when the store's recentResults has rows.
     * parseTickets appends to tickets, so rows already held stay in front of the new ones.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof PurchaseDataStore) {
            try {

                if(PurchaseDataStore.getInstance().getRecentResults().getJSONArray("data").length()>0){

                    noHistoryLayout.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.VISIBLE);

                    PlayHistoryAdapter playHistoryAdapter = new PlayHistoryAdapter(getActivity(), getActivity().getSupportFragmentManager(), historyRecycler, parseTickets(PurchaseDataStore.getInstance().getRecentResults()), layoutManager);
                    historyRecycler.setLayoutManager(layoutManager);
                    playHistoryAdapter.setItemClickListener(this);
                    historyRecycler.setAdapter(playHistoryAdapter);
                    setupLoadMore(playHistoryAdapter);


                    recentJson=PurchaseDataStore.getInstance().getRecentResults();
                }else{
                    noHistoryLayout.setVisibility(View.VISIBLE);
                    historyRecycler.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface Callback {

    }
}
