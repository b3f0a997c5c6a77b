package com.rentano.android.coustomcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Only AttributeSet constructors exist, so it cannot be built from a Context alone.
 */
public class EditText_NoEmoji extends EditText {


    /**
     * Rejects the whole inserted chunk, not just the offending characters, when any char is a
     * surrogate or OTHER_SYMBOL. Surrogates cover every character outside the basic plane, so more
     * than emoji is blocked.
     */
    private class EmojiFilter implements InputFilter {

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type==Character.OTHER_SYMBOL){
                    return "";
                }
            }
            // null tells the framework to keep the input unchanged.
            return null;
        }
    }


    private EmojiFilter emojiFilter = new EmojiFilter();

    public EditText_NoEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditText_NoEmoji(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "FaktPro-Normal.otf");
        setTypeface(customFont);
        // Keep filters set during construction (e.g. maxLength); drop the empty slot appended
        // before the emojiFilter field was initialised.
        InputFilter[] current = getFilters();
        int count = current.length;
        if (count > 0 && current[count - 1] == null) {
            count--;
        }
        InputFilter[] filters = Arrays.copyOf(current, count + 1);
        filters[count] = emojiFilter;
        setFilters(filters);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        boolean hasFilter = false;

        // An empty array passes through untouched, which clears every filter, including this one.
        if (filters.length != 0) {
            // Check the existing filters for our EmojiFilter.
            for (InputFilter inputFilter : filters) {
                // Identity comparison: only the emojiFilter field instance counts as already
                // present.
                if (inputFilter == emojiFilter) {
                    hasFilter = true;
                    break;
                }
            }

            // If we didn't find EmojiFilter, we need to add it to the existing filters
            if (hasFilter == false) {

                // Existing inputfilters
                InputFilter[] inputFilters = filters;

                // New array to hold inputfilters and emofilter
                InputFilter[] newInputFilters;

                // Allocate enough room for the additional filter.
                newInputFilters = Arrays.copyOf(inputFilters, inputFilters.length + 1);

                // Append the EmojiFilter to the end.
                newInputFilters[newInputFilters.length - 1] = emojiFilter;

                // Replace the filters.
                filters = newInputFilters;
            }
        }

        // When appended, the emoji filter runs after the caller's filters. The caller's array
        // itself is left unchanged.
        super.setFilters(filters);
    }
}
