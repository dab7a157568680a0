/*
 * Completion handler that clears the view model's submitJob whether the job succeeded, failed or
 * was cancelled, which lets a new report be submitted.
 */
package com.rallerex.vyprvpn.app.ui.contact

class OnSubmitJobCompleted(private val viewModel: ContactViewModel) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        viewModel.submitJob = null
        timber.log.Timber.d("submitReport Job completed")
    }
}
