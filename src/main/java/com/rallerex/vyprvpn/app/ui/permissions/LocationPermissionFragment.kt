/*
 * Runs a screen that guides the user to grant fine and then background location, and removes
 * itself from navigation once background location is held. The button calls
 * checkLocationPermissions. That method either asks the system for permissions, shows a modal that
 * leads to a new request or to the app settings, or leaves the screen. After a grant,
 * onRequestPermissionsResult runs the same check again, so a fine-location grant moves the flow on
 * to background location. onResume leaves the screen as soon as background location is granted,
 * which covers a return from the settings.
 */
package com.rallerex.vyprvpn.app.ui.permissions

import android.Manifest
import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.OpacityButton
import vpn.client.android.app.common.extensions.openApplicationSettings
import vpn.client.android.app.common.extensions.popFromNavController
import vpn.client.android.app.viewmodel.permissions.LocationPermissionViewModel

class LocationPermissionFragment : BaseFragment<LocationPermissionViewModel>() {

    companion object {
        /**
         * onRequestPermissionsResult handles only results that carry this code; the
         * background-only request below sends 112 instead.
         */
        private const val LOCATION_REQUEST_PERMISSION_CODE = 111
    }

    override fun getViewModelClass(): Class<out LocationPermissionViewModel> = LocationPermissionViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_permissions_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the first grant result is read. A grant re-runs the check. A denial after which the
     * system would still show a rationale leaves the screen. A denial without one, such as after a
     * permanent refusal, keeps the user here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_REQUEST_PERMISSION_CODE) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermissions()
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                popFromNavController()
            }
        }
    }

    /**
     * The check runs on every resume, so granting background location in the settings and coming
     * back closes this screen.
     */
    override fun onResume() {
        context?.let { context ->
            if (ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                popFromNavController()
            }
            super.onResume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<OpacityButton>(R.id.fpl_open_permissions).setOnClickListener { checkLocationPermissions() }
    }

    /**
     * Decision order: with fine and background location both granted, leave. With only fine
     * granted, a background rationale leads to a modal whose confirm requests background location
     * on Android 11+ or opens the settings on older versions, and no rationale leads to a settings
     * modal. Without fine location, a rationale leads to a settings modal, and otherwise the
     * system dialog is shown.
     */
    fun checkLocationPermissions() {
        context?.let { context ->
            val permission = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)

            if (permission == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    popFromNavController()
                } else if (shouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION)) {
                    showPermissionModal {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            requestPermissions(arrayOf(ACCESS_BACKGROUND_LOCATION), 112)
                        } else {
                            openApplicationSettings()
                        }
                    }
                } else {
                    showPermissionModal { openApplicationSettings() }
                }
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionModal { openApplicationSettings() }
            } else {
                // From Android 11 on, only fine location is requested here; background location follows separately
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_PERMISSION_CODE)
                } else {
                    // Before Android 11, fine and background location are requested together in
                    // one dialog.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            ACCESS_BACKGROUND_LOCATION
                        ),
                        LOCATION_REQUEST_PERMISSION_CODE
                    )
                }
            }
        }
    }

    fun showPermissionModal(f: () -> Unit) {
        // Without an attached context no modal is shown and the screen stays.
        context?.let {
            // Confirming runs f and leaves the screen; cancelling only leaves the screen
            ModalHelper.showModal(it, ModalHelper.MODAL.UPDATE_LOCATION_SETTINGS, click = {
                f()
                popFromNavController()
            }, cancel = { popFromNavController() })
        }
    }
}
