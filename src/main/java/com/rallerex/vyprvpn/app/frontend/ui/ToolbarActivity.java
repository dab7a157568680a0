/*
 * Sets up the top bar of each subclass's screen when its layout is set. On non-tablets a support
 * Toolbar becomes the action bar, showing a logo and no title. On tablets the options from
 * getToolbarOptions fill up to two icon slots in an alternate toolbar layout, falling back to the
 * support Toolbar when the layout lacks that bar. When no options are given yet, optionsPending
 * records it for subclasses. A short snackbar helper keeps the latest snackbar so callers can ask
 * whether it is still shown or queued.
 */
package com.rallerex.vyprvpn.app.frontend.ui;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.objects.NavigationItem;

import debug.log.DebugLog;

import java.util.List;

public abstract class ToolbarActivity extends VyprActivity {
    /**
     * Slot view ids inside the alternate toolbar; the array length caps how many options are ever
     * shown, here two.
     */
    private int[] optionIconIds = {
            R.id.imageViewOption1,
            R.id.imageViewOption2
    };
    private Snackbar snackbar = null;

    /**
     * Set when setContentView ran on a tablet while getToolbarOptions returned null; nothing in
     * this class clears it.
     */
    protected boolean optionsPending = false;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Only tablets use the alternate toolbar. All others use actionbar
        if (!DeviceUtils.isTablet(ToolbarActivity.this)) {
            setupToolbar();
            return;
        }

        final List<NavigationItem> options = getToolbarOptions();
        if (options == null) {
            // no options specified yet - remember that they are still pending
            optionsPending = true;
            return;
        }

        // Example: three options give min(2, 3) = 2 filled slots; one option fills one slot and
        // the loop below hides the second.
        int optionItemCount = Math.min(optionIconIds.length, options.size());
        for (int i = 0; i < optionItemCount; i++) {
            // Looked up inside the loop, so a layout without the alternate bar is found on the
            // first pass and the loop stops after installing the default toolbar. With an empty
            // option list the loop never runs and no fallback happens.
            final View toolbarLayout = findViewById(R.id.relative_layout_alternative_toolbar);

            if (toolbarLayout == null) {
                // No alternate toolbar in this layout, fall back to the default one
                setupToolbar();
                break;
            }

            final ImageView imageView = (ImageView) toolbarLayout.findViewById(optionIconIds[i]);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                // Held in a final local so each slot's click listener runs the action of its own
                // option.
                final NavigationItem option = options.get(i);

                imageView.setContentDescription(option.description);
                imageView.setImageResource(option.iconResId);
                if (option.action != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            option.action.perform();
                        }
                    });
                }
            }
        }

        // Hides the unused slots, searching the whole activity view and skipping ids the layout
        // does not contain.
        if (optionItemCount < optionIconIds.length) {
            for (int i = optionItemCount; i < optionIconIds.length; i++) {
                View view = findViewById(optionIconIds[i]);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupToolbar() {
        // Any exception while installing the toolbar is logged rather than thrown, so a layout
        // without a usable toolbar leaves the screen without one instead of crashing.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setLogo(R.drawable.actionbar_vyprlogotype);
        } catch (Exception e) {
            DebugLog.error("Unable to load a toolbar for this device. " + e);
        }
    }

    /**
     * @return the current options for the toolbar - or null if there are none
     */
    protected List<NavigationItem> getToolbarOptions() {
        // Subclasses override this; the default null marks options as pending on tablets.
        return null;
    }

    protected final void showSnackbar(View v, int resId) {
        // Only the newest snackbar is kept, so isSnackbarShown reports on it alone.
        snackbar = Snackbar.make(v, resId, Snackbar.LENGTH_SHORT);
        // show the snackbar now or queue it behind the current one
        snackbar.show();
    }

    protected final boolean isSnackbarShown() {
        // False when no snackbar has been made yet.
        if (snackbar != null) {
            if (snackbar.isShownOrQueued()) {
                return true;
            }
        }
        return false;
    }
}
