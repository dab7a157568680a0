package com.rallerex.vyprvpn.app.ui.login

/**
 * Handle the on clicked action for the option to ask a user if they want to see whats available
 * because their subscription isn't valid.
 *
 * @param viewModel The [LoginViewModel] whose navigator handles the action.
 * @return The function to be run when the option is clicked.
 */
internal fun missingSubscriptionAction(viewModel: LoginViewModel): () -> Unit = {
    viewModel.refreshWebControlUri()
}
