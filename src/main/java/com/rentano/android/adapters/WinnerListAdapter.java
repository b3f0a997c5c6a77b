/*
 * Shows a paged results list of GameResultItem entries in which a null entry stands for a loading
 * row. A scroll listener asks the load-more listener for the next page when the last visible row
 * is within five rows of the end. The loading flag stops further requests until the caller calls
 * resetLoading. Each result row shows rank, name, score and avatar, and the prize depends on the
 * winner flag and tour type. The row whose ticket_id matches the given ticketId is highlighted.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.gameresult.GameResultItem;
import com.rentano.android.gameresult.MoreResult;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.RoundedImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class WinnerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int loaderViewType = 1;
    private final int itemViewType = 0;
    private List<GameResultItem> items;
    /**
     * With 20 items, a last visible position of 15 gives 15 + 5 = 20, which is at least 20, so a
     * page is requested. At position 14 the sum is 19 and nothing happens.
     */
    private int loadThreshold = 5;
    /**
     * Refreshed from the layout manager on every scroll event and used only in the threshold
     * check.
     */
    private int itemCount;
    private int lastVisiblePosition;
    /**
     * Set to true after a request and cleared only by resetLoading, so fast scrolling does not
     * start several loads at once.
     */
    private boolean loading;
    private MoreResult.OnLoadMoreListener loadMoreListener;
    private Activity activity;
    private String ticketId;


    /**
     * The scroll listener is registered here, so layoutManager must be the one attached to
     * recyclerView for the counts to match.
     */
    public WinnerListAdapter(RecyclerView recyclerView, List<GameResultItem> items, final Activity activity, final LinearLayoutManager layoutManager, String ticketId) {
        this.items = items;
        this.activity = activity;
        this.ticketId = ticketId;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (!loading && itemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is set yet. A listener added later
                    // therefore waits for resetLoading before it is called.
                    loading = true;
                }

            }
        });
    }

    /**
     * The caller calls this once a page has been appended, so the next scroll near the end can
     * request more.
     */
    public void resetLoading() {
        this.loading = false;
    }


    public void setOnLoadMoreListener(MoreResult.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The caller adds a null entry to show the spinner row and removes it when the page
        // arrives.
        return items.get(position) == null ? loaderViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof WinnerViewHolder) {
            try {

                final JSONObject object = items.get(position).getData();
                final WinnerViewHolder winnerHolder = (WinnerViewHolder) holder;
                winnerHolder.winnerName.setText(object.getString("name"));
                // The score is shown with two decimals in the winnerRank view, and clicking it
                // below opens the raw score.
                winnerHolder.winnerRank.setText(RentanoUtils.formatTwoDecimals(object.getDouble("scores")));
                winnerHolder.winnerRank.setTextColor(activity.getResources().getColor(R.color.dark_color));

                // Cancels the image request of the holder's previous row, so a late bitmap cannot
                // land in the row now being bound.
                if (winnerHolder.imageTarget != null) {
                    Picasso.with(activity).cancelRequest(winnerHolder.imageTarget);
                }
                // A null or absent profileurl falls back to the bundled avatar drawable named by
                // "avatar".
                if (!object.isNull("profileurl")) {
                    String imageUrl = RentanoUtils.buildImageUrl(1, object.getString("profileurl"));
                    // Shows drawable m while loading, the loaded bitmap on success and add_user on
                    // failure.
                    winnerHolder.imageTarget = new Target() {
                        @Override
                        public void onBitmapFailed(Drawable d) {
                            winnerHolder.winnerImage.setImageResource(R.drawable.add_user);
                        }

                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                            winnerHolder.winnerImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onPrepareLoad(Drawable arg0) {
                            winnerHolder.winnerImage.setImageResource(R.drawable.m);

                        }
                    };
                    Picasso.with(activity).load(imageUrl).into(winnerHolder.imageTarget);
                } else {
                    String avatar = object.getString("avatar");
                    int imageResource = activity.getResources().getIdentifier(avatar, "drawable", activity.getPackageName());
                    // getIdentifier returns 0 for an unknown name, and add_user is then shown.
                    if (imageResource != 0) {
                        Drawable image = activity.getResources().getDrawable(imageResource);
                        winnerHolder.winnerImage.setImageDrawable(image);
                    } else {
                        winnerHolder.winnerImage.setImageResource(R.drawable.add_user);
                    }
                }

                // ticketId is the receiver of equals, so it must be non-null. The matching row
                // gets the app colour on name, amount and rank number.
                if (ticketId.equals(object.getString("ticket_id"))) {
                    winnerHolder.winnerName.setTextColor(activity.getResources().getColor(R.color.APP_COLOR));
                    winnerHolder.winnerAmount.setTextColor(activity.getResources().getColor(R.color.APP_COLOR));
                    winnerHolder.winnerRank.setTextColor(activity.getResources().getColor(R.color.dark_color));
                    winnerHolder.srNo.setTextColor(activity.getResources().getColor(R.color.APP_COLOR));
                } else {
                    // A recycled holder may have shown the player's row, so its colours go back
                    // to the layout's.
                    winnerHolder.winnerName.setTextColor(winnerHolder.textColors);
                    winnerHolder.winnerAmount.setTextColor(winnerHolder.textColors);
                    winnerHolder.srNo.setTextColor(winnerHolder.textColors);
                }
                // Pads rank numbers to two digits. Position 0 shows "01", position 11 shows "12",
                // and position 99 shows "100".
                DecimalFormat formatter = new DecimalFormat("00");

                winnerHolder.srNo.setText(String.valueOf(formatter.format(position + 1)));


                // Amount visible and product image hidden are the defaults, reset on each bind
                // before the winner checks change them.
                winnerHolder.winnerAmount.setVisibility(View.VISIBLE);
                winnerHolder.productImage.setVisibility(View.GONE);
                // For winners, tour type t004 shows the product image instead of the amount. t006
                // shows the blings_small icon next to the plain winning_amount, and any other type
                // shows the currency symbol before the amount. Non-winners get "--".
                if (object.getInt("winner") == 1) {
                    if (object.getString("tour_type").toLowerCase().equals("t004")) {
                        winnerHolder.winnerAmount.setVisibility(View.GONE);
                        winnerHolder.productImage.setVisibility(View.VISIBLE);

                    } else if(object.getString("tour_type").toLowerCase().equals("t006")){
                        try{
                            winnerHolder.productImage.setVisibility(View.VISIBLE);
                            winnerHolder.productImage.setImageResource(R.drawable.blings_small);
                            winnerHolder.winnerAmount.setText(object.getString("winning_amount"));
                        }catch (Exception ex){

                        }
                    }


                    else {
                        winnerHolder.winnerAmount.setText(RentanoUtils.getCurrencySymbol() + object.getString("winning_amount"));
                    }
                } else {
                    winnerHolder.winnerAmount.setText("--");
                }
                winnerHolder.winnerRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens a dialog with the unformatted scores string from this row's
                            // data.
                            DialogHelper.getInstance().showScoreDialog(object.getString("scores"), activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A missing or malformed field stops binding at that step, leaving the rest of the
                // row as the recycled holder last showed it.
                e.printStackTrace();
            }


        } else if (holder instanceof LoaderViewHolder) {
            ((LoaderViewHolder) holder).progressBar.setIndeterminate(true);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == itemViewType) {
            view = LayoutInflater.from(activity).inflate(R.layout.row_winner, parent, false);
            viewHolder = new WinnerViewHolder(view);
        } else if (viewType == loaderViewType) {
            view = LayoutInflater.from(activity).inflate(R.layout.lazy_loader, parent, false);
            viewHolder = new LoaderViewHolder(view);
        }
        return viewHolder;

    }


    /**
     * Holds the progress bar shown on the row that stands for a null item.
     */
    private class LoaderViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;


        public LoaderViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }


    /**
     * Keeps the row's views, the current Picasso target so it can be cancelled on rebind, and the
     * layout's original text colours.
     */
    private class WinnerViewHolder extends RecyclerView.ViewHolder {

        TextView srNo,winnerName,winnerRank,winnerAmount;
        RoundedImage winnerImage;
        ImageView productImage;
        TextView topShadow;
        /**
         * Set for each bind that loads a profile image and cancelled at the start of the next
         * bind.
         */
        Target imageTarget;
        ColorStateList textColors;

        public WinnerViewHolder(View view) {
            super(view);
            srNo = (TextView)view.findViewById(R.id.srNo);
            winnerName = (TextView)view.findViewById(R.id.winnerName);
            winnerRank = (TextView)view.findViewById(R.id.winnerRank);
            winnerAmount = (TextView)view.findViewById(R.id.winnerAmount);
            winnerImage = (RoundedImage)view.findViewById(R.id.winerImage);
            productImage = (ImageView)view.findViewById(R.id.productImg);
            topShadow = (TextView)view.findViewById(R.id.topShadow);
            // Read before any bind changes the colours, so it holds the layout's default and can
            // restore non-highlighted rows.
            textColors = winnerName.getTextColors();
        }
    }
}
