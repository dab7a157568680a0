/*
 * Shows one page of the get-started carousel. onCreateView inflates the layout and binds its
 * description, image and title views into binding. onViewCreated then sets the picture, body text
 * and highlighted title for the page number passed in the arguments. The binding exists only
 * between onCreateView and onDestroyView, so onViewCreated relies on onCreateView having already
 * returned the root.
 */
package com.rallerex.vyprvpn.app.ui.getstarted;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.rallerex.vyprvpn.app.R;

import fragmentbinding.FragmentCarouselBinding;

import androidx.viewbinding.ViewBindings;

import app.util2.TextHighlighter;

public final class CarouselFragment extends Fragment {
    /**
     * Holds the three child views of the current view only. It is null before onCreateView and
     * after onDestroyView, so reading it outside that span throws NullPointerException.
     */
    public FragmentCarouselBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_carousel, container, false);
        // Each required child view is looked up in turn; a missing one is reported by its id
        int id = R.id.carousel_desc;
        AppCompatTextView carouselDesc = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.carousel_desc);
        if (carouselDesc != null) {
            id = R.id.carousel_img;
            AppCompatImageView carouselImg = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.carousel_img);
            if (carouselImg != null) {
                id = R.id.carousel_title;
                AppCompatTextView carouselTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.carousel_title);
                if (carouselTitle != null) {
                    LinearLayout root = (LinearLayout) view;
                    binding = new FragmentCarouselBinding(root, carouselDesc, carouselImg, carouselTitle);
                    return root;
                }
            }
        }
        // id still names the last view looked up, so the message names the first child that is
        // missing. For example, it names carousel_img when the description exists but the image
        // does not.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment keeps no views after they are destroyed; the next onCreateView
        // builds a fresh binding.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments at all the page stays 1, the no-log page. When arguments exist but
        // lack "position", Bundle.getInt returns 0, which selects the global page instead.
        int pageNum = 1;
        Bundle args = getArguments();
        if (args != null) {
            pageNum = args.getInt("position");
        }
        AppCompatTextView title = (AppCompatTextView) binding.carouselTitle;
        AppCompatTextView body = (AppCompatTextView) binding.carouselDesc;
        AppCompatImageView img = (AppCompatImageView) binding.carouselImg;
        // Positions 0 to 5 map onto four pages: 1 and 5 share the no-log content, and 0 and 4
        // share the global content. Any other number matches no case and leaves the views as the
        // layout inflated them.
        switch (pageNum) {
            case 2:
                img.setImageResource(R.drawable.ic_vyprvpn_carousel_1_privacy);
                body.setText(view.getContext().getString(R.string.carousel_privacy_desc));
                // TextHighlighter receives the full title, the word within it to stand out, and
                // the font and colour resources applied to that word.
                TextHighlighter
                        .highlightText(title, getString(R.string.carousel_privacy_title), getString(R.string.privacy),
                                R.font.rubik_medium_italic, R.color.carousel_highlight_text, 32);
                break;
            case 3:
                img.setImageResource(R.drawable.ic_vyprvpn_carousel_2_speed);
                body.setText(view.getContext().getString(R.string.carousel_speed_desc));
                TextHighlighter
                        .highlightText(title, getString(R.string.carousel_speed_title), getString(R.string.Connections),
                                R.font.rubik_medium_italic, R.color.carousel_highlight_text, 32);
                break;
            case 1:
            case 5:
                img.setImageResource(R.drawable.ic_vyprvpn_carousel_3_no_log);
                body.setText(view.getContext().getString(R.string.carousel_no_log_desc));
                TextHighlighter
                        .highlightText(title, getString(R.string.carousel_no_log_title), getString(R.string.no_log),
                                R.font.rubik_medium_italic, R.color.carousel_highlight_text, 32);
                break;
            case 0:
            case 4:
                img.setImageResource(R.drawable.ic_vyprvpn_carousel_4_connections);
                body.setText(view.getContext().getString(R.string.carousel_global_desc));
                TextHighlighter
                        .highlightText(title, getString(R.string.carousel_global_title), getString(R.string.network),
                                R.font.rubik_medium_italic, R.color.carousel_highlight_text, 32);
                break;
        }
    }
}
