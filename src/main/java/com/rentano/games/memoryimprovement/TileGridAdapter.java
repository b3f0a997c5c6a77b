/*
 * Supplies the tiles of a pair-matching memory grid to an adapter view, one square TextView per
 * cell. The constructor sizes tiles from the screen width, picks a delay step from the grid level,
 * and groups positions into diagonals whose running offsets become each tile's entry-animation
 * delay in getView. Each tile keeps its state in its tag as status#colorId#symbol. Touch handling
 * flips tags between closed and open, tracks the one unpaired open tile in three parallel lists,
 * and counts matched tiles until all cells match, then calls back into the hosting
 * MemoryImprovement activity. inputEnabled blocks taps while a mismatched pair is shown or the
 * game has ended.
 */
package com.rentano.games.memoryimprovement;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.List;

public class TileGridAdapter extends BaseAdapter {
    private Context context;
    private int columns, rows, cellCount, tileSize;
    private ArrayList<GridCell> cells;
    private float screenWidth;
    private boolean inputEnabled = true;
    /**
     * offset is the running animation delay handed to each diagonal group. lastValue is the delay
     * findValue last found, and it is returned again when no group holds a position. delayStep is
     * the gap between groups, set by computeDelayStep.
     */
    int offset = 0, lastValue, delayStep;
    List<CountedIntList> groups = new ArrayList<>();
    ArrayList<Integer> indices = new ArrayList<>();
    /**
     * openViews, openColors and openValues are parallel lists for the single tile that is open and
     * not yet paired, so each holds zero or one entry. matchedValues gets two copies of a symbol
     * per found pair, so its size equals the number of matched tiles.
     */
    private ArrayList<View> openViews;
    private ArrayList<String> openColors, openValues, matchedValues;
    private Typeface typeface;
    public String fontPath;

    public TileGridAdapter(Context context, int columns, int rows, ArrayList<GridCell> cells, String symbol_path) {
        this.context = context;
        this.columns = columns;
        this.rows = rows;
        this.cellCount = columns * rows;
        this.cells = cells;
        this.fontPath = symbol_path;
        // context must be an Activity, because computeTileSize reads display metrics through its
        // window manager.
        computeTileSize();
        // Order matters: buildGroups adds delayStep to offset, so computeDelayStep must run first
        // or every group gets delay 0.
        computeDelayStep();
        buildGroups();
        openViews = new ArrayList<>();
        openColors = new ArrayList<>();
        openValues = new ArrayList<>();
        matchedValues = new ArrayList<>();
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                GridCellFactory.getInstance().nextSymbol(symbol_path));
    }

    @SuppressWarnings("deprecation")
    private void computeTileSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Tiles are sized from width alone: 90% of the screen minus 1.2% per row, cast to int,
        // then integer-divided by rows. For a 1080-pixel width and 4 rows, 1080 - 108 - 51.84 =
        // 920.16, truncated to 920, gives 230 pixels.
        tileSize = (int) ((100 * screenWidth / 100) - (10 * screenWidth / 100) - (1.2f * screenWidth / 100 * rows)) / rows;
    }

    public int findValue(int position) {
        // Searches the groups in order for the first one holding position, and its getCount
        // becomes the tile's animation start offset. If no group holds the position, the previous
        // result is returned unchanged, which starts at 0.
        for(int i = 0; i < groups.size(); i++){
            if(groups.get(i).getValues().contains(position)){
                lastValue =  groups.get(i).getCount();
                break;
            }
        }
        return lastValue;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void animateTile(TextView text, int delay){
        // Only levels 1 to 3 choose an animation; level 0 leaves the id at 0 when it is passed to
        // loadAnimation.
        int animationId = 0;
        if(getGridLevel() == 1){
            animationId = R.anim.memory_improvement_tile_fade_in_and_expand_4x4;
        }else if(getGridLevel() == 2){
            animationId = R.anim.memory_improvement_tile_fade_in_and_expand_6x6;
        }else if(getGridLevel() == 3){
            animationId = R.anim.memory_improvement_tile_fade_in_and_expand_8x8;
        }
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        animation.setStartOffset(delay);
        text.startAnimation(animation);
    }

    public void setTileText(TextView text, String symbol){
        // Shows the symbol centered in the shared text color, with a pixel text size chosen by
        // grid level; level 0 keeps the TextView's default size.
        text.setText(symbol);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(context.getResources().getColor(R.color.memory_improvement_grid_cells_text_color));
        if(getGridLevel() == 1)
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.memory_improvement_level_1_grid_cells_text_size));
        else if(getGridLevel() == 2)
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.memory_improvement_level_2_grid_cells_text_size));
        else if(getGridLevel() == 3)
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.memory_improvement_level_3_grid_cells_text_size));
    }

    public void enableInput(){
        inputEnabled = true;
    }

    // Groups cell positions into diagonals, each with its own animation start offset.
    public void buildGroups() {
        // offset is not reset here, so a second call continues the delays from where the previous
        // one stopped.
        groups.clear();
        indices.clear();
        // indices first holds the top row 0..rows-1 and then the right column (rows-1)+rows*i
        // below it. These 2*rows-1 cells are the starts of the anti-diagonals, using a row stride
        // of rows.
        for(int i = 0; i < rows; i++){
                indices.add(i);
        }
        for(int i = 1; i < rows; i++){
            indices.add((rows-1) + (rows * i));
        }
        // The first ceil(half) of the starts walk down-left in steps of rows-1, gaining one cell
        // each time. The rest add k = 0, rows-1, 2*rows-2, … for indices.size()-i cells. For rows
        // 4, indices 0,1,2,3,7,11,15 give {0},{1,4},{2,5,8},{3,6,9,12},{7,10,13},{11,14},{15}.
        for(int i = 0; i < indices.size(); i++){
            int part1 = indices.size() / 2;
            int part2 =  indices.size() - part1;
            ArrayList<Integer> values = new ArrayList<>();
            if(i < part2){
                for(int j = 0; j <= i; j++){
                    values.add(indices.get(i) + j * (rows-1));
                }
            } else{
                int value = indices.size() - i;
                int k = 0;
                for(int l = value; l >= 1; l-- , k = rows + (k-1)) {
                    values.add(indices.get(i) + k);
                }
            }
            // Each group gets the current offset and the next gets delayStep more, so the
            // diagonals animate in one after another, starting from the top-left corner.
            groups.add(new CountedIntList(offset,values));
            offset += delayStep;
        }
    }

    public void computeDelayStep(){
        // The delay between diagonals, used as a millisecond start offset, shrinks as grids grow:
        // 100, 75 and 50 for levels 1 to 3. Level 0 leaves the field at its default of 0.
        if(getGridLevel() == 1){
           delayStep = 100;
        }else if(getGridLevel() == 2){
            delayStep = 75;
        }else if(getGridLevel() == 3){
            delayStep = 50;
        }
    }

    public int getGridLevel(){
       // Maps columns by rows to a level: 4x4 is 1, 4x5 is 2, 5x6 is 3, and any other size is 0.
       // Animation, text size, corner radius and delay step all depend on this value.
       int level = 0;
       if(columns == 4 && rows == 4)
           level = 1;
       else if(columns == 4 && rows == 5)
           level = 2;
       else if(columns == 5 && rows == 6)
           level = 3;
        return level;
    }

    @Override
    public int getCount() {
        return cellCount;
    }

    @Override
    public Object getItem(int i) {
        // No item object or id is exposed; getView reads cells directly by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh TextView is built on every call and the recycled view argument is ignored, so
        // each call restarts the entry animation with the position's diagonal delay.
        final TextView tile = new TextView(context);
        tile.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));
        animateTile(tile, findValue(position));
        // The tag holds the tile's whole state as status#colorId#symbol, where colorId is a color
        // resource id written as text. The touch handler splits on # and parses the id with
        // Integer.valueOf, so symbols must not contain #.
        tile.setTag("closed#" + cells.get(position).getColorId() + "#" + cells.get(position).getSymbol());

        GradientDrawable shape =  new GradientDrawable();
        tile.setTypeface(typeface);

        if(getGridLevel() == 1)
            shape.setCornerRadius(context.getResources().getDimension(R.dimen.memory_improvement_level_1_grid_cell_radius));
        else if(getGridLevel() == 2)
            shape.setCornerRadius(context.getResources().getDimension(R.dimen.memory_improvement_level_2_grid_cell_radius));
        else if(getGridLevel() == 3)
            shape.setCornerRadius(context.getResources().getDimension(R.dimen.memory_improvement_level_3_grid_cell_radius));

        tile.setBackground(shape);
        // A closed tile has a white-filtered background at alpha 50; opening it swaps the filter
        // to the tile's color at alpha 255.
        tile.getBackground().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        tile.getBackground().setAlpha(50);

        tile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Only finger-up events act, and only while input is enabled. Returning true
                // consumes every event, including the ignored ones.
                if (inputEnabled == true && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // With no tile waiting for a partner, a closed tile becomes the first of a
                    // pair, and tapping an open tile does nothing.
                    if (openViews.size() == 0) {
                        String[] split = String.valueOf(view.getTag()).split("#");
                        String status = split[0];
                        final String color = split[1];
                        final String symbol = split[2];
                        if(status.equals("closed")){
                            // findViewWithTag matches the view itself while its tag still reads
                            // closed, so this lookup must come before setTag switches it to open;
                            // otherwise it returns null.
                            final TextView text_view = (TextView)view.findViewWithTag("closed#" + color + "#" + symbol);
                            view.getBackground().setColorFilter(context.getResources().getColor(Integer.valueOf(color)), PorterDuff.Mode.SRC_ATOP);
                            view.getBackground().setAlpha(255);
                            setTileText(text_view,symbol);
                            view.setTag("open#" + color + "#" + symbol);
                            openViews.add(view);
                            openColors.add(color);
                            openValues.add(symbol);
                        }
                    } else {
                        String[] split = String.valueOf(view.getTag()).split("#");
                        String status = split[0];
                        final String color = split[1];
                        final String symbol = split[2];
                        // Pairs match on symbol alone, and color is not compared. Tapping the
                        // already open tile again has status open, so it falls through both
                        // branches.
                        if (status.equals("closed") && symbol.equals(openValues.get(0))) {
                            TextView text_view = (TextView)view.findViewWithTag("closed#" + color + "#" + symbol);
                            view.getBackground().setColorFilter(context.getResources().getColor(Integer.valueOf(color)), PorterDuff.Mode.SRC_ATOP);
                            view.getBackground().setAlpha(255);
                            setTileText(text_view, symbol);
                            view.setTag("open#" + color + "#" + symbol);
                            openViews.clear();
                            openColors.clear();
                            openValues.clear();
                            // Adding two entries per pair makes matchedValues count tiles, so
                            // reaching cells.size() means every tile is open.
                            matchedValues.add(symbol);
                            matchedValues.add(symbol);
                            if(matchedValues.size() == cells.size()) {
                                ((MemoryImprovement)context).stopTimer();
                                // startTime is taken before the 500 ms delay and passed to
                                // onCorrectTouch. This branch disables input and never re-enables
                                // it.
                                final long startTime = System.nanoTime();
                                disableInput();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        ((MemoryImprovement)context).onCorrectTouch(startTime);
                                    }
                                };
                                // The Handler binds to the touch thread's looper, so the callback
                                // runs on that thread after 500 ms.
                                Handler handler = new Handler();
                                int waiting_time = 500;
                                handler.postDelayed(runnable, waiting_time);
                            }
                        } else if (status.equals("closed") && (!symbol.equals(openValues.get(0)))) {
                            final TextView text_view = (TextView)view.findViewWithTag("closed#" + color + "#" + symbol);
                            view.getBackground().setColorFilter(context.getResources().getColor(Integer.valueOf(color)), PorterDuff.Mode.SRC_ATOP);
                            view.getBackground().setAlpha(255);
                            setTileText(text_view,symbol);
                            disableInput();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    // Each tag is reset to closed before its findViewWithTag
                                    // lookup, so the lookup finds the view itself and its text can
                                    // be cleared. The first tile is restored from the parallel
                                    // lists, then the lists are emptied and input is reopened.
                                    view.setTag("closed#" + color + "#" + symbol);
                                    view.getBackground().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                    view.getBackground().setAlpha(50);
                                    ((TextView) view.findViewWithTag("closed#" + color + "#" + symbol)).setText("");
                                    openViews.get(0).setTag("closed#" + openColors.get(0) + "#" + openValues.get(0));
                                    openViews.get(0).getBackground().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                    openViews.get(0).getBackground().setAlpha(50);
                                    ((TextView) openViews.get(0).findViewWithTag("closed#" + openColors.get(0) + "#" + openValues.get(0) ))
                                            .setText("");
                                    openViews.clear();
                                    openColors.clear();
                                    openValues.clear();
                                    enableInput();
                                }
                            };
                            Handler handler = new Handler();
                            int waiting_time = 500;
                            handler.postDelayed(runnable, waiting_time);
                        }
                    }
                }
                return true;
            }
        });
        return tile;
    }
}
