/*
 * Builds the port settings screen for one protocol, which is taken from the required "protocol"
 * argument. onCreateView looks up each required child view in a fixed order and packs the kept
 * ones into a PortViews binding, throwing if any is absent. onViewCreated then reads the saved
 * manual/automatic choice and manual port from preferences, fills the port texts and attaches
 * listeners, but does all of this only for protocols other than 1 and 5; for those two the whole
 * port section is hidden. The optimize button listener and the MTU result observer are attached
 * for every protocol. The listener objects are handed either this fragment or its binding, and the
 * view-model reads run inside runBlocking on the calling thread.
 */
package com.rallerex.vyprvpn.app.ui.port

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.rallerex.vyprvpn.app.databinding.PortViews
import app.callbacks.TaggedClickListener
import app.ui.clicks.ClickActionListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import dialog.ModalDialogBuilder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import navargs.PortArgs
import navargs.PortEditorActionListener
import ports.DefaultPorts
import app.cynero.SwitchClickListener
import app.util2.AppDialogs
import ui.callbacks.TextChangeWatcher

@AndroidEntryPoint
class PortFragment : Hilt_PortFragment<PortViews>() {

    /**
     * Scoped to this fragment by viewModels(); it supplies the preferences, account manager,
     * settings repository and state manager used below.
     */
    val viewModel: PortViewModel by viewModels()

    /**
     * Assigned in onViewCreated; refreshApplyButton and validateFieldsAndSave read args.protocol,
     * so calling them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var args: PortArgs

    val callback = MtuResultObserver(this)

    /**
     * The same instance as callback; this is the one registered on the MTU test result in
     * onViewCreated.
     */
    private val observer = callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_port, container, false)
        // Id of the first required view that is missing from the layout
        var missingId = R.id.applyButton
        // Each lookup first stores its id in missingId, so when a lookup returns null the block
        // exits and the exception below names exactly that id. The header, container, title and
        // title bar are only checked for presence and are not stored in the binding.
        run {
            val applyButton = ViewBindings.findChildViewById<OpacityButton>(view, missingId) ?: return@run
            missingId = R.id.chameleonRadioHeader
            ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@run
            missingId = R.id.linearLayoutContainer
            ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.linearLayoutPortSelection
            val linearLayoutPortSelection =
                ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.primaryTextField
            val primaryTextField =
                ViewBindings.findChildViewById<BorderedTextInput>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureAutomatic
            val protocolConfigureAutomatic =
                ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureAutomaticPortValue
            val protocolConfigureAutomaticPortValue =
                ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureAutomaticRadioButton
            val protocolConfigureAutomaticRadioButton =
                ViewBindings.findChildViewById<RadioButton>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureManual
            val protocolConfigureManual =
                ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureManualPortValue
            val protocolConfigureManualPortValue =
                ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureManualRadioButton
            val protocolConfigureManualRadioButton =
                ViewBindings.findChildViewById<RadioButton>(view, missingId) ?: return@run
            missingId = R.id.protocolConfigureOptimizeButton
            val protocolConfigureOptimizeButton =
                ViewBindings.findChildViewById<OpacityButton>(view, missingId) ?: return@run
            missingId = R.id.title
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.titleBar
            ViewBindings.findChildViewById<TitleBar>(view, missingId) ?: return@run
            // This cast assumes the layout root is a FrameLayout and throws ClassCastException if
            // it is not.
            val root = view as FrameLayout
            binding = PortViews(
                root,
                applyButton,
                linearLayoutPortSelection,
                primaryTextField,
                protocolConfigureAutomatic,
                protocolConfigureAutomaticPortValue,
                protocolConfigureAutomaticRadioButton,
                protocolConfigureManual,
                protocolConfigureManualPortValue,
                protocolConfigureManualRadioButton,
                protocolConfigureOptimizeButton
            )
            // Returning from inside run leaves onCreateView directly, so the throw below is
            // skipped.
            return root
        }
        // Reached only when one of the lookups above found no view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        // The keyboard is hidden only when there is both an activity and a focused view, and this
        // runs before super so the view is still attached.
        activity?.let { AppDialogs.hideKeyboard(it, it.currentFocus ?: return@let) }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become an empty bundle, so the require below reports the missing key
        // instead of failing on null.
        val bundle = arguments ?: Bundle()
        bundle.classLoader = PortArgs::class.java.classLoader
        require(bundle.containsKey("protocol")) {
            "Required argument \"protocol\" is missing and does not have an android:defaultValue"
        }
        args = PortArgs(bundle.getInt("protocol"))

        // Port selection is hidden for protocols 1 and 5
        binding!!.linearLayoutPortSelection.visibility = if (args.protocol != 1 && args.protocol != 5) {
            // This branch both configures the port section and yields VISIBLE as the visibility
            // value; for protocols 1 and 5 none of this setup runs.
            val btnApply = binding!!.applyButton
            val radioButtonAutomatic = binding!!.protocolConfigureAutomaticRadioButton
            val layoutAutomatic = binding!!.protocolConfigureAutomatic
            val textAutomaticPort = binding!!.protocolConfigureAutomaticPortValue
            val radioButtonManual = binding!!.protocolConfigureManualRadioButton
            val layoutManual = binding!!.protocolConfigureManual
            val manualTextField = binding!!.primaryTextField
            val descriptionTextView = binding!!.protocolConfigureManualPortValue

            // Setup the port configuration radio buttons.
            runBlocking {
                // In manual mode the manual radio is checked, the text field is enabled and the
                // manual layout is highlighted; otherwise the automatic side is highlighted and
                // the field is disabled but left clickable.
                if (viewModel.vyprPreferences.isPortManual(args.protocol)) {
                    radioButtonManual.isChecked = true
                    manualTextField.isEnabled = true
                    layoutAutomatic.setBackgroundResource(R.drawable.port_unselected)
                    setPortBackground(layoutManual, selected = true)
                } else {
                    radioButtonAutomatic.isChecked = true
                    manualTextField.isEnabled = false
                    manualTextField.isClickable = true
                    setPortBackground(layoutAutomatic, selected = true)
                    layoutManual.setBackgroundResource(R.drawable.port_unselected)
                }

                // Show the saved port in the manual text field
                manualTextField.setText(viewModel.vyprPreferences.getManualPort(args.protocol))
            }

            // If the user happens to change the selected radio button, this takes care of it.
            val autoModeListener = PortAutoModeListener(this, binding!!)
            // The listeners are attached only after isChecked has been set above, so the initial
            // state does not trigger them.
            radioButtonAutomatic.setOnCheckedChangeListener(autoModeListener)

            // If the user selects the radio button...
            val switchListener = PortSwitchListener(this, binding!!)
            radioButtonManual.setOnCheckedChangeListener(switchListener)

            // If the user selects the automatic layout.
            layoutAutomatic.setOnClickListener(ClickActionListener(binding!!, 13))

            // If the user selects the manual layout...
            layoutManual.setOnClickListener(
                SwitchClickListener(binding!!, 9)
            )

            // A logged-out user gets DefaultPorts.portRange, and a logged-in user gets the
            // protocol's range from the settings repository; first is the minimum and second is
            // the maximum.
            val port: Pair<Int, Int> = if (viewModel.accountManager.isLoggedIn().not()) {
                DefaultPorts.portRange
            } else {
                viewModel.settingsRepository.getUdpPortRange(args.protocol)
            }

            val minimumPort = port.first
            val maximumPort = port.second

            // Setup the listeners on the apply button.
            btnApply.setOnClickListener(ApplyClickListener(this))

            // Initialize port number TextView within radio button group
            runBlocking {
                // Fills the port value shown next to the automatic radio button.
                textAutomaticPort.text = viewModel.getAutomaticPort(args.protocol)
            }

            // Allowed port range (varies based on protocol)
            descriptionTextView.text = if (args.protocol == 1)
                getString(R.string.port_range, minimumPort, maximumPort) else
                getString(R.string.port_range_extra, 443, minimumPort, maximumPort)

            // TextChangeWatcher for the input field
            val textChangeWatcher = PortTextChangeListener(this)
            // The field's text changes reach PortTextChangeListener, which holds this fragment,
            // through the TextChangeWatcher wrapper.
            manualTextField.addTextWatcher(TextChangeWatcher(textChangeWatcher))

            // The same click listener handles every part of the text field.
            val textFieldClickListener = TaggedClickListener(binding!!, 8)

            manualTextField.setOnClickListener(textFieldClickListener)

            manualTextField.textInputLayout.setOnClickListener(textFieldClickListener)

            manualTextField.editText.setOnClickListener(textFieldClickListener)

            // Makes the keyboard's action key Done; pressing it is handled by the
            // PortEditorActionListener set below.
            manualTextField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

            manualTextField.editText.setOnEditorActionListener(PortEditorActionListener(binding!!))

            View.VISIBLE
        } else {
            View.GONE
        }

        // Optimize button
        val optimizeButton = binding!!.protocolConfigureOptimizeButton
        // Attached for every protocol, including 1 and 5, whose port section is hidden.
        optimizeButton.setOnClickListener(
            StartMtuClickListener(this)
        )

        // Observe the MTU state
        viewModel.globalStateManager.mtuTestResult.observe(viewLifecycleOwner, observer)
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    fun showInvalidPortDialog() {
        val activity = activity ?: return
        val title = activity.getString(R.string.invalid_port_title)
        val message = activity.getString(R.string.invalid_port_body)
        ModalDialogBuilder(activity)
            .apply {
                // The dialog can be closed with back, a touch outside, or OK.
                setCancelable(true)
                setTitle(title)
                setMessage(message)
                setPositiveButton(R.string.btn_ok)
                // show() returns the dialog, and the touch-outside setting is applied to that
                // shown dialog.
                show().setCanceledOnTouchOutside(true)
            }
    }

    /**
     * Shared by both layouts; the unselected drawable is the same one set directly in
     * onViewCreated.
     */
    fun setPortBackground(layout: LinearLayout, selected: Boolean) {
        layout.setBackgroundResource(if (selected) R.drawable.port_selected else R.drawable.port_unselected)
    }

    /**
     * Enables Apply when the checked mode differs from the saved mode or the typed port differs
     * from the saved port. For example, saved manual 443 with "443" typed and manual checked gives
     * false or false, so Apply is disabled; typing 444 enables it. Text that is not a number
     * becomes null on either side, so non-numeric saved and typed values count as equal.
     */
    fun refreshApplyButton() {
        runBlocking {
            val savedManualMode = viewModel.vyprPreferences.isPortManual(args.protocol)
            val currentManualMode = binding!!.protocolConfigureManualRadioButton.isChecked
            val enteredPort = binding!!.primaryTextField.text.toString().toIntOrNull()
            val textModified =
                enteredPort != viewModel.vyprPreferences.getManualPort(
                    args.protocol
                ).toIntOrNull()
            // The or operator evaluates both sides, and both values are already computed above
            // anyway.
            binding!!.applyButton.isEnabled = (savedManualMode != currentManualMode) or textModified
        }
    }

    /**
     * The port arrives in a Ref.ObjectRef whose element may be null; the mode passed with it is
     * whatever the manual radio button shows at call time.
     */
    fun validateFieldsAndSave(port: Ref.ObjectRef<Int?>) {
        runBlocking {
            viewModel.savePort(args.protocol, binding!!.protocolConfigureManualRadioButton.isChecked, port.element)
        }
    }
}
