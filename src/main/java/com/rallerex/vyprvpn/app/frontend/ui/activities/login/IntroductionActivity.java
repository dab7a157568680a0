/*
 * Shows the intro carousel, a portrait-only ViewPager whose pages fade and shrink as they slide. A
 * dotted indicator is kept in step from both the page-selected and the scroll-idle callbacks. The
 * log-in and sign-up buttons both clear and save session data before leaving. A "Viewed Carousel"
 * analytics event is sent once, the first time the user moves off page 0. The sign-up button is
 * hidden once the "account_created" database flag is set, and analytics are flushed on destroy
 * when the launch intent used exactly NEW_TASK with CLEAR_TASK.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;
import com.rallerex.vyprvpn.app.common.util.DeviceTypes;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseUtils;
import com.rallerex.vyprvpn.app.frontend.ui.custom.ViewPagerDottedIndicator;
import com.rallerex.vyprvpn.app.frontend.ui.intro.IntroductionActivityViewPagerAdapter;
import com.rallerex.vyprvpn.app.frontend.ui.intro.IntroViewPager;

import debug.log.DebugLog;

public class IntroductionActivity extends FragmentActivity {

    /**
     * Per instance, so a recreated activity can send "Viewed Carousel" again.
     */
    private boolean hasViewedCarousel = false;
    private AppSettings settings;
    private ViewPagerDottedIndicator dotIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // force portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IntroductionActivityViewPagerAdapter adapter = new IntroductionActivityViewPagerAdapter(fragmentManager);
        settings = VpnApplication.getInstance().appSettings;
        IntroViewPager viewPager = (IntroViewPager) findViewById(R.id.introductionactivity_view_pager);
        // Passing true draws pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true, new FadeScalePageTransformer());
        dotIndicator = (ViewPagerDottedIndicator) findViewById(R.id.indicator);
        // The indicator is told about four dots independently of the adapter, so both must stay in
        // step if the number of pages changes.
        dotIndicator.setPageCount(4);
        // buttons
        TextView login_button = (TextView) findViewById(R.id.introductionactivity_log_in_button);
        // Opens the login screen with LoginActivityBooleanFlag set to true, after clearing and
        // saving session data so no earlier session carries over.
        login_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VpnApplication.getInstance().appSettings.clearSessionData();
                Intent loginPageIntent = new Intent(IntroductionActivity.this, CreateAccountOrLoginActivity.class);
                loginPageIntent.putExtra("LoginActivityBooleanFlag", true);
                settings.clearSessionData();
                settings.saveChanges();
                startActivity(loginPageIntent);
            }
        });

        TextView signUpButton = (TextView) findViewById(R.id.introductionactivity_sign_up_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("Started Sign Up").build();
                VpnApplication.getInstance().analytics.track(analyticsEvent, true);
                settings.clearSessionData();
                settings.saveChanges();
                // When getDeviceType returns 3, sign-up opens in the app with
                // LoginActivityBooleanFlag set to false. Any other value hands the
                // url_sign_up_third_party string to DeviceUtils.openUrl instead.
                if (DeviceTypes.getDeviceType() == 3) {
                    Intent signupPageIntent = new Intent(IntroductionActivity.this, CreateAccountOrLoginActivity.class);
                    signupPageIntent.putExtra("LoginActivityBooleanFlag", false);
                    startActivity(signupPageIntent);
                } else {
                    DeviceUtils.openUrl(getString(R.string.url_sign_up_third_party), IntroductionActivity.this);
                }
            }
        });

        // hide the sign up button once an account has been created
        boolean isAccountCreated = DatabaseUtils.getFlag(this, "account_created");
        // Read once in onCreate, so the flag being set later takes effect only when this activity
        // is created again.
        signUpButton.setVisibility(isAccountCreated ? View.GONE : View.VISIBLE);

        // set up the ViewPager with the adapter and "swipe analytics"
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        // Keeps up to four pages on either side of the current one alive, so a four-page carousel
        // keeps all its fragments while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected page for the scroll-state callback; it starts at 0, so
            // an idle state before any selection points the indicator at the first page.
            private int currentPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setCurrentPage(position);
                DebugLog.log("page scrolled");
                // Returning to page 0 does not count, and the flag limits the event to one send
                // per activity instance.
                if (currentPage != 0) {
                    if (!hasViewedCarousel) {
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("Viewed Carousel").build();
                        VpnApplication.getInstance().analytics.track(analyticsEvent, true);
                        hasViewedCarousel = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // keep the indicator in sync with the selected page
                    setCurrentPage(currentPage);
                }
            }
        });

    }

    /**
     * The flags must equal that exact combination; an intent carrying any extra flag does not
     * trigger the flush.
     */
    @Override
    protected void onDestroy() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
                VpnApplication.getInstance().analytics.flush();
            }
        }
        super.onDestroy();
    }

    public final void setCurrentPage(int page) {
        dotIndicator.setCurrentItem(page);
    }

    /**
     * ViewPager passes position 0 for the centred page and -1 or +1 for a page one full width
     * away, so both effects grow with the distance from centre.
     */
    public static final class FadeScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            ImageView imageView = (ImageView) view.findViewById(R.id.introduction_slide_image);
            View textBlock = view.findViewById(R.id.introduction_text_block);
            // For example, at position 0.5 the scale is 0.85 and the alpha 0.5, and at position 1
            // the scale is 0.7 and the page is fully transparent.
            float scale = 1 - 0.3f * Math.abs(position);
            float alpha = 1 - Math.abs(position);

            // Pages without the image or text block are skipped, so slides with another layout are
            // left untransformed.
            if (imageView != null) {
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                imageView.setAlpha(alpha);
            }

            if (textBlock != null) {
                textBlock.setScaleX(scale);
                textBlock.setScaleY(scale);
                textBlock.setAlpha(alpha);
            }
        }
    }
}
