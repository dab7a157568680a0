/*
 * Implements one shared click listener whose behavior is fixed at construction by an integer case
 * number, paired with a single untyped target that each case casts to the type it expects. A call
 * site must pair the right target with the right number; a mismatched pair fails with
 * ClassCastException only when the view is clicked, not when the listener is built. The cases
 * navigate between fragments, dismiss or cancel dialogs, open a web page, switch a text field
 * between hidden and visible password input, check radio buttons, and focus a DNS field with the
 * keyboard shown. Any number outside 0 to 12 falls into the default branch.
 */
package app.ui.clicks;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ext.FragmentExtensionsKt;
import app.util2.AppDialogs;
import app.util2.BrowserLauncher;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.BaseLocationPermissionFragment;
import com.rallerex.vyprvpn.app.ui.about.AboutFragment;
import com.rallerex.vyprvpn.app.ui.featuredetails.FeatureDetailsFragment;
import com.rallerex.vyprvpn.app.ui.protocol.ProtocolFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateViewModel;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.ActionOnlyNavDirections;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;

import databinding.DnsFragmentBinding;
import com.rallerex.vyprvpn.app.databinding.PortViews;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

import ui.WebPageDialog;



import app.perapp.ui.ConnectionPerAppAdapter;

import input.BorderedTextInputBinding;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Set once in the constructor and never changed; it picks the branch that onClick runs.
     */
    public final int caseIndex;
    /**
     * Receiver of the action; its runtime type must match the cast in the branch chosen by
     * caseIndex.
     */
    public final Object target;

    public ClickActionListener(Object obj, int i) {
        this.caseIndex = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // caseIndex selects which action this instance performs
        switch (this.caseIndex) {
            case 0:
                // Opens the port screen with protocol argument 2 through ProtocolToPortAction; the
                // sibling NavigationClickListener passes 1 in its own case 0.
                FragmentExtensionsKt.navigate((ProtocolFragment) this.target, new ProtocolToPortAction(2), null, 6);
                return;
            case 1:
                // The date picker's own positive-button click: the served library runs its
                // listeners and dismisses itself.
                ((MaterialDatePicker) this.target).dismiss();
                return;
            case 2:
                ((BaseLocationPermissionFragment) this.target).onOpenPermissionsClicked();
                return;
            case 3:
                ((AlertDialog) this.target).cancel();
                return;
            case 4:
                // Goes to the license screen using an action id that carries no arguments.
                FragmentExtensionsKt.navigate((AboutFragment) this.target, new ActionOnlyNavDirections(R.id.action_aboutFragment_to_licenseFragment), null, 6);
                return;
            case 5:
                ForceUpdateFragment forceUpdateFragment = (ForceUpdateFragment) this.target;
                BrowserLauncher browserLauncher = BrowserLauncher.INSTANCE;
                ForceUpdateViewModel value = forceUpdateFragment.getViewModel();
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                browserLauncher.getClass();
                // Opens a fixed support article in a browser, using the clicked view's context
                // rather than the fragment's.
                BrowserLauncher.openUrl(context, "https://support.provider.example/hc/en-us/articles/360038740932");
                return;
            case 6:
                ((ConnectionPerAppAdapter.PerAppCallbacks) this.target).onIconClicked();
                return;
            case 7:
                BorderedTextInput borderedTextInput = (BorderedTextInput) this.target;
                BorderedTextInputBinding binding = borderedTextInput.viewBinding;
                // 129 = TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                if (borderedTextInput.getEditText().getInputType() == 129) {
                    // Hidden becomes visible: input type 1 is plain text, and the toggle label
                    // switches to the secondary text.
                    borderedTextInput.getEditText().setInputType(1);
                    ((AppCompatTextView) binding.passwordToggleTextView).setText(borderedTextInput.secondaryText);
                } else {
                    // Any input type other than the hidden password type, not only plain text, is
                    // switched to hidden with the show label.
                    borderedTextInput.getEditText().setInputType(129);
                    ((AppCompatTextView) binding.passwordToggleTextView).setText(borderedTextInput.passwordShowText);
                }
                // Applied after either branch, because changing the input type to a password type
                // can switch the field to a monospace typeface.
                Typeface typeface = ResourcesCompat.getFont(borderedTextInput.getContext(), R.font.rubik_bold);
                borderedTextInput.getEditText().setTypeface(typeface);
                return;
            case 8:
                ((RadioButton) ((MultiLineRadioButton) this.target).binding.radioButton).setChecked(true);
                return;
            case 9:
                ((WebPageDialog) this.target).dismiss();
                return;
            case 10:
                DnsFragmentBinding dnsFragmentBinding = (DnsFragmentBinding) this.target;
                CompoundButton compoundButton = dnsFragmentBinding.thirdPartyRadioButton;
                BorderedTextInput borderedTextInput2 = dnsFragmentBinding.primaryTextField;
                // The container is clicked only while the radio button is off, so a repeat click
                // does not run the container's handler again.
                if (!compoundButton.isChecked()) {
                    dnsFragmentBinding.thirdPartyContainer.callOnClick();
                }
                AppDialogs appDialogs = AppDialogs.INSTANCE;
                Context context2 = borderedTextInput2.getEditText().getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                TextInputEditText editText = borderedTextInput2.getEditText();
                appDialogs.getClass();
                // The keyboard is shown on the primary DNS field whether or not the option was
                // already selected, so the user can type at once.
                AppDialogs.showKeyboard(context2, editText);
                return;
            case 11:
                FragmentExtensionsKt.navigateToMain((FeatureDetailsFragment) this.target);
                return;
            case 12:
                // The text field's own password-toggle click: the served library handles it.
                return;
            default:
                ((PortViews) this.target).protocolConfigureAutomaticRadioButton.setChecked(true);
                return;
        }
    }
}
