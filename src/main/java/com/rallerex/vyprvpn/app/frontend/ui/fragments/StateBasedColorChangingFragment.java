/*
 * Recolors a fragment's card views when the VPN connection state changes. A subclass first calls
 * processTaggedViews on its inflated layout, and each view whose tag matches one of six tag string
 * resources is collected into the matching list. Later, updateColorsForConnectionStatus paints
 * every collected view with either the connected palette or the disconnected one. Views that were
 * never registered are left alone, so registering has to come before any update.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.frontend.LayoutTraverser;
import com.rallerex.vyprvpn.app.frontend.ui.VyprFragment;

import java.util.ArrayList;

/**
 * Abstract fragment class that handles color changing when the connection state changes
 */
public abstract class StateBasedColorChangingFragment extends VyprFragment {

    /**
     * Each list holds the views of one tag kind, with nulls and duplicates kept out by
     * addViewToArray.
     */
    private ArrayList<View> card_headers = new ArrayList<View>();
    private ArrayList<View> card_footers = new ArrayList<View>();
    private ArrayList<View> section_seperators = new ArrayList<View>();
    private ArrayList<View> cardBG = new ArrayList<View>();
    private ArrayList<TextView> card_titles = new ArrayList<TextView>();
    private ArrayList<TextView> footer_text = new ArrayList<TextView>();

    /*--------------------View addition to specific group methods-----------------------------*/

    private void addViewToCardHeadersGroup(View v) {
        addViewToArray(v, this.card_headers);
    }

    private void addViewToCardFootersGroup(View v) {
        addViewToArray(v, this.card_footers);
    }

    private void addViewToSectionSeperatorsGroup(View v) {
        addViewToArray(v, this.section_seperators);
    }

    private void addViewToCardBGGroup(View v) {
        addViewToArray(v, this.cardBG);
    }

    private void addTextViewToCardTitles(TextView v) {

        addViewToArray(v, this.card_titles);

    }

    private void addTextViewToFooterGroup(TextView v) {
        addViewToArray(v, this.footer_text);
    }

    /**
     * A view already in the list is not added again, so processing the same layout twice adds
     * nothing. A null argument is ignored. This TextView overload exists because the TextView
     * lists cannot be passed where ArrayList<View> is expected.
     */
    private void addViewToArray(TextView v, ArrayList<TextView> list) {
        if (!list.contains(v)) {
            if (v != null) {
                list.add(v);
            }
        }
    }

    private void addViewToArray(View v, ArrayList<View> list) {
        if (!list.contains(v)) {
            if (v != null) {
                list.add(v);
            }
        }
    }

    /**
     * Footers get a drawable background rather than a flat color; an empty list leaves nothing to
     * change.
     */
    private void setBackgroundDrawableForAllArrayElements(int drawableResource, ArrayList<View> list) {

        for (View v : list) {
            v.setBackgroundResource(drawableResource);
        }
    }

    private void setBackgroundColorForAllArrayElements(int backgroundColor, ArrayList<View> list) {
        for (View v : list) {
            v.setBackgroundColor(backgroundColor);
        }
    }

    private void setTextColorForAllArrayElements(int textColor, ArrayList<TextView> list) {
        for (TextView v : list) {
            v.setTextColor(textColor);
        }
    }

    private int getColorForId(int id) {
        return getProtectedColor(id);
    }


    /*-----------------------------Screen changer color setters (background handlers)-----------------------------*/

    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState connectionState, boolean connectionStatus) {

        // Returns early when the fragment is not attached, leaving colors as they were, since
        // colors are looked up through the fragment.
        if (!isAdded()){
            return;
        }
        // Only CONNECTED gets the connected palette; every other state, null included, falls to
        // the disconnected one.
        if (connectionState == AppConstants.VpnConnectionState.CONNECTED) {

            setBackgroundColorForAllArrayElements(this.getColorForId(R.color.card_connected_header), this.card_headers);
            setBackgroundColorForAllArrayElements(this.getColorForId(R.color.connection_log_line_separator_connected), this.section_seperators);
            setBackgroundColorForAllArrayElements(this.getColorForId(R.color.card_body_connected), this.cardBG);
            setTextColorForAllArrayElements(this.getColorForId(R.color.card_text_connected), this.card_titles);
            setTextColorForAllArrayElements(this.getColorForId(R.color.card_text_connected), this.footer_text);
            setBackgroundDrawableForAllArrayElements(R.drawable.card_border_bottom_connected, this.card_footers);

        } else {

            setBackgroundColorForAllArrayElements(this.getColorForId(R.color.card_disconnected_header), this.card_headers);
            setBackgroundColorForAllArrayElements(this.getColorForId(R.color.connection_log_line_separator), this.section_seperators);
            setBackgroundColorForAllArrayElements(this.getColorForId(R.color.card_body_disconnected), this.cardBG);
            setTextColorForAllArrayElements(this.getColorForId(R.color.global_card_text_color), this.card_titles);
            setTextColorForAllArrayElements(this.getColorForId(R.color.footer_cards_text_color), this.footer_text);
            setBackgroundDrawableForAllArrayElements(R.drawable.card_border_bottom_disconnected, this.card_footers);

        }

    }

    protected void processTaggedViews(ViewGroup root) {
        LayoutTraverser.traverse(root, new LayoutTraverser.Processor() {
            public void process(View view) {
                // Every non-null tag is cast to String, so tagged views must carry String tags or
                // this throws ClassCastException; untagged views are skipped.
                Object tag = view.getTag();
                if (tag != null) {
                    processTaggedView(view, (String) tag);
                }
            }
        });
    }

    private void processTaggedView(View view, String tag) {


        // The first matching tag resource wins, so a view joins at most one group, and tags
        // matching none are ignored.
        if (tag.equals(getResources().getString(R.string.card_header_tag))) {
            addViewToCardHeadersGroup(view);

        } else if (tag.equals(getResources().getString(R.string.card_separator_tag))) {
            addViewToSectionSeperatorsGroup(view);

        } else if (tag.equals(getResources().getString(R.string.card_bg_tag))) {
            addViewToCardBGGroup(view);

        } else if (tag.equals(getResources().getString(R.string.card_title_text_tag))) {
            // Title and footer-text tags must be on TextViews, since this cast fails otherwise.
            TextView tv = (TextView) view;
            addTextViewToCardTitles(tv);

        } else if (tag.equals(getResources().getString(R.string.card_footer_text_tag))) {
            TextView tv = (TextView) view;
            addTextViewToFooterGroup(tv);

        } else if (tag.equals(getResources().getString(R.string.card_footer_tag))) {
            addViewToCardFootersGroup(view);

        }

    }


}
