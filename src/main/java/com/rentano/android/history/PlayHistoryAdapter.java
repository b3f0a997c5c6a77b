/*
 * Feeds a RecyclerView with ticket history rows: each non-null TicketData becomes a card filled
 * from its JSON payload, and each null entry becomes a progress-spinner row. The constructor
 * attaches a scroll listener that calls the LoadMoreListener when the last visible row comes
 * within five of the end. It then latches loadingMore so the call fires once until the caller
 * invokes resetLoading. getItemViewType picks the holder type from null versus non-null entries,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder clears each recycled
 * holder through resetViews before applying the type and status rules. A separate time-picker
 * listener builds a Reminder from the activity's intent and schedules it through scheduleAlarm.
 */
package com.rentano.android.history;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentano.android.R;
import com.rentano.android.history.TournamentHistoryFragment.LoadMoreListener;
import com.rentano.android.reminder.AlarmReceiver;
import com.rentano.android.reminder.Reminder;
import com.rentano.android.utils.RentanoUtils;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two row types share one adapter: ticket cards and a loading row, told apart only by whether the
 * list entry is null.
 */
public class PlayHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    FragmentManager fragmentManager;
    /**
     * Held by reference, not copied, so entries the caller adds or removes in this list show up
     * after the caller's notify calls.
     */
    List<TicketData> tours;
    OnItemClickListener itemClickListener;
    /**
     * Recomputed from the layout manager on every scroll event and only read by the scroll
     * listener.
     */
    private int lastVisiblePosition, itemCount;
    /**
     * Latch for paging: true from the moment a load is requested until resetLoading is called, so
     * repeated scroll events do not request the same page twice.
     */
    private boolean loadingMore;
    private LoadMoreListener loadMoreListener;
    /**
     * Rows of look-ahead. With 40 items, a last visible position of 35 gives 40 <= 40 and triggers
     * a load, while 34 gives 40 <= 39 and does not.
     */
    private int threshold = 5;
    Reminder reminder;
    GregorianCalendar calendar;
    /**
     * The same constants are returned by getItemViewType and matched in onCreateViewHolder, so the
     * two methods must stay in step.
     */
    private final int TYPE_TOURNAMENT = 0, TYPE_LOADING = 1;

    /**
     * The whole setup runs inside a try, so any exception is only printed and the adapter is left
     * with whatever fields were assigned before it.
     */
    public PlayHistoryAdapter(final Activity activity, FragmentManager fragmentManager,
            RecyclerView recyclerView, List<TicketData> tours, final LinearLayoutManager layoutManager) {
        try{
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.tours = tours;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager's count includes any null loading row, because it reflects
                // this adapter's getItemCount.
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Ask for the next page once the end of the list is within the threshold
                if (!loadingMore && itemCount <= (lastVisiblePosition + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set after the callback and even when no listener is attached, so no further
                    // requests go out until resetLoading clears the flag.
                    loadingMore = true;
                }
            }
        });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the whole row view and its adapter position, not the individual child that was
     * tapped.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Only enabled, unexpired reminders are scheduled. The reminder id, cast to int, is the
     * PendingIntent request code, and ids beyond the int range wrap. FLAG_UPDATE_CURRENT makes a
     * repeat with the same id replace the extras of the existing intent rather than add a second
     * one.
     */
    private void scheduleAlarm(Reminder reminder) {
        if (reminder.isEnabled() && !reminder.isExpired()) {
            Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
            reminder.writeToIntent(alarmIntent);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
                    (int) reminder.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(
            		Context.ALARM_SERVICE);
            // RTC_WAKEUP treats getTime as wall-clock milliseconds and wakes the device to deliver
            // the broadcast to AlarmReceiver.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getTime(), pendingIntent);
        }
    }

    /**
     * The caller should call this once a requested page has been added to the list, otherwise the
     * scroll listener stays blocked.
     */
    public void resetLoading() {
        loadingMore = false;
    }
   /**
    * Combines the date held in the calendar field with the hour and minute picked by the user. The
    * GregorianCalendar constructor zeroes the seconds, so hour 18 and minute 30 gives 18:30:00 on
    * that date.
    */
   TimePickerDialog.OnTimeSetListener timeSetListener= new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based and goes straight back into the constructor, which also
            // expects zero-based months, so no adjustment is needed.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            GregorianCalendar remindInTime = new GregorianCalendar(year, month, day, hourOfDay,
                    minute);

            // Create reminder
            reminder = new Reminder(activity);
            // Reading the activity's intent first carries over whatever fields it already holds.
            // Time, message and enabled are then overwritten, and the result is written back to
            // the same intent so later reads of it see this reminder.
            reminder.readFromIntent(activity.getIntent());
            reminder.setTime(remindInTime.getTimeInMillis());
            reminder.setMessage("Please play your game.");
            reminder.setEnabled(true);
            reminder.writeToIntent(activity.getIntent());
            reminder.readFromIntent(activity.getIntent());

            // Schedule Reminder
            scheduleAlarm(reminder);

            // UI Toast
            Toast.makeText(activity, "Reminder Added of :" + hourOfDay + " : " + minute,
                    Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Holders are recycled, so every flag and visibility that binding may change is first returned
     * to its default here. That includes the strike-through set for free tickets and the fake bold
     * set for type t006.
     */
    public void resetViews(RecyclerView.ViewHolder holder) {

        if (holder instanceof TicketViewHolder) {
            TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
            ticketViewHolder.rankImage.setVisibility(View.GONE);
            ticketViewHolder.userRank.setVisibility(View.GONE);
            ticketViewHolder.resultAwaited.setVisibility(View.GONE);
            ticketViewHolder.resultDeclared.setVisibility(View.GONE);
            ticketViewHolder.winUptoTitle.setVisibility(View.VISIBLE);
            ticketViewHolder.freeTicket.setVisibility(View.GONE);
            ticketViewHolder.winText.setVisibility(View.VISIBLE);
            ticketViewHolder.winAmount.setVisibility(View.VISIBLE);
            // Masks out both paint flags together while keeping every other flag on the text.
            ticketViewHolder.winUptoTitle.setPaintFlags(ticketViewHolder.winUptoTitle.getPaintFlags() & (~(Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG)));
        }
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // A loading holder is returned to a hidden, determinate state, and binding turns the
            // spinner back on.
            loadingViewHolder.progressBar.setIndeterminate(false);
            loadingViewHolder.progressBar.setVisibility(View.GONE);
        }

    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return tours == null ? 0 : tours.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are inserted or removed above
        // a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading placeholders. The caller shows the spinner by adding null to
        // the list and removes the null when data arrives.
        return tours.get(position) == null ? TYPE_LOADING : TYPE_TOURNAMENT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The whole ticket bind is in one try. A missing JSON key or a bad colour aborts the rest
        // of the bind for that row, leaving it partly filled after the reset.
        if (holder instanceof TicketViewHolder) {
            TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
        	try {
            	TicketData objects = (TicketData) tours.get(position);
                // The reset runs before any field is set, so the type and status rules below only
                // need to switch on what differs from the defaults.
                resetViews(ticketViewHolder);
                JSONObject ticketMap = objects.getData();
                JSONArray ja = ticketMap.getJSONArray("games");
                int gameCount = ja.length();
                String playText, gamePlayText = "";
                // The plural string is used only above one game, so zero games uses the singular.
                // Three games gives "3" directly followed by the GAMES string, with no space
                // inserted.
                if(gameCount> 1){
                	playText = activity.getResources().getString(R.string.GAMES);
				}else{
					playText = activity.getResources().getString(R.string.GAME);
				}
				gamePlayText = ""+ja.length()+playText;
                // Types are lowercased before comparison, so "T002" and "t002" match alike.
                if (ticketMap.getString("type").toLowerCase().equals("t002")) {

                    ticketViewHolder.cardBackground.setBackground(activity.getResources().getDrawable(R.drawable.background_texture));
                } else
                if (ticketMap.getString("type").toLowerCase().equals("t007")) {

                    ticketViewHolder.cardBackground.setBackground(activity.getResources().getDrawable(R.drawable.background_max));
                }else{
                    // Every other type takes its colour from badge_colour, and Color.parseColor
                    // throws on a malformed value, which the catch below absorbs. Types t005 and
                    // t006 replace this background again further down.
                    ticketViewHolder.cardBackground.setBackgroundColor(Color.parseColor(ticketMap.getString("badge_colour")));
                }

                // Free tickets show the free label and strike through the price text. Type t006
                // later undoes both.
                if (ticketMap.getInt("isFree")==1) {
                    ticketViewHolder.freeTicket.setVisibility(View.VISIBLE);
                    ticketViewHolder.winUptoTitle.setPaintFlags(ticketViewHolder.winUptoTitle.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
                }

                ticketViewHolder.purchaseGames.setText(ticketMap.getString("tour_display_name")+", "+gamePlayText);
                ticketViewHolder.purchaseText.setText(activity.getResources().getString(R.string.TICKET_ID).toUpperCase() + " : " + ticketMap.getString("ticket_id"));
                // The ticket_id and tid are stored as view tags so click handlers can read them
                // back from the row without the list.
                ticketViewHolder.purchaseText.setTag(ticketMap.getString("ticket_id"));
                ticketViewHolder.winUptoTitle.setTag(ticketMap.getString("tid"));

                // These checks are separate ifs, not else-ifs, but they compare against distinct
                // literals, so at most one of them runs. Types t001, t002 and t007 get identical
                // text: the price and first prize with the currency symbol, plus the WINUPTO_SMALL
                // suffix.
                if (ticketMap.getString("type").toLowerCase().equals("t001")) {
                    ticketViewHolder.winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("price"));
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winText.setText(", "+activity.getResources().getString(R.string.WINUPTO_SMALL));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (ticketMap.getString("type").toLowerCase().equals("t002")) {
                    ticketViewHolder.winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("price"));
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winText.setText(", "+activity.getResources().getString(R.string.WINUPTO_SMALL));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (ticketMap.getString("type").toLowerCase().equals("t007")) {
                    ticketViewHolder.winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("price"));
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winText.setText(", "+activity.getResources().getString(R.string.WINUPTO_SMALL));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Type t003 shows the same price and prize but uses a literal ", Win" suffix
                // instead of the string resource.
                if (ticketMap.getString("type").toLowerCase().equals("t003")) {
                    ticketViewHolder.winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("price"));
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ticketViewHolder.winText.setText(", Win");


                }
                // Type t004 hides the prize amount and its suffix, leaving only the price visible.
                if (ticketMap.getString("type").toLowerCase().equals("t004")) {
                    ticketViewHolder.winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("price"));
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ticketViewHolder.winAmount.setVisibility(View.GONE);
                    ticketViewHolder.winText.setVisibility(View.GONE);
                }
                // Type t008 shows the price without a currency symbol and places the t008 drawable
                // to its right with 15 pixels of padding. The prize is set but then hidden.
                if (ticketMap.getString("type").toLowerCase().equals("t008")) {
                    ticketViewHolder.winUptoTitle.setText(ticketMap.getString("price"));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablePadding(15);
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.t008, 0);
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winAmount.setVisibility(View.GONE);
                    ticketViewHolder.winText.setVisibility(View.GONE);
                }
                if (ticketMap.getString("type").toLowerCase().equals("t005")) {
                    // The blurred card image is loaded into the card background, replacing the
                    // badge colour set above. The separator is appended to the price text itself.
                    RentanoUtils.loadBlurredLayout(ticketViewHolder.cardBackground,RentanoUtils.buildImageUrl(0, ticketMap.getString("card_image")),activity);
                    ticketViewHolder.winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("price")+", ");
                    ticketViewHolder.winAmount.setText(RentanoUtils.getCurrencySymbol() + ticketMap.getString("first_prize"));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (ticketMap.getString("type").toLowerCase().equals("t006")) {
                    ticketViewHolder.winUptoTitle.setText(activity.getResources().getString(R.string.FREE));
                    ticketViewHolder.winAmount.setText(activity.getResources().getString(R.string.WIN_BLLING));
                    ticketViewHolder.winText.setText(", Win");
                    ticketViewHolder.freeTicket.setVisibility(View.GONE);
                    // The & binds before the |, so strike-through is cleared first and fake bold
                    // is then added.
                    ticketViewHolder.winUptoTitle.setPaintFlags(ticketViewHolder.winUptoTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG) | Paint.FAKE_BOLD_TEXT_FLAG);
                    // The gradient replaces whatever background the type chain above applied.
                    ticketViewHolder.cardBackground.setBackground(RentanoUtils.createGradient("#0b2134", "#003658"));
                    ticketViewHolder.winUptoTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                ticketViewHolder.endsTitle.setText("End Date " + RentanoUtils.formatDayMonthTime(ticketMap.getString("end_date_time")));
                // Status 2 splits on result_declared: 0 shows the RESULT_AWAITED text, and 1 shows
                // the rank block. In every status branch, types t002, t004, t005 and t007 take the
                // _white variant of the tag drawable and all other types take the plain one.
                if (ticketMap.getInt("status")==2 && ticketMap.getInt("result_declared")==0) {
                    ticketViewHolder.resultAwaited.setVisibility(View.VISIBLE);
                    ticketViewHolder.resultAwaitedText.setText(activity.getResources().getString(R.string.RESULT_AWAITED));
                    if(ticketMap.getString("type").toLowerCase().equals("t002") || (ticketMap.getString("type").toLowerCase().equals("t004"))|| (ticketMap.getString("type").toLowerCase().equals("t005"))|| (ticketMap.getString("type").toLowerCase().equals("t007"))) {
                    	ticketViewHolder.tagImage.setImageResource(R.drawable.played_white);
        			}else{
        				ticketViewHolder.tagImage.setImageResource(R.drawable.played);
        			}
                } else
                if (ticketMap.getInt("status")==2 && ticketMap.getInt("result_declared")==1) {
                	if(ticketMap.getString("type").toLowerCase().equals("t002") || (ticketMap.getString("type").toLowerCase().equals("t004"))|| (ticketMap.getString("type").toLowerCase().equals("t005"))|| (ticketMap.getString("type").toLowerCase().equals("t007"))) {	
                		ticketViewHolder.tagImage.setImageResource(R.drawable.played_white);
        			}else{
        				ticketViewHolder.tagImage.setImageResource(R.drawable.played);
        			}
                    ticketViewHolder.resultDeclared.setVisibility(View.VISIBLE);
                    // Pads to at least two digits: position 7 shows "07", 12 shows "12" and 123
                    // shows "123".
                    DecimalFormat format = new DecimalFormat("00");
                    // Winners in positions 1 to 3 get a medal image in place of the number. Other
                    // winners, and all non-winners, get the padded number with its label.
                    if (ticketMap.getInt("winner")==1){
                        if(ticketMap.getInt("position") == 1){
                            ticketViewHolder.userRank.setVisibility(View.GONE);
                            ticketViewHolder.userRankText.setVisibility(View.GONE);
                            ticketViewHolder.rankImage.setVisibility(View.VISIBLE);
                            ticketViewHolder.rankImage.setImageResource(R.drawable.rank_first);
                        }else
                        if(ticketMap.getInt("position") == 2){
                            ticketViewHolder.userRank.setVisibility(View.GONE);
                            ticketViewHolder.userRankText.setVisibility(View.GONE);
                            ticketViewHolder.rankImage.setVisibility(View.VISIBLE);
                            ticketViewHolder.rankImage.setImageResource(R.drawable.rank_second);
                        }else
                        if(ticketMap.getInt("position") == 3){
                            ticketViewHolder.userRank.setVisibility(View.GONE);
                            ticketViewHolder.userRankText.setVisibility(View.GONE);
                            ticketViewHolder.rankImage.setVisibility(View.VISIBLE);
                            ticketViewHolder.rankImage.setImageResource(R.drawable.rank_third);
                        }else{
                            ticketViewHolder.userRank.setVisibility(View.VISIBLE);
                            ticketViewHolder.userRankText.setVisibility(View.VISIBLE);
                            ticketViewHolder.rankImage.setVisibility(View.GONE);

                            ticketViewHolder.userRank.setText(String.valueOf(format.format(ticketMap.getInt("position"))));
                        }
                    }else{
                        ticketViewHolder.userRank.setVisibility(View.VISIBLE);
                        ticketViewHolder.userRankText.setVisibility(View.VISIBLE);
                        ticketViewHolder.rankImage.setVisibility(View.GONE);

                        ticketViewHolder.userRank.setText(String.valueOf(format.format(ticketMap.getInt("position"))));
                    }
                }else
                if (ticketMap.getInt("status")==3) {
                	if(ticketMap.getString("type").toLowerCase().equals("t002") || (ticketMap.getString("type").toLowerCase().equals("t004"))|| (ticketMap.getString("type").toLowerCase().equals("t005"))|| (ticketMap.getString("type").toLowerCase().equals("t007"))) {	
                		ticketViewHolder.tagImage.setImageResource(R.drawable.cancelled_white);
        			}else{
        				ticketViewHolder.tagImage.setImageResource(R.drawable.cancelled);
        			}
                    ticketViewHolder.resultAwaited.setVisibility(View.VISIBLE);
                    ticketViewHolder.resultAwaitedText.setText(activity.getResources().getString(R.string.TOUR_CANCLE));
                }else
                if (ticketMap.getInt("status")==1) {
                	if(ticketMap.getString("type").toLowerCase().equals("t002") || (ticketMap.getString("type").toLowerCase().equals("t004"))|| (ticketMap.getString("type").toLowerCase().equals("t005"))|| (ticketMap.getString("type").toLowerCase().equals("t007"))) {
						ticketViewHolder.tagImage.setImageResource(R.drawable.missed_white);
					}else{
						ticketViewHolder.tagImage.setImageResource(R.drawable.missed);
					}
                    ticketViewHolder.resultAwaited.setVisibility(View.VISIBLE);
                    ticketViewHolder.resultAwaitedText.setText(activity.getResources().getString(R.string.NOT_PLAYED));
                } else
                	 if (ticketMap.getInt("status")==4 || ticketMap.getInt("status")== 0) {
                		 	if(ticketMap.getString("type").toLowerCase().equals("t002") || (ticketMap.getString("type").toLowerCase().equals("t004"))|| (ticketMap.getString("type").toLowerCase().equals("t005"))|| (ticketMap.getString("type").toLowerCase().equals("t007"))) {
								ticketViewHolder.tagImage.setImageResource(R.drawable.missed_white);
							}else{
								ticketViewHolder.tagImage.setImageResource(R.drawable.missed);
							}
		                    ticketViewHolder.resultAwaited.setVisibility(View.VISIBLE);
		                    ticketViewHolder.resultAwaitedText.setText(activity.getResources().getString(R.string.NOT_PLAYED));
		                }
            }catch (Exception e){
            	e.printStackTrace();
            }

        }
        // The loading row is reset and then switched to a visible, indeterminate spinner.
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            resetViews(loadingViewHolder);
            loadingViewHolder.progressBar.setIndeterminate(true);
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ticket layout is inflated with the parent's context and the loader with the activity.
     * Both pass attachToRoot false because the RecyclerView attaches rows itself. An unknown
     * viewType returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_TOURNAMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_history, parent, false);
            viewHolder = new TicketViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.lazy_loader, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Looks up its child views once per holder, so binding does no view searches.
     */
    private class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout tournamentCountView, resultAwaited, cardBackground, resultDeclared, playTournament;
        ImageView rankImage, tagImage;
        TextView tournamentCountText, userRankText, purchaseText, purchaseGames, winUptoTitle, winAmount, endsTitle, userRank, resultAwaitedText, winText, freeTicket;

        public TicketViewHolder(View itemView) {
            super(itemView);


            // Any exception here is swallowed. A failed cast leaves that field and every later
            // field null, and also skips registering the click listener.
            try {
                cardBackground = (LinearLayout) itemView.findViewById(R.id.cardBackground);
                tournamentCountView = (LinearLayout) itemView.findViewById(R.id.tournamentCountView);
                tournamentCountText = (TextView) itemView.findViewById(R.id.tournamentCountText);
                playTournament = (LinearLayout) itemView.findViewById(R.id.playTournament);
                purchaseText = (TextView) itemView.findViewById(R.id.purchase_text);
                purchaseGames = (TextView) itemView.findViewById(R.id.purchase_games);
                winUptoTitle = (TextView) itemView.findViewById(R.id.win_upto_text_title);
                winAmount = (TextView) itemView.findViewById(R.id.win_Amount);
                endsTitle = (TextView) itemView.findViewById(R.id.endstext_title);
                resultAwaited = (LinearLayout) itemView.findViewById(R.id.resultAwaited);
                resultDeclared = (LinearLayout) itemView.findViewById(R.id.resultDeclared);
                rankImage = (ImageView) itemView.findViewById(R.id.rankImage);
                userRankText = (TextView) itemView.findViewById(R.id.userRankText);
                tagImage = (ImageView) itemView.findViewById(R.id.tagImage);
                userRank = (TextView) itemView.findViewById(R.id.userRank);
                resultAwaitedText = (TextView) itemView.findViewById(R.id.resultAwaitedText);
                winText = (TextView) itemView.findViewById(R.id.win_text);
                freeTicket = (TextView) itemView.findViewById(R.id.freeTicket);

                itemView.setOnClickListener(this);
            }catch (Exception e){

            }

        }

        /**
         * The listener is read at click time, so a listener set after rows were bound still
         * receives clicks.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    /**
     * Holds only the spinner; whether it shows is driven entirely by resetViews and
     * onBindViewHolder.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder  {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }

    }
}
