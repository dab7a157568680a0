/*
 * Settings screen with three switches for reporting preferences. onCreateView inflates the layout,
 * checks that each expected child view is present, and builds a ReportingBinding holding the root
 * and the three switches. onViewCreated reads the stored preference values to set the switches,
 * and only then attaches their change listeners. The binding set in onCreateView must already
 * exist when onViewCreated runs, because onViewCreated dereferences it without a null check.
 */
package com.rallerex.vyprvpn.app.ui.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.viewModels
import app.reporting.ReportingViewModelFactory
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.BorderedLinearLayout
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.runBlocking
import androidx.viewbinding.ViewBindings
import y6.ReportingBinding

@AndroidEntryPoint
class ReportingFragment : Hilt_ReportingFragment<ReportingBinding>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_reporting, container, false)
        // Every required child view must be present; the first missing one is reported by its resource name
        var id = R.id.reportingConnectionBorderedLayout
        // Because run is inline, return@run only leaves this lambda, while return root is a
        // non-local return from onCreateView itself. Any failed lookup falls through to the throw
        // below with id still holding the ID that failed.
        run {
            if (ViewBindings.findChildViewById<BorderedLinearLayout>(view, id) == null) return@run
            id = R.id.reportingCrashBorderedLayout
            if (ViewBindings.findChildViewById<BorderedLinearLayout>(view, id) == null) return@run
            id = R.id.reportingImproveBorderedLayout
            if (ViewBindings.findChildViewById<BorderedLinearLayout>(view, id) == null) return@run
            id = R.id.reportingImproveConnectionLog
            if (ViewBindings.findChildViewById<RelativeLayout>(view, id) == null) return@run
            id = R.id.reportingImproveConnectionLogLabel
            if (ViewBindings.findChildViewById<TextView>(view, id) == null) return@run
            id = R.id.reportingImproveConnectionLogText
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) == null) return@run
            id = R.id.reportingImproveConnectionLogToggle
            // Only the three switches are kept for the binding; the other lookups just confirm
            // that the view exists.
            val connectionLogToggle = ViewBindings.findChildViewById<SwitchCompat>(view, id) ?: return@run
            id = R.id.reportingImproveCrash
            if (ViewBindings.findChildViewById<RelativeLayout>(view, id) == null) return@run
            id = R.id.reportingImproveCrashLabel
            if (ViewBindings.findChildViewById<TextView>(view, id) == null) return@run
            id = R.id.reportingImproveCrashText
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) == null) return@run
            id = R.id.reportingImproveCrashToggle
            val crashToggle = ViewBindings.findChildViewById<SwitchCompat>(view, id) ?: return@run
            id = R.id.reportingImproveVypr
            if (ViewBindings.findChildViewById<RelativeLayout>(view, id) == null) return@run
            id = R.id.reportingImproveVyprLabel
            if (ViewBindings.findChildViewById<TextView>(view, id) == null) return@run
            id = R.id.reportingImproveVyprText
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) == null) return@run
            id = R.id.reportingImproveVyprToggle
            val vyprToggle = ViewBindings.findChildViewById<SwitchCompat>(view, id) ?: return@run
            id = R.id.title
            if (ViewBindings.findChildViewById<TextView>(view, id) == null) return@run
            id = R.id.titleBar
            if (ViewBindings.findChildViewById<TitleBar>(view, id) == null) return@run
            // The layout's root must be a RelativeLayout, or this cast throws a
            // ClassCastException.
            val root = view as RelativeLayout
            // This assignment is what onViewCreated later reads through this.binding.
            binding = ReportingBinding(root, connectionLogToggle, crashToggle, vyprToggle)
            return root
        }
        // If, say, reportingImproveCrashText is absent, id still holds that ID here, so the
        // message names that view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The viewModels() delegate creates the view model lazily on first access, scoped to this
     * fragment.
     */
    val viewModel: ReportingViewModelFactory by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if onCreateView did not assign binding.
        val binding: ReportingBinding = this.binding!!
        // runBlocking makes the calling thread, normally the main thread, wait until all three
        // preference reads return before the view is shown with its values.
        runBlocking {
            binding.reportingImproveVyprToggle.isChecked = viewModel.vyprPreferences.isImproveVyprVpnEnabled()
            binding.reportingImproveCrashToggle.isChecked = viewModel.vyprPreferences.isCrashReporting()
            binding.reportingImproveConnectionLogToggle.isChecked = viewModel.vyprPreferences.isConnectionLogging()
        }
        // The listeners are attached after the initial isChecked assignments, so setting the
        // stored values does not fire them. Only later user changes reach the listeners, each of
        // which is given this fragment.
        binding.reportingImproveVyprToggle.setOnCheckedChangeListener(ImproveVyprVpnToggleListener(this))
        binding.reportingImproveCrashToggle.setOnCheckedChangeListener(CrashReportingToggleListener(this))
        binding.reportingImproveConnectionLogToggle.setOnCheckedChangeListener(ConnectionLoggingToggleListener(this))
    }

}
