// Stand-in for the app's fork of Header2ActionBar's FadingActionBarHelper (not served by any registry): the
// action bar background fades in as the header scrolls away, and the bar's title (the tournament's display
// name) and underline fade in with it.
package header2actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class FadingActionBarHelper {

    private final ActionBar actionBar;
    private final Drawable background;
    private final TextView title;
    private final TextView underline;

    /**
     * Starts with the bar transparent over the header.
     */
    public FadingActionBarHelper(ActionBar actionBar, Drawable background, ImageView shareIcon, ImageView backIcon,
                                 TextView title, TextView underline, JSONObject tournament, Activity activity) {
        this.actionBar = actionBar;
        this.background = background;
        this.title = title;
        this.underline = underline;
        if (title != null && tournament != null) {
            title.setText(tournament.optString("tour_display_name"));
        }
        setHeaderAlpha(0);
    }

    /**
     * alpha runs from 0 (transparent bar) to 255 (opaque bar).
     */
    public void setHeaderAlpha(int alpha) {
        background.setAlpha(alpha);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
        float fraction = alpha / 255f;
        if (title != null) {
            title.setAlpha(fraction);
        }
        if (underline != null) {
            underline.setAlpha(fraction);
        }
    }
}
