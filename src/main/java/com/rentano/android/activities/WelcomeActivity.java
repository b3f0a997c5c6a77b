/*
 * Runs a four-slide onboarding pager and then opens ActivityLogin_Signup. OnboardingPagerAdapter
 * inflates each layout in slideLayouts, stores the view in slideViews by position, and plays the
 * entry animations for page 0 once. On each page selection, pageChangeListener redraws the dot
 * indicator, sends a screen-view event, switches the button text and skip visibility, shows the
 * selected slide's content while hiding its neighbours, and replays the image, title and message
 * animations. The start area advances one page per tap and leaves the flow after the last slide;
 * the skip area leaves at once. Back goes to StartProductTool.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.HashMap;

public class WelcomeActivity extends Activity {

    LinearLayout dotsLayout;
    private TextView nextButton;
    /**
     * One indicator TextView per slide, rebuilt from scratch by every updateDots call.
     */
    private TextView[] dots;
    ViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;
    int[] slideLayouts;
    RelativeLayout startLayout;
    LinearLayout skipLayout;
    /**
     * Sized to four to match slideLayouts. Each slot is filled by instantiateItem for that
     * position and is not cleared in destroyItem, so it can hold a view already removed from the
     * pager. A slot stays null until its page is first built.
     */
    View slideViews[] = new View[4];
    HashMap<View, Integer> viewIds = new HashMap<View, Integer>();
    /**
     * Makes the page-0 entry animation in instantiateItem run only the first time that page is
     * built, not when the pager rebuilds it after it scrolled out of range.
     */
    boolean firstSlideShown = false;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            trackScreenView(position);
            // With four slides: position 0 shows "Next" with skip visible, position 3 (length - 1)
            // shows "Done" with skip gone, and positions 1 and 2 show "Next" with skip visible.
            if (position == 0) {
                //first screen
                makeStatusBarTransparent();
                nextButton.setText("Next");
                nextButton.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.VISIBLE);
            } else if (position == slideLayouts.length - 1) {
                //last screen
                nextButton.setText("Done");
                dotsLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.GONE);
                setStatusBarTransparent();
            } else {
                nextButton.setText("Next");
                nextButton.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);
                setStatusBarTransparent();
                skipLayout.setVisibility(View.VISIBLE);
            }

            // Only the selected slide shows its content, and its neighbours are hidden again. On
            // the last page, position 3, the position - 1 slide is hidden first; then
            // slideViews[4] is past the array and throws, which the catch absorbs. A neighbour not
            // yet instantiated is null and ends up in the same catch.
            slideViews[position].findViewById(R.id.layout_welcome_slide).setVisibility(View.VISIBLE);
            try {
                if (position == 0) {
                    slideViews[position + 1].findViewById(R.id.layout_welcome_slide).setVisibility(View.GONE);
                } else {
                    slideViews[position - 1].findViewById(R.id.layout_welcome_slide).setVisibility(View.GONE);
                    slideViews[position + 1].findViewById(R.id.layout_welcome_slide).setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //Animation logic here for view visible slide
            fadeInImage((ImageView) slideViews[position].findViewById(R.id.product_image));
            animateTitleIn((TextView) slideViews[position].findViewById(R.id.tv_onboarding_title));
            animateMessageIn((TextView) slideViews[position].findViewById(R.id.tv_slide_message));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    private void animateTitleIn(TextView titleTextView) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.text_bottom_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Drops any animation left over from an earlier selection before attaching the new one.
        // setAnimation does not call start, so the animation begins on the view's next draw.
        titleTextView.clearAnimation();
        titleTextView.setAnimation(animation);
    }

    private void animateMessageIn(TextView headerTextView) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.text_bottom_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headerTextView.clearAnimation();
        headerTextView.setAnimation(animation);
    }

    /**
     * Returns the pager's current index plus offset with no bounds check; the caller compares the
     * result with slideLayouts.length. For example, on page 3 an offset of 1 gives 4, equal to the
     * length, which triggers the exit.
     */
    private int getOffsetPosition(int offset) {
        int position = viewPager.getCurrentItem() + offset;
        return position;
    }

    /**
     * Sends one event name, "VIEW_SCREEN_" plus the zero-based position (for example
     * "VIEW_SCREEN_2" for the third slide), to four analytics SDKs in turn. An exception from any
     * call is printed and skips the calls after it.
     */
    public void trackScreenView(int position) {
        try {
            CleverTapAPI.getInstance(this).event.push("VIEW_SCREEN_" + position);
            FirebaseAnalytics.getInstance(this).logEvent("VIEW_SCREEN_" + position, null);
            AppEventsLogger.newLogger(this).logEvent("VIEW_SCREEN_" + position);
            AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent("VIEW_SCREEN_" + position, ApiUrls.hostEventsUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both status-bar helpers behave the same. On API 21 and above they let the window draw the
     * system bar backgrounds and set the status bar fully transparent; below that they do nothing.
     */
    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void click(View view) {
        Log.e("Click", "**************************click");
    }

    /**
     * startAnimation begins immediately, and the listener makes the image visible when the fade
     * starts, so it appears together with its animation.
     */
    public void fadeInImage(final ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imageView.startAnimation(animation);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before resources are read, so the slide layouts
        // and strings use the wrapped context's configuration.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        nextButton = (TextView) findViewById(R.id.btn_next);
        skipLayout = (LinearLayout) findViewById(R.id.skipButton);
        startLayout = (RelativeLayout) findViewById(R.id.layout_start);
        //lay the content out behind the status bar
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            // Together with the transparent status bar, LAYOUT_FULLSCREEN lets slide content
            // extend under the status bar, and LAYOUT_STABLE keeps the layout insets steady when
            // system bars change visibility.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Slide order. The length must stay at four to match the fixed size of slideViews, or
        // instantiateItem would index past that array.
        slideLayouts = new int[]{
                R.layout.welcome_slide_two,
                R.layout.welcome_slide_three,
                R.layout.welcome_slide_four,
                R.layout.welcome_slide_five};

        //make status bar transparent
        makeStatusBarTransparent();

        // updateDots reads slideLayouts, so it runs only after the array is filled. The page
        // listener is attached after the adapter and does not fire for the initial page, so page
        // 0's dots, button text and screen view are set up here by hand.
        updateDots(0);
        pagerAdapter = new OnboardingPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        dotsLayout.setVisibility(View.VISIBLE);
        nextButton.setText("Next");
        trackScreenView(0);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on page 1 current becomes 2, which is below the length 4, so the pager
                // moves to page 2. On page 3 it becomes 4 and the flow exits.
                int current = getOffsetPosition(1);
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    // Disabled before launching so further taps on the start area do nothing;
                    // onResume enables it again if this screen is shown again.
                    startLayout.setClickable(false);
                    Intent intent = new Intent(WelcomeActivity.this, ActivityLogin_Signup.class);
                    intent.putExtra("from", "");
                    intent.putExtra("CLOSE_PRODUCT", "1");
                    // If ActivityLogin_Signup already exists in the task, the activities above it
                    // are cleared and that instance is brought forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });

        //setting up skip click button
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip disables the start area, not the skip area itself, and opens the same
                // screen with the same extras as finishing the last slide.
                startLayout.setClickable(false);
                Intent intent = new Intent(WelcomeActivity.this, ActivityLogin_Signup.class);
                intent.putExtra("from", "");
                intent.putExtra("CLOSE_PRODUCT", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only the two CleverTap checked exceptions are caught. If one is thrown, the
                // calls after it are skipped, but finish still runs.
                try {
                    AppEventsLogger.newLogger(WelcomeActivity.this).logEvent("SKIP_ONBOARDING");
                    FirebaseAnalytics.getInstance(WelcomeActivity.this).logEvent("SKIP_ONBOARDING", null);
                    CleverTapAPI.getInstance(WelcomeActivity.this).event.push("SKIP_ONBOARDING");
                    AnalyticsTracker.getInstance(WelcomeActivity.this, ApiUrls.organicLabel).trackEvent("SKIP_ONBOARDING", ApiUrls.hostEventsUrl);
                } catch (CleverTapMetaDataNotFoundException e) {
                    e.printStackTrace();
                } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
                    cleverTapPermissionsNotSatisfied.printStackTrace();
                }

                finish();
            }
        });
        RentanoUtils.setMiuiDarkStatusBar(this, true);
    }

    /**
     * Rebuilds the whole indicator on each call. It removes all dots, adds one per slide in the
     * inactive colour, then colours the dot at current with the active colour. The length check
     * keeps an empty slideLayouts from indexing dots[0]; current must be below the slide count.
     */
    private void updateDots(int current) {
        dots = new TextView[slideLayouts.length];
        int activeColor = getResources().getColor(R.color.active);
        int inactiveColor = getResources().getColor(R.color.inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColor);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[current].setTextColor(activeColor);
        }
    }

    public class OnboardingPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * Builds a page on demand. It inflates slideLayouts[position] without attaching it,
         * records it in slideViews, tags it with its layout_welcome_slide container, and adds it
         * to the pager itself. It returns the view as the key that isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(slideLayouts[position], container, false);
            ImageView imageView = view.findViewById(R.id.product_image);
            TextView titleText = view.findViewById(R.id.tv_onboarding_title);
            TextView messageText = view.findViewById(R.id.tv_slide_message);
            LinearLayout showOnboardingLayout = view.findViewById(R.id.layout_welcome_slide);
            slideViews[position] = view;
            view.setTag(showOnboardingLayout);
            viewIds.put(view, view.getId());
            // Page 0 gets its content and animations here because onPageSelected is never called
            // for the initial page. The flag limits this to the first build.
            if (!firstSlideShown && (position == 0)) {
                firstSlideShown = true;
                Log.e("Position", "****************" + position);
                showOnboardingLayout.setVisibility(View.VISIBLE);
                fadeInImage(imageView);
                animateTitleIn(titleText);
                animateMessageIn(messageText);
            }
            container.addView(view);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.e("destroyItem", "***********" + position);
            View view = (View) object;
            // The pager keeps only pages near the selected one. A distant slide is removed here
            // and rebuilt by instantiateItem when it comes back into range.
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // The page count follows slideLayouts, which is why the listener treats length - 1 as
            // the last page.
            return slideLayouts.length;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. StartProductTool is then started
        // with the right-side transition, so back leads there rather than to the previous screen.
        super.onBackPressed();
        try {
            startActivity(new Intent(getApplicationContext(), StartProductTool.class));
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the start area that both exit paths disable. On the first resume it is
        // already clickable, so this changes nothing then.
        startLayout.setClickable(true);
    }
}
