package com.rallerex.vyprvpn.app.ui.contact;

import android.text.TextUtils;
import android.view.View;

import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.app.common.Resource;

import app.callbacks.CallbackDispatcher;

import kotlin.coroutines.CoroutineContext;

import coroutines.BuildersKt;

import scheduling.DefaultScheduler;

import databinding.ContactBinding;

public final class ContactSubmitClickListener implements View.OnClickListener {
    public final ContactBinding binding;
    public final ContactFragment fragment;

    public ContactSubmitClickListener(ContactBinding binding,final ContactFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String text = String.valueOf(binding.emailInput.getText());
        // An empty field falls back to fragment.email. Whitespace-only text is not empty and is
        // sent as typed.
        String email2 = TextUtils.isEmpty(text)? fragment.email : text;
        ContactViewModel viewModel = (ContactViewModel) fragment.viewModelLazy.getValue();
        String summary = String.valueOf(binding.summaryInput.getText());
        String report = String.valueOf(binding.reportInput.getText());
        boolean contactPremiumSupport = binding.premiumSupportCheckBox.isChecked();
        boolean reportBug = fragment.reportBug;
        boolean logAttached = fragment.includeTroubleshootingLog;
        // A LOADING resource with no data is handed over before the coroutine starts, so it
        // precedes any result of this submit.
        viewModel.submitStatus.l(new Resource(Status.LOADING, null, null, null));
        // Runs on the default dispatcher with the view model's exception handler. The completion
        // callback runs whether the job succeeds, fails or is cancelled.
        BuildersKt.launch(
                        viewModel.scope,
                CoroutineContext.Element.DefaultImpls.plus(DefaultScheduler.INSTANCE, viewModel.exceptionHandler),
                null,
                new ContactViewModel$submitReport$1(viewModel, email2, reportBug, report, summary, contactPremiumSupport, logAttached, null), 2
        ).invokeOnCompletion(new CallbackDispatcher(viewModel, 6));
    }
}
