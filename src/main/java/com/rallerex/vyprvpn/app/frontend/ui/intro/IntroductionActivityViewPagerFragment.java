/*
 * Builds one introduction slide. create stores the page number in the fragment's arguments,
 * onCreate reads it back, and onCreateView uses it to pick an image, title and message from three
 * parallel seven-entry arrays. The image is scaled to the full display width before it is shown,
 * keeping its height-to-width ratio. Because the number lives in the arguments and not only in a
 * field, the framework can recreate the fragment on the same page after destroying it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.intro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.log.Logger;

/**
 * The fragment that displays the relevant information in each viewpager slide.
 */
public class IntroductionActivityViewPagerFragment extends Fragment {
    /**
     * Bundle key under which create stores the page index and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";

    // The first and last entries repeat slide 5 and slide 1 so the pager can wrap around
    private static final int[] IMAGE_IDS = {
            R.drawable.onboarding_banner5,
            R.drawable.onboarding_banner1,
            R.drawable.onboarding_banner2,
            R.drawable.onboarding_banner3,
            R.drawable.onboarding_banner4,
            R.drawable.onboarding_banner5,
            R.drawable.onboarding_banner1
    };
    /**
     * Indexed the same way as IMAGE_IDS and MESSAGE_IDS, so all three arrays must keep the same
     * length and order.
     */
    private static final int[] TITLE_IDS = {
            R.string.introduction_activity_slide_5_title,
            R.string.introduction_activity_slide_1_title,
            R.string.introduction_activity_slide_2_title,
            R.string.introduction_activity_slide_3_title,
            R.string.introduction_activity_slide_4_title,
            R.string.introduction_activity_slide_5_title,
            R.string.introduction_activity_slide_1_title
    };
    private static final int[] MESSAGE_IDS = {
            R.string.introduction_activity_slide_5_message,
            R.string.introduction_activity_slide_1_message,
            R.string.introduction_activity_slide_2_message,
            R.string.introduction_activity_slide_3_message,
            R.string.introduction_activity_slide_4_message,
            R.string.introduction_activity_slide_5_message,
            R.string.introduction_activity_slide_1_message
    };

    /**
     * Zero-based page index from the arguments; values from 0 to 6 are valid, and any other value
     * throws ArrayIndexOutOfBoundsException in onCreateView.
     */
    private int mPageNumber;

    /**
     * Factory called by the adapter; the index travels in the arguments bundle so it survives
     * fragment recreation.
     */
    public static IntroductionActivityViewPagerFragment create(int pageNumber) {
        IntroductionActivityViewPagerFragment fragment = new IntroductionActivityViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to reinstantiate the fragment itself.
     */
    public IntroductionActivityViewPagerFragment() {
        super();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which indexes the arrays with this value; a bundle without
        // the key yields page 0.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        Logger.v("Introduction ViewPager", "Fragment onCreateView: " + mPageNumber);
        // Every page inflates the same layout; only the content set below differs.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_introduction_slide_1, container, false);
        adjustImageView(IMAGE_IDS[mPageNumber], rootView);

        TextView introductionFragmentTitle = (TextView) rootView.findViewById(R.id.introduction_fragment_body_title);
        introductionFragmentTitle.setText(TITLE_IDS[mPageNumber]);
        TextView introductionFragmentMessage = (TextView) rootView.findViewById(R.id.introduction_fragment_body_message);
        introductionFragmentMessage.setText(MESSAGE_IDS[mPageNumber]);
        // Page 4, which shows slide 4's text, gets 20 pixels of extra line spacing; every other
        // page gets 5.
        if (mPageNumber == 4) {
            introductionFragmentMessage.setLineSpacing(20, 1);
        } else {
            introductionFragmentMessage.setLineSpacing(5, 1);
        }
        return rootView;
    }

    private void adjustImageView(int imageID, View rootView) {
        // Scale the image to the screen width, keeping its aspect ratio
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the current display size; only widthPixels is used.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Drawable drawable = getResources().getDrawable(imageID);
        // The cast requires every entry of IMAGE_IDS to be a bitmap resource.
        Bitmap imageOriginal = ((BitmapDrawable) drawable).getBitmap();
        // Example: a 600x300 image gives 0.5, so on a 1080-pixel-wide screen it is shown at 1080x540.
        float heightToWidthRatio = (float) imageOriginal.getHeight() / (float) imageOriginal.getWidth();
        int imageToShowWidth = metrics.widthPixels;
        int imageToShowHeight = (int) (imageToShowWidth * heightToWidthRatio);
        // Passing true turns on filtering for smoother scaling; a new bitmap is created on every
        // call.
        Bitmap imageToShow = Bitmap.createScaledBitmap(imageOriginal, imageToShowWidth, imageToShowHeight, true);

        ImageView image = (ImageView) rootView.findViewById(R.id.introduction_slide_image);
        image.setImageBitmap(imageToShow);
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
