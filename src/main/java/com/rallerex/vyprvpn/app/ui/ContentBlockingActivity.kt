/*
 * A transparent activity that shows only the malicious-content warning modal for the URI passed in
 * the "uri_blocking" extra.
 */
package com.rallerex.vyprvpn.app.ui

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import actions.ModalActionCallback
import callbacks.ModalCancelCallback

@AndroidEntryPoint
class ContentBlockingActivity : Hilt_ContentBlockingActivity() {

    @Inject
    lateinit var businessLogic: BusinessLogicVpn

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so both callbacks always receive a non-null
        // URI.
        val uri = intent.getStringExtra("uri_blocking") ?: ""
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(this, android.R.color.transparent)
        )
        // Action code 1 and the URI go to the action callback. finish is passed as the last
        // argument, so the modal controls when this activity closes.
        ModalHelper.showTextModal(
            this,
            ModalHelper.MODAL.MALICIOUS_WARNING,
            ModalActionCallback(1, this, uri),
            ModalCancelCallback(this, uri),
            ::finish
        )
    }
}
