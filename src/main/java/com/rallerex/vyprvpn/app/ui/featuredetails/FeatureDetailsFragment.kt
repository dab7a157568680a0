/*
 * Inflates the feature-details layout, binds its four required child views by hand, and then sets
 * up the screen and records that it was shown. onCreateView throws if any required view is
 * missing, so binding is set before onViewCreated reads it, and it is cleared again in
 * onDestroyView. onViewCreated attaches a click listener to the title bar icon and passes three
 * text views to TextHighlighter, each with a full string and a selection string. It then launches
 * a coroutine that stores the current app version text in VyprPreferences.
 */
package com.rallerex.vyprvpn.app.ui.featuredetails

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.ui.clicks.ClickActionListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.TitleBar
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSupportBinding
import kotlinx.coroutines.launch
import app.util2.BrowserLauncher
import app.util2.TextHighlighter

/**
 * Fragment class for Feature Details
 */
@AndroidEntryPoint
class FeatureDetailsFragment : Hilt_FeatureDetailsFragment() {

    /**
     * Non-null only from a successful onCreateView until onDestroyView, so code outside that
     * window must not read it.
     */
    private var binding: FragmentSupportBinding? = null
    private val viewModel: FeatureDetailsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_feature_details, container, false)
        // Each required child view is looked up in turn; the id of the first missing one is reported
        var id = R.id.protectingYouTextView
        val protectingYouTextView = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.protectingYouTextView)
        if (protectingYouTextView != null) {
            id = R.id.titleBar
            val titleBar = ViewBindings.findChildViewById<TitleBar>(view, R.id.titleBar)
            if (titleBar != null) {
                id = R.id.youAreProtectedDescriptionTextView
                val youAreProtectedDescriptionTextView =
                    ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.youAreProtectedDescriptionTextView)
                if (youAreProtectedDescriptionTextView != null) {
                    id = R.id.youAreProtectedTextView
                    val youAreProtectedTextView =
                        ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.youAreProtectedTextView)
                    if (youAreProtectedTextView != null) {
                        // The cast assumes the layout root is a LinearLayout; any other root type
                        // throws ClassCastException here.
                        val root = view as LinearLayout
                        binding = FragmentSupportBinding(
                            root,
                            protectingYouTextView,
                            titleBar,
                            youAreProtectedDescriptionTextView,
                            youAreProtectedTextView
                        )
                        return root
                    }
                }
            }
        }
        // Because id is advanced just before each lookup, it names the first missing view: if
        // protectingYouTextView is found but titleBar is not, id is R.id.titleBar and the message
        // names it.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed view hierarchy be collected, since the
        // fragment instance can outlive its view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The assertion cannot fail here in practice, because onCreateView either sets binding or
        // throws.
        val binding = binding!!

        (binding.titleBar as TitleBar).setIconClickListener(ClickActionListener(this, 11))

        // All three calls pass the same trailing arguments (null, R.color.squash, 8) and differ
        // only in the target view and the string pair.
        TextHighlighter.highlightText(
            binding.youAreProtectedTextView as AppCompatTextView,
            getString(R.string.feature_details_you_are_protected),
            getString(R.string.feature_details_you_are_protected_selection),
            null, R.color.squash, 8
        )
        TextHighlighter.highlightText(
            binding.youAreProtectedDescriptionTextView as AppCompatTextView,
            getString(R.string.feature_details_protected_against_tunnel_vision),
            getString(R.string.feature_details_protected_against_tunnel_vision_selection),
            null, R.color.squash, 8
        )
        TextHighlighter.highlightText(
            binding.protectingYouTextView as AppCompatTextView,
            getString(R.string.is_protecting),
            getString(R.string.protecting_you),
            null, R.color.squash, 8
        )

        // Remember the app version for which the feature details were shown
        val viewModel = viewModel
        // The write runs in the view model's scope, so it is not tied to this view. It repeats on
        // every onViewCreated, each time overwriting the stored value with the current version.
        viewModel.viewModelScope.launch {
            val application = viewModel.getApplication<Application>()
            val appVersion = BrowserLauncher.getVersionText(application, false)
            viewModel.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.FeatureDetailDisplayedAppVersion, appVersion)
        }
    }
}
