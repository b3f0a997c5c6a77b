package com.rentano.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rentano.sdk.leaderboard.Activity_Leaderboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LeaderboardTest extends SdkTest {

    @Test
    public void listsEntriesLoadsTheNextPageAndHighlightsThePlayer() throws Exception {
        // the extras PreScreenActivity's "View Leaderboard" gives
        ActivityController<Activity_Leaderboard> board = Robolectric.buildActivity(Activity_Leaderboard.class, new Intent()
                .putExtra("ticketId", "ticket-7").putExtra("tid", "42").putExtra("gradient_up", "#6f28ff")
                .putExtra("gradient_down", "#903aff").putExtra("tour_type", "t001")).setup();
        RecyclerView list = board.get().findViewById(R.id.leaderBoardList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("ticket-7", server.last("sdk/leaderboard/").body.getString("ticketId"));
        assertEquals("Rank is 2nd", ((TextView) board.get().findViewById(R.id.leaderTitle)).getText().toString());
        assertEquals(15, list.getAdapter().getItemCount());

        TextView player = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.winnerName);
        TextView other = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.winnerName);
        assertEquals("You", player.getText().toString());
        int highlight = board.get().getResources().getColor(R.color.purplish_blue);
        assertEquals(highlight, player.getCurrentTextColor());
        assertEquals(board.get().getResources().getColor(R.color.DARK), other.getCurrentTextColor());

        list.scrollToPosition(14);      // the end of the page asks for the next one
        waitFor(() -> list.getAdapter().getItemCount() == 30 && server.last("sdk/leaderboard/more/") != null);
        assertEquals(1, server.last("sdk/leaderboard/more/").body.getInt("page_no"));
    }
}
