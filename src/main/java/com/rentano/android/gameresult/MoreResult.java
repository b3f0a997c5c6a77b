/*
 * Shows a tournament's result rows in a paged list. onCreate reads the ticketId and tid extras,
 * hands the items list to WinnerListAdapter and asks for page 0; each later page is asked for from
 * the adapter's load-more callback. The list, pageNo and totalPages are shared by that callback
 * and both Volley listeners. A trailing null in items is the loading row, and every answer, good
 * or failed, removes it before the adapter is notified.
 */
package com.rentano.android.gameresult;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.adapters.WinnerListAdapter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All results of a declared tournament, paged from allScoreUrl ({ticketId, tid, page_no} ->
 * data.all_score, data.total_pages). Started by WinnerScreenFragment with the ticketId and tid
 * extras; scrolling near the end loads the next page while pages remain.
 */
public class MoreResult extends Activity {

    /**
     * Called by WinnerListAdapter when the list is scrolled near its end.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    RecyclerView resultList;
    WinnerListAdapter adapter;
    List<GameResultItem> items = new ArrayList<>();
    String ticketId, tid;
    /**
     * pageNo is the next page to ask for and moves only on a good answer; totalPages is taken from
     * each good answer.
     */
    int pageNo = 0, totalPages = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language stored in preferences, so this screen's strings
        // resolve in the user's language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Loads page pageNo. The first page creates the adapter; later pages replace the loading row
     * with their rows. pageNo advances only on success.
     */
    public void loadPage() {
        try {
            JSONObject object = new JSONObject();
            object.put("ticketId", ticketId);
            object.put("tid", tid);
            object.put("page_no", pageNo);
            // The blocking dialog covers only the first page; later pages show the loading row at
            // the end of the list instead.
            if (pageNo == 0) {
                DialogHelper.getInstance().showProgressDialog("Please wait...", this);
            }
            // A non-null body makes ApiJsonRequest send a POST with the session headers; 401 or
            // 400 answers and lost connections are handled there before the error listener below
            // runs.
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.allScoreUrl.trim(), object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        // Drop the loading row that onLoadMore added, so new rows follow the last
                        // real row; on page 0 there is none to drop.
                        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
                            items.remove(items.size() - 1);
                        }
                        if (response.getInt("status") == 1) {
                            // Example: total_pages 3 lets pages 0, 1 and 2 be asked for; after the
                            // third success pageNo is 3 and onLoadMore stops.
                            pageNo++;
                            totalPages = response.getJSONObject("data").getInt("total_pages");
                            JSONArray rows = response.getJSONObject("data").getJSONArray("all_score");
                            for (int i = 0; i < rows.length(); i++) {
                                GameResultItem item = new GameResultItem();
                                item.setData(rows.getJSONObject(i));
                                items.add(item);
                            }
                        } else {
                            // A status other than 1 leaves pageNo unchanged, so the next near-end
                            // scroll asks for the same page again.
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), MoreResult.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                        // Notify after either branch, so the removed loading row and any new rows
                        // are shown together.
                        adapter.notifyDataSetChanged();
                        adapter.resetLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // A network error also leaves pageNo unchanged; only the loading row is taken
                    // out.
                    if (!items.isEmpty() && items.get(items.size() - 1) == null) {
                        items.remove(items.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.filterToolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        title.setText(getResources().getString(R.string.WINNER_MORE_RESULTS));
        ImageView back = (ImageView) toolbar.findViewById(R.id.left_side_img);
        back.setImageResource(R.drawable.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_result);
        ticketId = getIntent().getStringExtra("ticketId");
        tid = getIntent().getStringExtra("tid");
        setupToolbar();
        resultList = (RecyclerView) findViewById(R.id.moreResultList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        // The adapter gets this items list; the activity changes the list itself and then notifies
        // the adapter.
        adapter = new WinnerListAdapter(resultList, items, this, layoutManager, ticketId);
        resultList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is the adapter's loading row, replaced when the page arrives.
                if (pageNo < totalPages) {
                    items.add(null);
                    // Tell the adapter about the one new last row, so the loading row is drawn
                    // before the request goes out.
                    adapter.notifyItemInserted(items.size() - 1);
                    loadPage();
                }
            }
        });
        // Until this first answer sets totalPages, pageNo < totalPages is 0 < 0, so any load-more
        // call does nothing.
        loadPage();
    }
}
