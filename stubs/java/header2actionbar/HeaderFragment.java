// Stand-in for Header2ActionBar's HeaderFragment (not served by any registry): a scroll view holding the
// header above the content, the content overlay on top, and the header's scroll reported to a listener while
// the header background scrolls normally, with parallax or stays.
package header2actionbar;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class HeaderFragment extends Fragment {

    public static final int HEADER_BACKGROUND_SCROLL_NORMAL = 0;
    public static final int HEADER_BACKGROUND_SCROLL_PARALLAX = 1;
    public static final int HEADER_BACKGROUND_SCROLL_STATIC = 2;

    public interface OnHeaderScrollChangedListener {

        /**
         * progress is the share of the header scrolled away (0..1), height the header's height and scroll the
         * scroll position.
         */
        void onHeaderScrollChanged(float progress, int height, int scroll);
    }

    private int headerBackgroundScrollMode = HEADER_BACKGROUND_SCROLL_NORMAL;
    private OnHeaderScrollChangedListener onHeaderScrollChangedListener;
    private FrameLayout headerContainer;
    private View headerView;

    public abstract View onCreateHeaderView(LayoutInflater inflater, ViewGroup container);

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    public abstract View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container);

    public void setHeaderBackgroundScrollMode(int scrollMode) {
        headerBackgroundScrollMode = scrollMode;
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener listener) {
        onHeaderScrollChangedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onScroll(t);
            }
        };
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        headerContainer = new FrameLayout(context);
        headerView = onCreateHeaderView(inflater, headerContainer);
        if (headerView != null) {
            headerContainer.addView(headerView);
        }
        column.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View contentView = onCreateContentView(inflater, column);
        if (contentView != null) {
            column.addView(contentView);
        }
        scrollView.addView(column, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View overlayView = onCreateContentOverlayView(inflater, root);
        if (overlayView != null) {
            root.addView(overlayView);
        }
        return root;
    }

    /**
     * Moves the header background by the scroll mode and reports the scroll.
     */
    private void onScroll(int scroll) {
        int height = headerContainer.getHeight();
        float progress = height > 0 ? Math.min(1f, Math.max(0f, (float) scroll / height)) : 0f;
        if (headerView != null) {
            int shown = Math.max(0, Math.min(scroll, height));
            if (headerBackgroundScrollMode == HEADER_BACKGROUND_SCROLL_PARALLAX) {
                headerView.setTranslationY(shown / 2f);
            } else if (headerBackgroundScrollMode == HEADER_BACKGROUND_SCROLL_STATIC) {
                headerView.setTranslationY(shown);
            } else {
                headerView.setTranslationY(0);
            }
        }
        if (onHeaderScrollChangedListener != null) {
            onHeaderScrollChangedListener.onHeaderScrollChanged(progress, height, scroll);
        }
    }
}
