package com.rallerex.vyprvpn.app.ui.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import androidx.navigation.fragment.findNavController
import app.ext.FragmentExtensionsKt
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType
import util.PermissionUtils
import app.util2.BrowserLauncher
import app.util2.TextHighlighter

/**
 * Location permission screen used on Android versions prior to S.
 */
class LocationPermissionFragmentPriorS : Hilt_LocationPermissionFragmentPriorS() {

    /**
     * Launcher for requesting one or more location permissions at once.
     */
    private val multiplePermissionsLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { context?.let { if (hasLocationPermission(it)) findNavController().popBackStack() } }

    /**
     * Launcher for a single permission; its result is ignored, the state is re-checked in [onResume].
     */
    private val singlePermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    /**
     * The title highlights the location word inside the title string; the final argument is passed
     * through to TextHighlighter as given.
     */
    override fun setupViews() {
        binding!!.apply {
            val locationLogo = getString(R.string.location_perm_title)
            val locationPart = getString(R.string.location)
            TextHighlighter.highlightText(
                fplTitle, locationLogo, locationPart, null, R.color.carousel_highlight_text, 40
            )
            fplOpenPermissions.text = getText(R.string.perm_location_next)
            when (LocationPermissionFragmentPriorSArgs.fromBundle(requireArguments()).flowType) {
                LocationPermissionType.FOREGROUND -> {
                    fplDescription.text = getText(R.string.connection_details_rationale)
                    fplImage.setImageResource(R.drawable.ic_hero_update_permissions)
                }
                LocationPermissionType.BACKGROUND -> {
                    fplDescription.text = getText(R.string.location_perm_description)
                    fplImage.setImageResource(R.drawable.ic_hero_update_permissions)
                }
            }
        }
    }

    /**
     * Called when the user taps the button that grants access.
     *
     * Leaves the screen when access is already there, otherwise requests the permissions
     * or shows the settings modal, depending on the `PermissionFlowType`.
     */
    override fun onOpenPermissionsClicked() {
        // A detached fragment has no context, so the click is ignored.
        val context = context ?: return
        if (hasLocationPermission(context)) {
            findNavController().popBackStack()
            return
        }
        when (LocationPermissionFragmentPriorSArgs.fromBundle(requireArguments()).flowType) {
            LocationPermissionType.FOREGROUND -> {
                // In this flow an earlier denial leaves the screen instead of asking again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    findNavController().popBackStack()
                    return
                }
                multiplePermissionsLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
            }
            LocationPermissionType.BACKGROUND -> {
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Fine location is granted; background location is still missing
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        // Here the modal's positive button asks for background location instead of
                        // opening the app settings.
                        showSettingsModal {
                            singlePermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        }
                        return
                    }
                    // Without a rationale, the modal keeps its default action of opening the app
                    // settings.
                    showSettingsModal()
                    return
                }
                // User previously denied; show the modal that leads to the app settings
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showSettingsModal()
                    return
                }
                // From Android R, background location cannot be requested together with fine
                // location, so only fine location is asked for here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    multiplePermissionsLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                    return
                }
                multiplePermissionsLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                )
            }
        }
    }

    /**
     * Checks whether the access needed by the current flow is already there.
     */
    private fun hasLocationPermission(context: Context): Boolean {
        return when (LocationPermissionFragmentPriorSArgs.fromBundle(requireArguments()).flowType) {
            LocationPermissionType.FOREGROUND -> {
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            }
            LocationPermissionType.BACKGROUND -> {
                // This flow also checks the device location settings, so a granted permission
                // alone does not close the screen.
                PermissionUtils.isLocationSettingsEnabled(context) &&
                    BrowserLauncher.isBackgroundLocationPermissionGranted(context)
            }
        }
    }

    /**
     * Re-checks the state whenever the screen comes back, and leaves it once access is there.
     */
    override fun onResume() {
        val context = context ?: return
        // This catches changes made outside the launchers, such as in the app settings or through
        // the single launcher, whose result is ignored.
        if (hasLocationPermission(context)) {
            findNavController().popBackStack()
        }
        super.onResume()
    }

    /**
     * Shows the modal about updating the location settings.
     *
     * @param positiveAction Action to run on positive button.
     */
    private fun showSettingsModal(positiveAction: () -> Unit = { FragmentExtensionsKt.openAppSettings(this) }) {
        val context = context ?: return
        val modal = ModalHelper.MODAL.UPDATE_LOCATION_SETTINGS
        // The negative action always leaves the screen.
        ModalHelper.showTextModal(context, modal, { positiveAction() }, { findNavController().popBackStack() })
    }
}
