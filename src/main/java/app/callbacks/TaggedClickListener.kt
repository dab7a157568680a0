/*
 * Routes a view click to one handler, chosen by the integer tag given at construction, and casts
 * the untyped target to the object that handler needs. Tag 0 drives bottom navigation and a hidden
 * developer menu on the main activity. The other tags open the privacy policy page, forward a sort
 * request, focus an input and raise the keyboard, navigate from fragments, clear an input, expand
 * or collapse a list group, or open manual port entry. Each instance serves one tag, so the caller
 * must pair each tag with a target of the matching type or the cast throws.
 */
package app.callbacks

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions

import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.util.OpenForceUpdateCall
import com.rallerex.vyprvpn.app.common.util.ShowRateUsModal
import com.rallerex.vyprvpn.app.common.util.ShowStartTroubleshootModal
import com.rallerex.vyprvpn.app.common.util.OpenForceUpdateScreen
import com.rallerex.vyprvpn.app.common.util.StartDevMode
import com.rallerex.vyprvpn.app.common.util.ResetToFastestAction
import com.rallerex.vyprvpn.app.common.exception.CrashTestException
import app.constraints.RoomQueryFunction
import app.database.workspec.QueryFunction
import com.rallerex.vyprvpn.app.databinding.PortViews
import databinding.EmailConfirmationBinding
import app.ext.FragmentExtensionsKt
import app.mainscreen.ActionMainFragmentToLaunchFragment
import app.perapp.ui.ServerListAdapter
import app.cynero.DatabaseQueryFunction
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.app.ui.about.AboutFragment
import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import com.rallerex.vyprvpn.app.ui.main.MainFragment
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.util2.AppDialogs
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.BottomNavItemView
import com.rallerex.vyprvpn.repository.DefaultUrlRegistry
import ui.ListDialogs
import ui.WebPageDialog
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

/**
 * The target is stored as Any? and cast inside each branch. Only tag 2 casts to a nullable type,
 * so a null target is ignored there, while every other branch fails on null.
 */
class TaggedClickListener(val target: Any?, val tag: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any tag other than 0 to 7, including negative values, falls to the last branch and is
        // treated as port views.
        when (tag) {
            0 -> {
                val main = (target as MainActivity)

                val tapCount = main.devModeState

                // The clicked view must be a bottom nav item. Item 2 maps to customize and item 1
                // to main, and any other item maps to the server screen.
                val index = (v as BottomNavItemView)
                val destination = when {
                    index == main.binding.bottomNavItem2 -> R.id.customizeFragment
                    index == main.binding.bottomNavItem1 -> R.id.mainFragment
                    else -> R.id.serverFragment
                }

                // Tapping the tab of the screen already shown never navigates. On the customize
                // and main tabs the tap counts toward the developer menu instead. Example: three
                // taps on the already open main tab raise the count from 0 to 3 and open the
                // dialog.
                if (main.navController.currentBackStackEntry?.destination?.id == destination) {
                    if (destination == R.id.customizeFragment || destination == R.id.mainFragment) {
                        // If the dev-mode state holder has no value, repeated taps are not counted
                        // and nothing happens.
                        tapCount.value?.let { state ->
                            state.clickCount++

                            if (state.clickCount >= 3) {
                                Logger.log.info("Dev mode started")

                                // Each entry pairs the label shown in the list with the action run
                                // on the chosen context. The last entry throws CrashTestException
                                // when picked.
                                val actions = arrayOf<Pair<String, (Context) -> Unit>>(
                                    "Show modal" to { context: Context -> QueryFunction(5)(context) },
                                    "Reset to fastest" to ResetToFastestAction(state),
                                    "Rate us modal" to ShowRateUsModal,
                                    "Start Troubleshooting" to ShowStartTroubleshootModal,
                                    "Force Update" to OpenForceUpdateScreen,
                                    "Force Update call" to OpenForceUpdateCall,
                                    "Contact with troubleshoot logs" to { context: Context -> DatabaseQueryFunction(7)(context) },
                                    "Crash it!" to { _: Context -> throw CrashTestException() }
                                )
                                // The labels are mapped from the same array in the same order, so
                                // a chosen position lines up with its action in StartDevMode.
                                ListDialogs.createListDialog(
                                    main,
                                    actions.map { a -> a.first }.toTypedArray(),
                                    StartDevMode(actions, main),
                                    R.string.dev_dialog_title
                                ).show()

                                // The count is reset after the dialog is shown, so another three
                                // taps are needed to open it again.
                                state.clickCount = 0
                            }
                        }
                    }
                } else {
                    // Reset click count when navigating to another destination
                    main.devModeState.value?.clickCount = 0
                    // Launch single top avoids stacking a second copy of the destination. Popping
                    // up to the main screen, non-inclusive, leaves main as the only entry below
                    // any tab.
                    main.navController.navigate(
                        destination,
                        null,
                        NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(R.id.mainFragment, false).build()
                    )
                }
            }
            1 -> {
                val vm = (target as AboutFragment).viewModel
                // Looks up the privacy policy URL in the settings registry and shows it in a web
                // dialog that uses the clicked view's context.
                WebPageDialog(v.getContext(), vm.settingsRepository.getRegistryUrl(DefaultUrlRegistry.PRIVACY_POLICY)).show()
            }
            2 -> (target as ServerListAdapter.Listener?)?.onSortClicked()
            3 -> (target as BorderedTextInput).apply {
                // The keyboard is requested only when the clicked view actually takes focus, and
                // it is shown for the target's edit text.
                if (v.requestFocus()) {
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(editText, InputMethodManager.SHOW_FORCED)
                }
            }
            // Passes the auto-reconnect action together with AUTOMATIC_RECONNECT as the
            // destination after login; navigateToSubpage decides how to use them.
            4 -> (target as CustomizeFragment).navigateToSubpage(
                ActionOnlyNavDirections(R.id.action_customizeFragment_to_autoReconnectFragment),
                LoginFragment.DestinationAfterLogin.AUTOMATIC_RECONNECT
            )
            5 -> (target as EmailConfirmationBinding).input.setText(null)
            // Toggles one group of an expandable list by hand. It flips the group's expanded flag,
            // refreshes the header row, and reports the child rows as removed or inserted. Nothing
            // happens when the holder has no listener.
            6 -> (target as GroupViewHolder).apply {
                val groupAdapter = listener as ExpandableRecyclerViewAdapter<*, *>?
                if (groupAdapter != null) {
                    val flatPosition = bindingAdapterPosition
                    val controller = groupAdapter.expandCollapseController
                    val adapter = controller.listener as ExpandableRecyclerViewAdapter<*, *>
                    val expandableList = controller.expandableList
                    // Converts the holder's flat adapter position into a group index within the
                    // expandable list.
                    val listPosition = expandableList.getUnflattenedPosition(flatPosition)
                    val groups = expandableList.groups
                    val expandedGroups = expandableList.expandedGroupIndexes
                    val groupPos = listPosition.groupPos
                    if (expandedGroups[groupPos]) {
                        // Collapse the group and remove its children
                        expandedGroups[groupPos] = false
                        // The header's flat position is the sum of visible rows in all earlier
                        // groups. Example: group 0 expanded with 3 children gives 4 rows, and
                        // group 1 collapsed gives 1 row, so the header of group 2 is at 5 and its
                        // first child at 6.
                        var groupFlatPosition = 0
                        for (i in 0 until groupPos) {
                            groupFlatPosition += expandableList.numberOfVisibleItemsInGroup(i)
                        }
                        val firstChildPosition = groupFlatPosition + 1
                        // A null item list counts as zero children, so an empty group only gets
                        // its header refreshed.
                        val childCount = groups[listPosition.groupPos].items?.size ?: 0
                        // The header row is rebound so it can draw its new expanded or collapsed
                        // state.
                        adapter.notifyItemChanged(groupFlatPosition)
                        if (childCount > 0) {
                            adapter.notifyItemRangeRemoved(firstChildPosition, childCount)
                        }
                    } else {
                        // Expand the group and insert its children
                        expandedGroups[groupPos] = true
                        // This uses the same header position and child count as the collapse path,
                        // but here the children are reported as inserted just after the header.
                        var groupFlatPosition = 0
                        for (i in 0 until groupPos) {
                            groupFlatPosition += expandableList.numberOfVisibleItemsInGroup(i)
                        }
                        val firstChildPosition = groupFlatPosition + 1
                        val childCount = groups[listPosition.groupPos].items?.size ?: 0
                        adapter.notifyItemChanged(groupFlatPosition)
                        if (childCount > 0) {
                            adapter.notifyItemRangeInserted(firstChildPosition, childCount)
                        }
                    }
                }
            }
            7 -> (target as MainFragment).apply {
                // Goes to the connection type screen when logged in, otherwise to the launch screen
                // with argument 0.
                if (viewModel.accountManager.isLoggedIn()) {
                    FragmentExtensionsKt.navigateWithOptions(this, ActionOnlyNavDirections(R.id.action_mainFragment_to_connectionTypeFragment), null)
                } else {
                    FragmentExtensionsKt.navigateWithOptions(this, ActionMainFragmentToLaunchFragment(0), null)
                }
            }
            else -> (target as PortViews).apply {
                // Selects manual protocol entry by simulating a click on its row, but only if its
                // radio button is not already checked. It then opens the keyboard on the primary
                // text field.
                if (!protocolConfigureManualRadioButton.isChecked) { protocolConfigureManual.callOnClick() }
                primaryTextField.apply {
                    AppDialogs.showKeyboard(editText.context, editText)
                }
            }
        }
    }
}
