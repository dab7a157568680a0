package com.rallerex.vyprvpn.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeFragment;
import com.rallerex.vyprvpn.patterns.BorderedLinearLayout;
import com.rallerex.vyprvpn.patterns.TitleBar;

import app.callbacks.CallbackDispatcher;
import callbacks.ToggleCheckedListener;

import app.ui.clicks.NavigationClickListener;

import com.rallerex.vyprvpn.databinding.FeatureBinding;
import databinding.FragmentFeatureBinding;

import androidx.activity.OnBackPressedDispatcherKt;
import androidx.viewbinding.ViewBindings;

import kotlin.jvm.internal.Intrinsics;


/**
 * A base class for feature fragments with a header, a description and an optional toggle.
 */
public abstract class FeatureFragment extends Fragment {
    public FragmentFeatureBinding binding;

    public FeatureFragment() {
        super();
    }


    /**
     * Returns the resource ID for the title string of the feature option
     * @return The resource ID for the title string
     */
    public abstract int getTitleRes();

    /**
     * Returns the resource ID for the description string of the feature option
     * @return The resource ID for the description string
     */
    public abstract int getDescriptionRes();

    /**
     * Returns the resource ID for the text to display when the toggle is on
     * @return The resource ID for the "On" text, 0 by default
     */
    public int getToggleOnTextRes() {
        return 0;
    }

    /**
     * Returns the resource ID for the text to display when the toggle is off
     * @return The resource ID for the "Off" text, 0 by default
     */
    public int getToggleOffTextRes() {
        return 0;
    }


    /**
     * Returns whether the feature should display a toggle switch.
     * By default, every feature except the connection type has one.
     *
     * @return true if the toggle switch should be displayed, false otherwise
     */
    public boolean hasToggle() {
        return !(this instanceof ConnectionTypeFragment);
    }

    /**
     * Checks if the toggle is on. This is used for the initial state of the toggle.
     */
    public boolean isToggleOn() {
        return false;
    }

    /**
     * Does nothing by default; subclasses may override it.
     *
     * @param isChecked true if the toggle is on, false otherwise.
     */
    public void onToggleChanged(boolean isChecked) {
    }

    /**
     * Called with the linearLayoutContainer so that subclasses can add custom content to it.
     * By default, does nothing.
     */
    public void onContentReady(LinearLayout container) {
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        FrameLayout root = (FrameLayout) view;
        View header = ViewBindings.findChildViewById(view, R.id.featureHeader);
        if (header == null) {
            String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.featureHeader));
            throw new NullPointerException(message);
        }
        int id = R.id.borderedLinearLayoutToggle;
        BorderedLinearLayout toggleLayout = (BorderedLinearLayout) ViewBindings.findChildViewById(header, id);
        if (toggleLayout != null) {
            id = R.id.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(header, id);
            if (bottomDivider != null) {
                id = R.id.divider;
                View divider = ViewBindings.findChildViewById(header, id);
                if (divider != null) {
                    id = R.id.imageViewIcon;
                    AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(header, id);
                    if (imageView != null) {
                        id = R.id.linearLayoutContainer;
                        LinearLayout linearLayoutContainer = (LinearLayout) ViewBindings.findChildViewById(header, id);
                        if (linearLayoutContainer != null) {
                            id = R.id.switchToggle;
                            SwitchCompat switchToggle = (SwitchCompat) ViewBindings.findChildViewById(header, id);
                            if (switchToggle != null) {
                                id = R.id.textViewDescription;
                                TextView textViewDescription = (TextView) ViewBindings.findChildViewById(header, id);
                                if (textViewDescription != null) {
                                    id = R.id.textViewFeatureTitle;
                                    TextView textViewFeatureTitle = (TextView) ViewBindings.findChildViewById(header, id);
                                    if (textViewFeatureTitle != null) {
                                        id = R.id.textViewToggle;
                                        TextView textViewToggle = (TextView) ViewBindings.findChildViewById(header, id);
                                        if (textViewToggle != null) {
                                            id = R.id.titleBar;
                                            TitleBar titleBar = (TitleBar) ViewBindings.findChildViewById(header, id);
                                            if (titleBar != null) {
                                                FrameLayout headerRoot = (FrameLayout) header;
                                                FeatureBinding featureBinding = new FeatureBinding(toggleLayout,
                                                        bottomDivider, divider, imageView, linearLayoutContainer,
                                                        switchToggle, textViewDescription, textViewFeatureTitle,
                                                        textViewToggle, titleBar);
                                                binding = new FragmentFeatureBinding(root, featureBinding);
                                                return root;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(header.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentFeatureBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        FeatureBinding header = binding.featureHeader;

        // Hide the icon
        header.imageView.setVisibility(View.GONE);

        // Set the title and description
        header.textViewFeatureTitle.setText(getTitleRes());
        header.textViewDescription.setText(getDescriptionRes());

        // Set initial state of the toggle
        boolean isChecked = isToggleOn();

        // Configure toggle visibility based on whether the feature has a toggle
        if (hasToggle()) {
            header.switchToggle.setChecked(isChecked);
            updateToggleText(isChecked);
            header.divider.setVisibility(View.VISIBLE);
            header.toggleLayout.setVisibility(View.VISIBLE);
        } else {
            // Hide the toggle elements if no toggle is needed
            header.divider.setVisibility(View.GONE);
            header.toggleLayout.setVisibility(View.GONE);
        }

        // Allow subclasses to add their own content to the linearLayoutContainer
        onContentReady(header.linearLayoutContainer);
        
        // Set up toggle listener
        header.switchToggle.setOnCheckedChangeListener(new ToggleCheckedListener(this, 0));

        // Set up back button click listener
        TitleBar titleBar = header.titleBar;
        titleBar.setIconClickListener(new NavigationClickListener(this, 2));

        // Handle back button press
        ComponentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        CallbackDispatcher callback = new CallbackDispatcher(this, 0);
        OnBackPressedDispatcherKt.addCallback(dispatcher, lifecycleOwner, true, (kotlin.jvm.functions.Function1) callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Clear the binding to prevent memory leaks
        binding = null;
    }

    /**
     * Updates the text of the toggle switch to match the selected state.
     *
     * @param isChecked Whether the toggle is checked (on)
     * 
     * This method uses string resources from the subclasses:
     * - For TRUE state: Uses the string resource ID returned by getToggleOnTextRes()
     * - For FALSE state: Uses the string resource ID returned by getToggleOffTextRes()
     */
    public final void updateToggleText(boolean isChecked) {
        FragmentFeatureBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        TextView textViewToggle = binding.featureHeader.textViewToggle;
        int resId = isChecked ? getToggleOnTextRes() : getToggleOffTextRes();
        textViewToggle.setText(resId);
        
        // Use white color for the text
        Context context = getActivity();
        if (context != null) {
            textViewToggle.setTextColor(context.getColor(R.color.white));
        }
    }
    
    /**
     * Sets the checked state of the toggle switch.
     *
     * @param checked The desired checked state
     */
    public final void setToggleChecked(boolean checked) {
        FragmentFeatureBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.featureHeader.switchToggle.setChecked(checked);
    }

    /**
     * Applies colors, corner radius and padding to the toggle layout
     */
    public final void applyToggleStyle() {
        FragmentFeatureBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        FeatureBinding header = binding.featureHeader;

        // The bordered layout around the toggle
        BorderedLinearLayout borderedLayout = header.toggleLayout;
        
        // Set the background color to dark_gunmetal
        borderedLayout.setBackgroundColor(getResources().getColor(R.color.dark_gunmetal, null));
        
        // Set the border color to transparent
        borderedLayout.setBorderColor(getResources().getColor(android.R.color.transparent, null));
        
        // Set the border radius using the dimension resource
        float cornerRadius = getResources().getDimension(R.dimen.toggle_button_radius);
        borderedLayout.setRadius(cornerRadius);
        
        // Maintain padding for proper appearance
        int paddingPx = (int) getResources().getDimension(R.dimen.toggle_button_padding);
        
        // Apply padding to the TextView
        header.textViewToggle.setPadding(paddingPx, 0, 0, 0);
        
        // Apply padding to the Switch
        header.switchToggle.setPadding(0, 0, paddingPx, 0);
    }
}
