package com.rallerex.vyprvpn.app.ui.settings

import androidx.fragment.app.Fragment
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import app.ext.FragmentExtensionsKt
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainTvActivity
import com.rallerex.vyprvpn.app.ui.eula.EulaTvFragment
import com.rallerex.vyprvpn.app.ui.license.LicenseTvFragment
import com.rallerex.vyprvpn.app.ui.support.SupportTvFragment

/**
 * Opens a TV settings entry: with [actionId] that navigation action; otherwise the entry's page in
 * the detail pane, or, for log out, the activity's log out.
 */
internal fun SettingsMainTvFragment.navigateTo(item: SettingsMenuItem, actionId: Int = 0) {
    if (actionId != 0) {
        // Change password's screen takes the e-mail address to prefill ("email"; a null default is
        // not put in the arguments): the account's, shown on this screen, if any.
        val email = binding?.settingsProfileTv?.text?.toString()?.ifEmpty { null }
        FragmentExtensionsKt.navigateWithOptions(this, object : NavDirections {
            override val actionId = actionId
            override val arguments = bundleOf("email" to email)
        }, null)
        return
    }
    val page: Fragment = when (item) {
        SettingsMenuItem.CHANGE_PASSWORD -> return navigateTo(item, R.id.action_settings_main_tv_fragment_to_change_pw)
        SettingsMenuItem.LOG_OUT -> return (requireActivity() as MainTvActivity).logout()
        SettingsMenuItem.SUPPORT -> SupportTvFragment()
        SettingsMenuItem.LICENSES -> LicenseTvFragment()
        SettingsMenuItem.EULA -> EulaTvFragment()
    }
    showDetail(page)
}

/** Shows [page] in the detail pane, in place of the one shown before. */
internal fun SettingsMainTvFragment.showDetail(page: Fragment) {
    childFragmentManager.beginTransaction().replace(R.id.settingsDetailContainer, page).commit()
}
