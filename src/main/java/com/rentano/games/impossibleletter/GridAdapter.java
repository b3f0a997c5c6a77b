/*
 * Fills a GridView of columns times rows cells with normalText, except that the cell at oddIndex
 * shows oddText. getView inflates or reuses a cell view and marks it with a view tag that the
 * click handler reads. Tapping the odd cell bolds its text, plays a click, clears the container's
 * animation and background, stops and resumes the round timer, and reports the tap time to the
 * hosting activity. Tapping any other cell shakes it.
 */
package com.rentano.games.impossibleletter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rentano.games.R;
import com.rentano.games.comman.SoundManager;

public class GridAdapter extends BaseAdapter {

	private Context context;
	private Typeface typeface;
	private int columns,rows;
	private int itemCount;
	private int oddIndex;
	private String oddText;
	private String normalText;
	private float screenWidth;
	private boolean showHighlight=true;
	ImpossibleLetter game;
	GridView gridView;
	LinearLayout container;
	private float minTextSize;
	private float maxTextSize;

	public GridAdapter(Context context, Typeface typeface, int columns,
					   int rows, int oddIndex, String normalText, String oddText, GridView gridView,LinearLayout container,
					   ImpossibleLetter game) {
		this.game=game;
		this.context = context;
		this.gridView = gridView;
		this.container = container;
		this.typeface = typeface;
		this.columns = columns;
		this.rows = rows;
		// One item per cell, so a 4 by 5 grid gives 20.
		this.itemCount = columns * rows;
		this.oddIndex = oddIndex;
		this.normalText = normalText;
		this.oddText = oddText;
		// The context must be an Activity here, or this cast fails. The width feeds the highlight
		// stroke size.
		screenWidth=(((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
		minTextSize=context.getResources().getDimension(R.dimen.mintextsize);
		maxTextSize=context.getResources().getDimension(R.dimen.maxtextSize);
	}

	private GradientDrawable createStrokeDrawable() {
		GradientDrawable gd = new GradientDrawable();
		// The stroke is 0.5% of the screen width. For example, 1080 px gives 5.4, which is cut to
		// a 5 px border.
		float size=(screenWidth)*0.5F/100;
		gd.setStroke((int)size, 0xFFFF0000); // red border with full opacity
		gd.setShape(GradientDrawable.RECTANGLE);
		return gd;
	}

	private StateListDrawable createPressedStateDrawable() {
		StateListDrawable sld = new StateListDrawable();
		int state_pressed=android.R.attr.state_pressed;
		// Only the pressed state has a drawable, so the odd cell shows the red border only while
		// it is pressed.
		sld.addState(new int[] {state_pressed}, createStrokeDrawable());
		return sld;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View gridCell;
		// A recycled view keeps its old text, tag and styling, so every branch below must reset
		// what it relies on.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.gallery_grid_item, null);

		gridCell = convertView;

		// Grid cell layout
		final FrameLayout cellLayout = (FrameLayout)gridCell
				.findViewById(R.id.grid_cell_layout);

		// Title

		AutofitTextView titleView =(AutofitTextView) gridCell
				.findViewById(R.id.grid_text_view_title);

		titleView.setText(normalText);
		titleView.setTextColor(Color.BLACK);

		// Show the odd text in the cell at the odd position
		if (oddIndex == position) {
			cellLayout.setBackground(createPressedStateDrawable());
			titleView.setTag("1");
			titleView.setText(oddText);
			gridCell.setTag("odd");
		} else {
			// A reused view that last held the odd text gets a white background, no tag on the
			// text, and non-bold text before it becomes a normal cell.
			if ("odd".equals(gridCell.getTag())) {
				cellLayout.setBackgroundColor(Color.WHITE);
				titleView.setTag(null);
				if (titleView.getTypeface() != null && titleView.getTypeface().isBold())
					titleView.setTypeface(null, Typeface.NORMAL);
			}
			// Normal cells get "same" plus the position. The click handler compares only against
			// "odd".
			gridCell.setTag("same"+position);
		}
		final View cellView=convertView;
		gridCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag is read at click time, so a recycled view answers according to its
				// latest binding in getView.
				if (cellView.getTag().equals("odd")) {
					titleView.setTypeface(null,Typeface.BOLD);
					SoundManager.getInstance(context).playClick();

					// The time is taken before the timer calls and then passed to recordCorrect,
					// which needs the context to be an ImpossibleLetter.
					long time=System.nanoTime();
					container.clearAnimation();
					container.setBackgroundResource(0);
					game.stopRoundTimer();
					game.resumeRoundTimer();
					((ImpossibleLetter)context).recordCorrect(time);

				} else {
					// A wrong tap only shakes the cell. No sound is played, the timer is not
					// touched, and nothing is recorded.
					cellView.clearAnimation();
					Animation shake = AnimationUtils.loadAnimation(context,R.anim.shake_impossible_letter);
					cellView.setAnimation(shake);
				}

			}
		});

		return gridCell;

	}

}
