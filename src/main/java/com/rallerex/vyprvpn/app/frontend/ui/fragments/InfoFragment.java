package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The main screen's info panel (written from its caller, ActivityMain, which puts it beside the
 * main fragment or, in portrait, below it, and clears its child fragments when it is recreated):
 * the connection's speed graph, laid out in a vertical scroll.
 */
public class InfoFragment extends Fragment {

    public enum InfoFragmentLayout {
        VERTICAL_SCROLL
    }

    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_SINGLE_PANE = "singlePane";

    public static InfoFragment newInstance(InfoFragmentLayout layout) {
        return create(layout, false);
    }

    public static InfoFragment newSinglePaneInstance(InfoFragmentLayout layout) {
        return create(layout, true);
    }

    private static InfoFragment create(InfoFragmentLayout layout, boolean singlePane) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LAYOUT, layout);
        args.putBoolean(ARG_SINGLE_PANE, singlePane);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(View.generateViewId());
        scroll.addView(content);
        getChildFragmentManager().beginTransaction()
                .replace(content.getId(), new SpeedGraphFragment())
                .commit();
        return scroll;
    }
}
