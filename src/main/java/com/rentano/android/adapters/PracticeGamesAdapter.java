/*
 * Shows practice games from a JSON array as RecyclerView cards. Because getItemViewType returns
 * the position, createPracticeGameViewHolder can use viewType as the index, setting description,
 * title and a blurred thumbnail once per holder. bindViewHolder then fills up to three skill
 * labels and makes the card report its position to the click listener. Both methods write the
 * shared currentGame field before reading from it.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeGamesAdapter extends RecyclerView.Adapter {

    JSONArray games;
    /**
     * Set through setOnItemClickListener. Each card click calls it with the card's view and the
     * position it was bound at.
     */
    private OnItemClickListener listener;
    /**
     * Reassigned at the start of both createPracticeGameViewHolder and bindViewHolder, and read
     * only within that same call.
     */
    private JSONObject currentGame;
    Activity activity;

    /**
     * Callers get the clicked view and the row position, and look up the game in their own data.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }





    public PracticeGamesAdapter(JSONArray games, Activity activityContext) {
        this.games = games;
        this.activity = activityContext;
    }

    // The view type equals the position, so each holder is built for its own game.
    @Override
    public int getItemViewType(int position) {
        // The unique type per position also ensures a holder never shows another game's title or
        // thumbnail.
        return position;
    }

    /**
     * Holds the row's views. The second and third skill labels sit in their own layouts so they
     * can be hidden as a whole.
     */
    public class PracticeGameViewHolder extends RecyclerView.ViewHolder {
        private TextView description, title;
        private TextView skills1, skills2, skills3;
        private LinearLayout skillsLayout2, skillsLayout3;
        private ImageView thumbnail;
        private CardView cardView;

        public PracticeGameViewHolder(View view) {
            super(view);
            try {
                description = (TextView) view.findViewById(R.id.tv_description);
                title = (TextView) view.findViewById(R.id.tv_title);
                thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                skills1 = (TextView) view.findViewById(R.id.tv_skills1);
                skills2 = (TextView) view.findViewById(R.id.tv_skills2);
                skills3 = (TextView) view.findViewById(R.id.tv_skills3);
                skillsLayout2 = (LinearLayout) view.findViewById(R.id.layout_skills2);
                skillsLayout3 = (LinearLayout) view.findViewById(R.id.layout_skills3);
                cardView = (CardView) view.findViewById(R.id.cardView_practice_game);
            } catch (Exception ex) {
            }

        }
    }


    /**
     * The viewType is used as the index into games, which only works because it equals the
     * position.
     */
    public PracticeGameViewHolder createPracticeGameViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_practise_games, parent, false);
        PracticeGameViewHolder practiceGameViewHolder = new PracticeGameViewHolder(view);
        try {
            currentGame = games.getJSONObject(viewType);
            practiceGameViewHolder.description.setText(currentGame.getString("description"));
            practiceGameViewHolder.title.setText(currentGame.getString("game_name"));
            // The image URL is built by RentanoUtils.buildImageUrl with mode 0 from thumbnail_big
            // and loaded blurred into the thumbnail.
            RentanoUtils.loadBlurredImage(practiceGameViewHolder.thumbnail, RentanoUtils.buildImageUrl(0, currentGame.getString("thumbnail_big")), activity);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return practiceGameViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fills skill labels by array length. For example, two skills set the first two labels and
     * hide the third layout. One skill hides the second and third layouts, three fill all labels,
     * and zero or more than three change nothing. Visibility is only ever set to GONE here, and
     * since each holder serves one position, the hidden layouts always belong to the same game.
     */
    public void bindViewHolder(PracticeGameViewHolder practiceGameViewHolder, final int position) {

        try {
            currentGame = games.getJSONObject(position);
            if (currentGame.getJSONArray("skills").length() == 1) {
                practiceGameViewHolder.skills1.setText(currentGame.getJSONArray("skills").getString(0));
                practiceGameViewHolder.skillsLayout2.setVisibility(View.GONE);
                practiceGameViewHolder.skillsLayout3.setVisibility(View.GONE);

            } else if (currentGame.getJSONArray("skills").length() == 2) {
                practiceGameViewHolder.skills1.setText(currentGame.getJSONArray("skills").getString(0));
                practiceGameViewHolder.skills2.setText(currentGame.getJSONArray("skills").getString(1));
                practiceGameViewHolder.skillsLayout3.setVisibility(View.GONE);
            } else if (currentGame.getJSONArray("skills").length() == 3) {
                practiceGameViewHolder.skills1.setText(currentGame.getJSONArray("skills").getString(0));
                practiceGameViewHolder.skills2.setText(currentGame.getJSONArray("skills").getString(1));
                practiceGameViewHolder.skills3.setText(currentGame.getJSONArray("skills").getString(2));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Attached after the try block, so a card stays clickable even when its skills cannot be
        // read.
        practiceGameViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // games must not be null, because its length is the card count.
        return games.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createPracticeGameViewHolder.
        bindViewHolder((PracticeGameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPracticeGameViewHolder(parent, viewType);
    }
}
