/*
 * Lays out the per-app screen as one list. Position 0 is a header with an on/off switch, position
 * 1 is a search field, and each later position shows the app at apps index position - 2. The
 * enabled, fragment, searchWatcher and listener fields are set from outside and read on every
 * bind, so a change only shows once the affected rows are rebound. Header taps and switch changes
 * go to the fragment, and app row clicks go through ActionClickListener. When the switch flips,
 * the header's listener rebinds the search row.
 */
package app.perapp.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.events.PerApp;
import app.ui.clicks.ClickActionListener;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment;

import com.rallerex.vyprvpn.patterns.BorderedLinearLayout;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;
import com.rallerex.vyprvpn.patterns.TitleBar;
import kotlin.NoWhenBranchMatchedException;
import ui.callbacks.TextChangeWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Connection per App RecyclerView
 */
public final class ConnectionPerAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String HEADER_ID = "header_view";
    private static final String SEARCH_ID = "search_view";
    private static final String APP_VIEW_ID = "app_view";
    @NonNull
    public final Application application;
    /**
     * While this is null, the search field gets no text watcher when it is bound.
     */
    @Nullable
    public TextChangeWatcher searchWatcher;
    @Nullable
    public TextView.OnEditorActionListener listener;
    /**
     * While this is null, the header gets no icon or switch listeners, the search field is
     * cleared, and app row clicks do nothing.
     */
    @Nullable
    public ConnectionPerAppFragment fragment;
    /**
     * Read on every bind and at click time. It dims the app rows, disables the search field and
     * chooses the header's on/off text.
     */
    public boolean enabled = true;
    /**
     * Apps in display order. Nothing in this class modifies the list or signals updates for it, so
     * whoever replaces it must notify the adapter.
     */
    @NonNull
    public List<PerApp> apps = new ArrayList<>();

    public ConnectionPerAppAdapter(@NonNull Application application) {
        this.application = application;
    }


    @Override
    public int getItemViewType(int position) {
        // The view type depends on position alone: 0 gives the header, 1 the search row, and any
        // other position an app row, so position 2 shows apps.get(0).
        switch (position) {
            case 0:
                return HEADER;
            case 1:
                return SEARCH;
            default:
                return APP;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case HEADER: {
                // The view is inflated without being attached to the parent, because RecyclerView
                // attaches it itself.
                View view = inflater.inflate(R.layout.item_feature_header, parent, false);
                view.setTag(HEADER_ID);
                return new ToggleViewHolder(((ViewGroup)view));
            }

            case SEARCH: {
                View view = inflater.inflate(R.layout.item_cpa_search, parent, false);
                view.setTag(SEARCH_ID);
                return new SearchViewHolder(((ViewGroup)view));
            }

            default: {
                View view = inflater.inflate(R.layout.item_per_app, parent, false);
                view.setTag(APP_VIEW_ID);
                return new AppViewHolder(((LinearLayout)view));
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, int position) {
        switch (getItemViewType(position)) {
            case HEADER: {
                ToggleViewHolder holder = (ToggleViewHolder) rawHolder;
                ConnectionPerAppFragment fragment = this.fragment;
                ConnectionPerAppAdapter thisAdapter = this;

                boolean enabled = this.enabled;
                // The header text follows enabled here. ToggleCheckedListener sets it again
                // whenever the switch is flipped.
                holder.toggleText.setText(enabled ? R.string.on : R.string.off);
                holder.toggleText.setTextColor(this.application.getColor(R.color.white));
                SwitchCompat toggleSwitch = holder.toggleSwitch;
                // The checked state is set before this bind's listener is attached. On a fresh
                // holder no callback fires, but a reused holder still carries the listener from
                // its previous bind at this point.
                toggleSwitch.setChecked(thisAdapter.enabled);
                if (fragment != null) {
                    // Taps on the title bar icon go to the fragment through ClickActionListener.
                    holder.titleBar.setIconClickListener(new ClickActionListener(fragment, 6));
                    toggleSwitch.setOnCheckedChangeListener(new ToggleCheckedListener(fragment, holder, thisAdapter));
                }

                return;
            }
            case SEARCH: {
                SearchViewHolder holder = (SearchViewHolder) rawHolder;
                TextChangeWatcher watcher = this.searchWatcher;
                TextView.OnEditorActionListener listener = this.listener;
                ConnectionPerAppAdapter thisAdapter = this;

                BorderedTextInput input = holder.searchField;
                if (watcher != null) {
                    // Hack to avoid TextView adding a new text changed listener each time this view holder is rebound
                    input.getEditText().removeTextChangedListener(watcher);
                    input.addTextWatcher(watcher);
                }
                if (listener != null) {
                    input.setOnEditorActionListener(listener);
                }

                // Both the wrapper and its inner EditText are disabled, so the field cannot take
                // input while the feature is off.
                input.setEnabled(thisAdapter.enabled);
                input.getEditText().setEnabled(thisAdapter.enabled);
                if (thisAdapter.enabled) {
                    // The query is restored from the fragment's view model only while enabled, and
                    // with no fragment the field is set to null, which clears it. The watcher
                    // added above sees this setText as a text change.
                    input.getEditText().setText((thisAdapter.fragment ==null ? null : thisAdapter.fragment.getViewModel().getSearchQuery()));
                }

                return;
            }

            default: {
                AppViewHolder holder = ((AppViewHolder)rawHolder);
                // Skips the two static rows, so position 2 reads apps.get(0).
                PerApp app = this.apps.get(position - NUM_STATIC_VIEWS);

                ImageView icon = holder.icon;
                LinearLayout row = holder.row;
                ConnectionPerAppAdapter thisAdapter = this;

                // Each bind creates a new listener that captures this adapter and the row's app.
                // ActionClickListener checks enabled again when the row is clicked.
                row.setOnClickListener(new ActionClickListener(0, thisAdapter, app));
                row.setClickable(thisAdapter.enabled);
                row.setFocusable(thisAdapter.enabled);
                // Disabled rows are drawn at 30% opacity and can be neither clicked nor focused.
                row.setAlpha(thisAdapter.enabled ? 1.0F : 0.3F);
                if (!app.equals(null)) {
                    holder.label.setText(app.appName);

                    try {
                        // The icon is looked up by package name on every bind, and a package that
                        // is not installed raises NameNotFoundException.
                        Drawable appIcon = thisAdapter.application.getPackageManager().getApplicationIcon(app.packageName);
                        icon.setImageDrawable(appIcon);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Clearing the icon stops a reused row from showing the previous app's
                        // icon.
                        icon.setImageDrawable((Drawable)null);
                    }

                    int ordinal = app.vpnSetting.ordinal();
                    int stringId1;
                    // Ordinals 0 and 1 share the preferred text and ordinal 2 shows the bypass
                    // text. Any other ordinal throws NoWhenBranchMatchedException.
                    switch (ordinal) {
                        case 0:
                        case 1:
                            stringId1 = R.string.settings_per_app_setting_vpn_preferred;
                            break;
                        case 2:
                            stringId1 = R.string.settings_per_app_setting_bypass_vpn;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }

                    holder.state.setText(stringId1);
                }

            }
        }


    }

    @Override
    public int getItemCount() {
        // Two static rows plus one row per app, so an empty list still shows the header and the
        // search row.
        int count = this.apps.size() + NUM_STATIC_VIEWS;
        return count;
    }

    /**
     * Holder for the header row. Fixed text, icon and styling are applied once here, while the
     * toggle text and switch state are set on each bind.
     */
    public final class ToggleViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public final TextView toggleText;
        @NonNull
        public final TitleBar titleBar;
        @NonNull
        public final SwitchCompat toggleSwitch;

        public ToggleViewHolder(@NonNull ViewGroup group) {
            super(group);

            this.toggleText = (TextView) group.findViewById(R.id.textViewToggle);
            this.titleBar = (TitleBar) group.findViewById(R.id.titleBar);
            this.toggleSwitch = (SwitchCompat) group.findViewById(R.id.switchToggle);

            BorderedLinearLayout layout = (BorderedLinearLayout) group.findViewById(R.id.borderedLinearLayoutToggle);

            TextView description = (TextView) group.findViewById(R.id.textViewDescription);
            description.setText(R.string.connection_per_app_description);

            ImageView icon = (ImageView) group.findViewById(R.id.imageViewIcon);
            icon.setImageResource(R.drawable.ic_per_app);

            TextView featureTitle = (TextView) group.findViewById(R.id.textViewFeatureTitle);
            featureTitle.setText(R.string.connection_per_app);

            // INVISIBLE hides the divider but keeps its space in the layout.
            group.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

            TitleBar bar = (TitleBar) group.findViewById(R.id.titleBar);
            bar.setHideTitleLogo(false);
            // As an inner class, the holder reads the adapter's application for its colors and
            // dimensions.
            Context context = ConnectionPerAppAdapter.this.application;
            layout.setBackgroundColor(context.getColor(R.color.dark_gunmetal));
            layout.setBorderColor(context.getColor(android.R.color.transparent));
            float radius = context.getResources().getDimension(R.dimen.toggle_button_radius);
            int padding = (int) context.getResources().getDimension(R.dimen.toggle_button_padding);

            layout.setRadius(radius);
            // Padding goes only on the outer edges: the start of the text and the end of the
            // switch.
            toggleText.setPadding(padding, 0, 0, 0);
            toggleSwitch.setPadding(0, 0, padding, 0);
        }
    }

    public final class SearchViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public final BorderedTextInput searchField;

        public SearchViewHolder(@NonNull ViewGroup group) {
            super(group);
            this.searchField = (BorderedTextInput) group.findViewById(R.id.connectionPerAppTextField);
        }
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public final ImageView icon;

        @NonNull
        public final TextView label;

        @NonNull
        public final TextView state;

        @NonNull
        public final LinearLayout row;

        public AppViewHolder(@NonNull LinearLayout rowView) {
            super(rowView);
            this.row = rowView;
            this.icon = rowView.findViewById(R.id.connectionPerAppIcon);
            this.label = rowView.findViewById(R.id.connectionPerAppLabel);
            this.state = rowView.findViewById(R.id.connectionPerAppState);

        }
    }

    /**
     * ToggleCheckedListener stores the fragment as this type and calls onToggled with the new
     * switch state.
     */
    public interface PerAppCallbacks {
        void onIconClicked();

        void onToggled(boolean enabled);
    }

    /**
     * The number of rows before the first app, used to turn a position into an apps index.
     */
    private static final int NUM_STATIC_VIEWS = 2;
    /**
     * APP is package-visible so that DividerItemDecoration can pick out app rows by view type.
     */
    private static final int HEADER = 1;
    private static final int SEARCH = 2;
    static final int APP = 3;
}
