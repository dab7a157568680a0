/*
 * Runs one of several click actions chosen by the type number fixed at construction, casting
 * target to the object that action needs. Branches navigate from a fragment, pop the back stack,
 * refresh account web control data, open a web page, open this app's system settings, or pass the
 * click on to a nested view. Type values outside 0 to 8 reach the default branch, which expects
 * PortViews and checks its manual protocol option.
 */
package app.cynero;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.about.AboutFragment;
import com.rallerex.vyprvpn.app.ui.account.AccountFragment;
import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment;
import com.rallerex.vyprvpn.app.ui.support.SupportFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateViewModel;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;

import account.ui.AccountViewModel;
import app.ext.FragmentExtensionsKt;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.fragment.NavHostFragment;
import com.rallerex.vyprvpn.app.databinding.PortViews;
import databinding.DnsFragmentBinding;
import kotlin.jvm.internal.Intrinsics;
import app.util2.AppDialogs;
import app.util2.BrowserLauncher;

import zendesk.classic.messaging.MessagingActivity;

public final class SwitchClickListener implements View.OnClickListener
{
	public final Object target;
	public final int type;

	public SwitchClickListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onClick(final View it)
	{
		switch (this.type)
		{
			case 0: {
				CyneRoFragment fragment = (CyneRoFragment) this.target;
				// ActionOnlyNavDirections carries only an action id and no arguments.
				FragmentExtensionsKt.navigate(fragment,
						new ActionOnlyNavDirections(R.id.action_cyneRoFragment_to_chooseTrustedNetworkFragment), null, 6);

				return;
			}
			case 1: {
				// The date picker's own header-toggle click: the served library switches the input
				// mode itself when its toggle is clicked.
				final MaterialDatePicker materialdatepicker = (MaterialDatePicker) this.target;
				// getView is null when the picker's view has not been created yet or has already
				// been destroyed, and in that case the click does nothing.
				View pickerView = materialdatepicker.getView();
				if (pickerView != null) {
					pickerView.findViewById(R.id.mtrl_picker_header_toggle).performClick();
				}

				return;
			}
			case 2: {
				AboutFragment fragment = (AboutFragment) this.target;
				FragmentExtensionsKt.navigate(fragment,
						new ActionOnlyNavDirections(R.id.action_aboutFragment_to_reportingFragment), null, 6);
				return;
			}
			case 3: {
				SupportFragment fragment = (SupportFragment) this.target;
				// Pops the top back-stack entry of the support fragment's NavController, returning
				// to the previous destination.
				NavHostFragment.findNavController(fragment).popBackStack();

				return;
			}
			case 4: {
				// Asks the account manager to refresh its web control URI; the click passes no
				// data into the call.
				AccountFragment fragment = (AccountFragment) this.target;
				((AccountViewModel) fragment.getViewModel()).accountManager.refreshWebControlUri();
				return;
			}
			case 5: {
				ForceUpdateFragment fragment = (ForceUpdateFragment) this.target;
				BrowserLauncher browserLauncher = BrowserLauncher.INSTANCE;
				ForceUpdateViewModel viewModel2 = (ForceUpdateViewModel) fragment.getViewModel();
				Context context = it.getContext();
				Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
				browserLauncher.getClass();
				BrowserLauncher.openUrl(context, "https://www.vpn-provider.example/vpn-apps/vpn-for-android");

				return;
			}
			case 6: {
				MessagingActivity activity = (MessagingActivity) this.target;
				String[] stringArray = MessagingActivity.DOCUMENT_TYPES;
				// Opens the system app-details settings page for this app's own package, addressed
				// by a package: URI built from getPackageName.
				final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);

				return;
			}
			case 7: {
				BorderedTextInput input = (BorderedTextInput) this.target;
				// Forwards the click to the inner edit text, so a click on the view holding this
				// listener runs the edit text's own click handling.
				input.getEditText().callOnClick();
				return;
			}
			case 8: {
				DnsFragmentBinding binding = (DnsFragmentBinding) this.target;
				boolean isChecked = binding.thirdPartyRadioButton.isChecked();
				// The third-party container is clicked only when its radio button is not yet
				// checked, so repeat taps do not select it again. The keyboard is then shown for
				// the primary DNS field either way.
				if (!isChecked) {
					binding.thirdPartyContainer.callOnClick();
				}
				AppDialogs appDialogs = AppDialogs.INSTANCE;
				Context context2 = ((View) it).getContext();
				Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
				TextInputEditText customDnsInput = binding.primaryTextField.getEditText();
				appDialogs.getClass();
				AppDialogs.showKeyboard(context2, customDnsInput);
				return;
			}
			default: {
				PortViews views = (PortViews) this.target;
				views.protocolConfigureManualRadioButton.setChecked(true);
				return;
			}
		}
	}
}
