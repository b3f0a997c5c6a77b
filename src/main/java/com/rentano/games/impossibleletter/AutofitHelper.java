package com.rentano.games.impossibleletter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.rentano.games.R;

import java.util.ArrayList;

/**
 * Shrinks a TextView's text so it fits the view's inner width in at most maxLines lines, keeping
 * the size between minTextSize and maxTextSize. While enabled, it fits again on every text or
 * layout change. All stored sizes are in pixels.
 */
public class AutofitHelper {

	/** @see #setOriginalTextSize(float)
	 */
	private float originalTextSize;
	private TextView textView;
	private boolean enabled;

	/**
	 * True while the text is being resized.
	 */
	private boolean sizing;

	/**
	 * Cached min and max text sizes (in pixels.)
	 */
	private float minTextSize, maxTextSize;
	/**
	 * Cached precision.
	 */
	private float precision;
	/**
	 * Cached maxLines value.
	 */
	private int maxLines;
	private TextPaint textPaint;
	private ArrayList<OnTextSizeChangeListener> listeners;
	private View.OnLayoutChangeListener layoutListener;
	private TextWatcher textWatcher;

	/**
	 * Adds autofitting functionality to the {@link TextView}.
	 *
	 * @param view The {@link TextView} to add auto-fitting behavior to.
	 * @return The {@link AutofitHelper} instance associated with the {@link TextView}.
	 */
	public static AutofitHelper create(TextView view) {
		return createFromAttributes(view, null, 0);
	}

	/**
	 * Adds autofitting functionality to the {@link TextView}.
	 *
	 * @param view     The {@link TextView} to add auto-fitting behavior to.
	 * @param attrs    The {@link AttributeSet} in the XML tag associated with this View.
	 * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond what is included in the theme).
	 *                 This may either be an attribute resource, whose value will be retrieved from the current theme,
	 *                 or an explicit style resource.
	 * @return The {@link AutofitHelper} instance associated with the {@link TextView}.
	 */
	public static AutofitHelper createFromAttributes(TextView view, AttributeSet attrs,
	                                                 int defStyle) {

		AutofitHelper helper = new AutofitHelper(view);
		boolean enabled = true;

		if (attrs != null) {
			Context context = view.getContext();

			// The int cast is needed because getDimensionPixelSize takes an int default, so the
			// fallback minimum is truncated.
			int minTextSize = (int) helper.getMinTextSize();
			float precision = helper.getPrecision();

			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);

			enabled = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);

			ta.recycle();

			// These setters already call autofit even though the helper is not enabled yet.
			// resizeText makes no change while the view has no width or maxLines is unset.
			helper
					.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize)
					.setPrecision(precision);
		}

		// The enabled field starts false, so true attaches both listeners and runs the first fit.
		// False changes nothing here and does not restore any size.
		helper.setEnabled(enabled);

		return helper;
	}

	private AutofitHelper(TextView view) {
		Context context = view.getContext();
		Resources r = context.getResources();
		float scaledDensity = r.getDisplayMetrics().scaledDensity;
		this.layoutListener = new LayoutChangeHandler();
		this.textWatcher = new TextChangeHandler();
		this.textView = view;
		this.textPaint = new TextPaint();
		// This must run before maxTextSize is set, because the default maximum is copied from the
		// view's size at creation.
		this.setOriginalTextSize(view.getTextSize());
		// This is -1 when the view is neither single-line nor on API 16+. No fitting happens until
		// setMaxLines gives a positive value.
		this.maxLines = AutofitHelper.getInitialMaxLines(view);
		// The default minimum is 8sp in pixels; for example, scaledDensity 3 gives 24px.
		this.minTextSize = scaledDensity * 8;
		this.maxTextSize = this.originalTextSize;
		this.precision = 0.5f;
	}

	/**
	 * Use a binary search algorithm to quickly compute the largest possible text size such that the provided text still fits within the view.
	 *
	 * @param text   The text to measure.
	 * @param paint  The {@link TextPaint} onto which sizes will be applied.
	 * @param width  The allowed width.
	 * @param maxLines The allowed line count.
	 * @param low    The lower bound to start search. This expects a pixel text size.
	 * @param high   The higher bound to end the search. This expects a pixel text size.
	 * @param precision The lowest precision of text size to stop search at. A lower number will create more iterations, but more accurate
	 *                    results.
	 * @param dm The {@link DisplayMetrics} of the System.
	 * @return The largest possible text size that still fits inside the view.
	 */
	private static float binarySearchTextSize(CharSequence text, TextPaint paint, float width,
	                                          int maxLines, float low, float high, float precision, DisplayMetrics dm) {
		// Each call halves [low, high]. When the range is narrower than precision, the result is
		// low, so the search settles on the smaller size. For example, high 48 and precision 0.5
		// stop after about 7 halvings (48, 24, 12, 6, 3, 1.5, 0.75, 0.375).
		float mid = (low + high) / 2.0f;
		int lineCount;
		StaticLayout layout;
		// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so mid is applied
		// directly as pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, dm));
		// Single-line text skips the layout and counts as exactly one line, so fitting is decided
		// only by measured width in the last branch.
		if (maxLines != 1) {
			layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		} else {
			layout = null;
			lineCount = 1;
		}

		if (lineCount > maxLines) {
		/* Too big. Check if the text is sized close enough to fit, else split up the difference and decrease.*/
			return ((high - low) < precision) ? low : binarySearchTextSize(text, paint, width, maxLines, low, mid, precision, dm);
		} else if (lineCount < maxLines) {
		/* Too small. Split up the difference and increase.*/
			return binarySearchTextSize(text, paint, width, maxLines, mid, high, precision, dm);
		} else {
			float maxLineWidth = 0.0f;
			if (maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				// The widest wrapped line decides whether the text still fits horizontally.
				for (int i = 0; i < lineCount; i++) if (layout.getLineWidth(i) > maxLineWidth) maxLineWidth = layout.getLineWidth(i);
			}

			// An exact width match returns mid. Otherwise the search moves toward smaller text if
			// it is too wide, or larger text if there is room.
			return ((high - low) < precision)
					? low
					: (maxLineWidth > width)
					? binarySearchTextSize(text, paint, width, maxLines, low, mid, precision, dm)
					: (maxLineWidth < width)
					? binarySearchTextSize(text, paint, width, maxLines, mid, high, precision, dm)
					: mid;
		}
	}

	/**
	 * Fit {@code text} within the {@link TextView}.
	 *
	 * @param textView    The {@link TextView} that needs resizing.
	 * @param paint       The paint used for font rendering
	 * @param minTextSize The minimum size to use.
	 * @param maxTextSize The maximum size to use.
	 * @param maxLines    The maximum lines the text can take.
	 * @param precision   How precise we want to be when finding the right text size.
	 */
	private static void resizeText(TextView textView, TextPaint paint,
	                               float minTextSize, float maxTextSize, int maxLines, float precision) {
		CharSequence text = textView.getText();

		// A value of -1 (unknown), 0, or Integer.MAX_VALUE (no line limit) leaves the current size
		// untouched.
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) return;

		// The usable width excludes padding. Before the first layout it is 0 or less and nothing
		// is resized; the layout listener fits again once bounds are set.
		final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		if (targetWidth > 0) {
			TransformationMethod method = textView.getTransformationMethod();
			// Measure the transformed text, because that is what is actually drawn.
			if (method != null) text = method.getTransformation(text, textView);
			Context context = textView.getContext();

			Resources r = (context == null) ? Resources.getSystem() : context.getResources();
			DisplayMetrics displayMetrics = r.getDisplayMetrics();

			// Copying the view's paint keeps typeface and style the same while measuring. The
			// view's own paint is never resized here.
			paint.set(textView.getPaint());
			paint.setTextSize(maxTextSize);

			// Search only when the text overflows at the maximum size. Otherwise the maximum is
			// applied, so text grows back once it fits.
			if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
					|| AutofitHelper.getLineCountForSize(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
				// The search's lower bound is 0, so the result can fall below the minimum; the
				// clamp below catches that.
				maxTextSize = binarySearchTextSize(text, paint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
			}

			// The minimum wins over fitting, so text can still overflow if even minTextSize is too
			// large.
			if (maxTextSize < minTextSize) maxTextSize = minTextSize;

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		}
	}

	/**
	 * Returns 1 if the {@link TextView} uses a single-line transformation. Otherwise, if {@link Build.VERSION#SDK_INT} is at least
	 * {@link Build.VERSION_CODES#JELLY_BEAN}, gets the {@link TextView}'s maxLines value.
	 *
	 * @param textView The {@link TextView} to get the maxLines value from.
	 * @return The <i>maxLines</i> value of the TextView, or -1 if not available.
	 */
	private static int getInitialMaxLines(TextView textView) {
		int maxLines = -1;
		TransformationMethod method = textView.getTransformationMethod();
		if (method != null && method instanceof SingleLineTransformationMethod) {
			maxLines = 1;
		} else if (Build.VERSION.SDK_INT >= 16) {
			maxLines = textView.getMaxLines();
		}

		return maxLines;
	}

	/**
	 * Get how many lines the {@code text} would occupy within a {@link TextView} given the {@code textSize} and {@code width}.
	 *
	 * @param text     The text to measure.
	 * @param paint    The {@link TextPaint} to use for the text.
	 * @param textSize The text size to use.
	 * @param width    The width to use.
	 * @param dm The {@link DisplayMetrics} of the System.
	 * @return The amount of lines the text will occupy.
	 */
	private static int getLineCountForSize(CharSequence text, TextPaint paint, float textSize, float width, DisplayMetrics dm) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, dm));
		StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}

	/**
	 * Set the minimum text size.
	 *
	 * @param minTextSize The minimum text size in pixels.
	 */
	private void setMinTextSize(float minTextSize) {
		if (minTextSize != this.minTextSize) {
			this.minTextSize = minTextSize;
			this.autofit();
		}
	}

	/**
	 * Resizes the text of the handled TextView via {@link #resizeText(TextView, TextPaint, float, float, int, float)} and notifies the
	 * listeners if the text size has changed.
	 */
	private void autofit() {
		float oldTextSize = this.textView.getTextSize();
		// While sizing is true, setOriginalTextSizeWithUnit ignores calls, so the fitted size is
		// never stored as the original.
		this.sizing = true;
		float newTextSize;
		AutofitHelper.resizeText(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
		this.sizing = false;
		newTextSize = this.textView.getTextSize();
		// Listeners hear only real changes, with both values in pixels.
		if (newTextSize != oldTextSize) this.notifyListeners(newTextSize, oldTextSize);
	}

	/**
	 * Attempt to notify all listeners that the text size changed.
	 *
	 * @param newTextSize The new text size in pixels.
	 * @param oldTextSize The old text size in pixels.
	 */
	private void notifyListeners(float newTextSize, float oldTextSize) {
		if (this.listeners != null) {
			for (OnTextSizeChangeListener listener : this.listeners) {
				listener.onTextSizeChange(newTextSize, oldTextSize);
			}
		}
	}

	/**
	 * Set the max text size. This is an upper boundary which should never be crossed, even if the {@link TextView}'s width is larger than the
	 * width from when the text size was calculated. The text size will only increase up to this amount if the view's width increases.
	 *
	 * @param maxTextSize The maximum text size in pixels.
	 */
	private void applyMaxTextSize(float maxTextSize) {
		if (maxTextSize != this.maxTextSize) {
			this.maxTextSize = maxTextSize;
			this.autofit();
		}
	}

	/**
	 * Set the original text size to be applied when auto-sizing is disabled. Auto-sizing is only disabled via {@link #setEnabled(boolean)}.
	 *
	 * @param originalTextSize The text size used when auto-sizing is disabled, in pixels.
	 */
	private void setOriginalTextSize(float originalTextSize) {
		if (this.originalTextSize != originalTextSize) {
			this.originalTextSize = originalTextSize;
		}
	}

	/**
	 * Get the precision value used when autofitting text.
	 *
	 * @return The precision value.
	 */
	public float getPrecision() {
		return this.precision;
	}

	/**
	 * Set the precision value to use when autofitting text.
	 *
	 * @param precision The amount of precision to use. A lower value will have a higher impact on performance.
	 * @return The {@link AutofitHelper} instance associated with the widget.
	 */
	public AutofitHelper setPrecision(float precision) {
		if (this.precision != precision) {
			this.precision = precision;
			this.autofit();
		}

		return this;
	}

	/**
	 * Set the max lines value directly.
	 *
	 * @param maxLines The maxLines value to set.
	 * @return The {@link AutofitHelper} instance associated with a widget.
	 */
	public AutofitHelper setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			this.autofit();
		}

		return this;
	}

	/**
	 * Set the minimum text size to the given value. This can be in any unit but will always be converted to pixels to be used internally by
	 * AutofitHelper.
	 *
	 * @param unit The desired dimension unit.
	 * @param size The desired size in the given units.
	 * @return The {@link AutofitHelper} instance associated with the widget.
	 */
	public AutofitHelper setMinTextSizeWithUnit(int unit, float size) {
		Context c = this.textView.getContext();
		Resources r = (c == null) ? Resources.getSystem() : c.getResources();

		this.setMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

		return this;
	}

	/**
	 * Subscribe to text size reports.
	 *
	 * @param listener The {@link OnTextSizeChangeListener} which will receive text size reports.
	 * @return The {@link AutofitHelper} instance associated with the widget.
	 */
	public AutofitHelper addSizeListener(OnTextSizeChangeListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<>();
		}
		// Duplicates are not filtered; a listener added twice is notified twice.
		this.listeners.add(listener);

		return this;
	}

	/**
	 * Set whether AutofitHelper is enabled or not. If enabled, it will add listeners and autofit the associated widget.
	 *
	 * @param enabled Whether AutofitHelper should be enabled or not.
	 * @return The {@link AutofitHelper} instance associated with the widget.
	 */
	public AutofitHelper setEnabled(boolean enabled) {
		// Acting only on a change keeps the watcher and layout listener from being attached more
		// than once.
		if (this.enabled != enabled) {
			this.enabled = enabled;

			if (enabled) {
				this.textView.addTextChangedListener(this.textWatcher);
				this.textView.addOnLayoutChangeListener(this.layoutListener);
				this.autofit();
			} else {
				this.textView.removeTextChangedListener(this.textWatcher);
				this.textView.removeOnLayoutChangeListener(this.layoutListener);
				// Disabling restores originalTextSize, not the last fitted size.
				this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
			}
		}

		return this;
	}

	/**
	 * Return the minimum text size to be used.
	 *
	 * @return The minimum text size.
	 */
	public float getMinTextSize() {
		return this.minTextSize;
	}

	/**
	 * Set the max text size to the given value. This can be in any unit but will always be converted to pixels to be used internally by
	 * AutofitHelper. This method will assume a default unit of scaled pixels (sp).
	 *
	 * @param size The desired size in sp (scaled pixels).
	 * @return The {@link AutofitHelper} instance associated with the widget.
	 */
	public AutofitHelper setMaxTextSize(float size) {
		// The unit here is sp, while the constructor's default maximum is the view's pixel size.
		return this.setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Return the max text size to be used.
	 *
	 * @return The max text size.
	 */
	public float getMaxTextSize() {
		return this.maxTextSize;
	}

	/**
	 * Set the max text size to the given value. This can be in any unit but will always be converted to pixels to be used internally by
	 * AutofitHelper.
	 *
	 * @param unit The desired dimension unit.
	 * @param size The desired size in the given units.
	 * @return The {@link AutofitHelper} instance associated with the widget.
	 */
	public AutofitHelper setMaxTextSizeWithUnit(int unit, float size) {
		Context c = this.textView.getContext();
		Resources r = (c == null) ? Resources.getSystem() : c.getResources();

		this.applyMaxTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

		return this;
	}

	/**
	 * If auto-sizing is enabled, use this method to set the text size when auto-sizing is disabled. This value will be used when calling setEnabled(false);
	 *
	 * @param unit The desired dimension unit.
	 * @param size The desired size in the given units.
	 */
	public void setOriginalTextSizeWithUnit(int unit, float size) {
	/*
	We need to prevent this method from being called when we're in the middle of sizing the text,
	or else it'll set the originalTextSize to the size that we're sizing to, rather than the original size.
	*/
		if (!this.sizing) {
			Context c = this.textView.getContext();
			Resources r = (c == null) ? Resources.getSystem() : c.getResources();

			// This only stores the value; it takes effect on the next setEnabled(false).
			this.setOriginalTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
		}
	}

	public interface OnTextSizeChangeListener {

		/**
		 * Reports when the text size has changed.
		 *
		 * @param textSize    The new text size, in pixels.
		 * @param oldTextSize The old text size, in pixels
		 */
		void onTextSizeChange(float textSize, float oldTextSize);
	}

	/**
	 * Re-sizes the textView when the text content is updated.
	 */
	private class TextChangeHandler implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit triggers a full fit, including the search when the text overflows.
			AutofitHelper.this.autofit();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Re-sizes the textView when the layout changes.
	 */
	private class LayoutChangeHandler implements View.OnLayoutChangeListener {

		@Override
		public void onLayoutChange(View v,
		                           int left,
		                           int top,
		                           int right,
		                           int bottom,
		                           int oldLeft,
		                           int oldTop,
		                           int oldRight,
		                           int oldBottom) {
			// This also fires on the first layout, which is when the width first becomes known.
			AutofitHelper.this.autofit();
		}
	}
}
