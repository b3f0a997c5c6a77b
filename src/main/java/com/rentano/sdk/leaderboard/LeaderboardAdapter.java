/*
 * Renders leaderboard entries in a RecyclerView with two row kinds: a null element in the shared
 * list becomes a progress row, and any other element becomes a player row bound from its JSON. A
 * scroll listener attached in the constructor calls the registered OnLoadMoreListener when the
 * last visible position comes within visibleThreshold of the end, then sets loading. The owner
 * must call resetLoading when the page request ends so the next trigger can happen. Player rows
 * show a name, a score or status text, an avatar and a two-digit rank, and the user's own ticket
 * is highlighted.
 */
package com.rentano.sdk.leaderboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentano.sdk.R;
import com.rentano.sdk.utils.AppUtils;
import com.rentano.sdk.utils.RoundedImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private List<LeaderboardEntry> entries;
    private Activity activity;
    /**
     * Number of rows before the end at which the next load starts.
     */
    private int visibleThreshold = 5;
    /**
     * Blocks repeated load-more calls while a page is in flight. It is set after the listener
     * fires and cleared only by resetLoading.
     */
    private boolean loading;
    private Activity_Leaderboard.OnLoadMoreListener loadMoreListener;
    private int lastVisiblePosition, itemCount;
    String ticketId = "";

    public LeaderboardAdapter(RecyclerView recyclerView, List<LeaderboardEntry> entries, Activity activity, final LinearLayoutManager linearLayoutManager, String ticketId) {
        this.entries = entries;
        this.activity = activity;
        this.ticketId = ticketId;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                itemCount = linearLayoutManager.getItemCount();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and the last visible row at position 15, 20 <= 15 + 5
                // triggers the load; at position 14 it does not. loading becomes true even when no
                // listener is registered.
                if (!loading && itemCount <= (lastVisiblePosition + visibleThreshold)) {
                    // End has been reached
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    public void resetLoading() {
        loading = false;
    }

    public void setOnLoadMoreListener(Activity_Leaderboard.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder added by onLoadMore and maps to the progress row.
        return entries.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            try {
                JSONObject entry = entries.get(position).getData();
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.nameText.setText(entry.getString("name"));
                // Status 0 or 1 shows Not Played and isSuspect 2 shows Under Review. Otherwise
                // scores is shown with six decimals in the default locale, so 12.5 becomes
                // 12.500000.
                if (entry.getInt("status") == 0 || entry.getInt("status") == 1) {
                    itemHolder.scoreText.setText("Not Played");
                } else {
                    if ((entry.has("isSuspect") && entry.getInt("isSuspect") == 2)) {
                        itemHolder.scoreText.setText("Under Review");
                    } else {
                        itemHolder.scoreText.setText(String.format(Locale.getDefault(), "%.6f",entry.getDouble("scores")));
                    }

                }

                // Default colors are set on every bind because holders are reused; without this, a
                // row highlighted for the user's ticket would keep its color when rebound to
                // another entry.
                itemHolder.nameText.setTextColor(activity.getResources().getColor(R.color.DARK));
                itemHolder.scoreText.setTextColor(Color.parseColor("#96a9b3"));
                itemHolder.rankText.setTextColor(Color.parseColor("#96a9b3"));


                // A non-null profileurl is loaded remotely. Otherwise "avatar" is looked up as a
                // drawable name, and an id of 0 means no match, which shows the default image.
                if (!entry.isNull("profileurl")) {
                    String imageUrl = AppUtils.buildImageUrl(entry.getString("profileurl"));

                    Picasso.with(activity).load(imageUrl).into(
                            new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    itemHolder.avatarImage.setImageBitmap(bitmap);
                                  }
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                    itemHolder.avatarImage.setImageResource(R.drawable.m);
                                }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    // The m drawable is shown while the remote image loads and
                                    // again if loading fails.
                                    itemHolder.avatarImage.setImageResource(R.drawable.m);
                                }
                            });
                    } else {
                        String drawableString = entry.getString("avatar");
                        int drawableResourceId = activity.getResources().getIdentifier(drawableString, "drawable", activity.getPackageName());
                        if (drawableResourceId != 0) {
                            Drawable avatarDrawable = activity.getResources().getDrawable(drawableResourceId);
                            itemHolder.avatarImage.setImageDrawable(avatarDrawable);
                        } else {
                            itemHolder.avatarImage.setImageResource(R.drawable.m);
                        }
                    }
                    // The rank is the list position plus one, padded to at least two digits:
                    // position 0 shows 01, position 11 shows 12 and position 99 shows 100.
                    DecimalFormat twoPlaces = new DecimalFormat("00");
                    itemHolder.rankText.setText(String.valueOf(twoPlaces.format(position + 1)));
                    // The row whose ticket_id matches the user's ticket is drawn in purplish_blue.
                    if (ticketId.equals(entry.getString("ticket_id"))) {
                        itemHolder.nameText.setTextColor(activity.getResources().getColor(R.color.purplish_blue));
                        itemHolder.scoreText.setTextColor(activity.getResources().getColor(R.color.purplish_blue));
                        itemHolder.rankText.setTextColor(activity.getResources().getColor(R.color.purplish_blue));
                    }
                } catch(Exception e){
                    // A missing or mistyped field stops binding for this row only, and the row
                    // keeps whatever had been set before the error.
                    e.printStackTrace();
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup viewGroup,int viewType){
            RecyclerView.ViewHolder viewHolder = null;
            // create a new view
            View v;
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(activity).inflate(R.layout.row_leaderboad, viewGroup, false);
                viewHolder = new ItemViewHolder(v);
            } else if (viewType == TYPE_LOADING) {
                v = LayoutInflater.from(activity).inflate(R.layout.row_lazyloader, viewGroup, false);
                viewHolder = new LoadingViewHolder(v);
            }
            return viewHolder;
        }

        /**
         * Holds the player row's views so each bind reuses the lookups done once here.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView topShadowText;
            TextView scoreText;
            RoundedImage avatarImage;
            TextView rankText;
            ImageView productImage;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rankText = (TextView) itemView.findViewById(R.id.srNo);
                nameText = (TextView) itemView.findViewById(R.id.winnerName);
                scoreText = (TextView) itemView.findViewById(R.id.winnerRank);
                avatarImage = (RoundedImage) itemView.findViewById(R.id.winerImage);
                productImage= (ImageView) itemView.findViewById(R.id.productImg);

                topShadowText = (TextView) itemView.findViewById(R.id.topShadow);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {

            public ProgressBar progressBar;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            }
        }
    }
