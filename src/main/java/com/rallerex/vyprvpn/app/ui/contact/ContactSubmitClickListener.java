package com.rallerex.vyprvpn.app.ui.contact;

import android.text.TextUtils;
import android.view.View;

import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.app.common.Resource;

import bindings.FragmentContactBinding;

public final class ContactSubmitClickListener implements View.OnClickListener {
    public final FragmentContactBinding binding;
    public final ContactFragment fragment;

    public ContactSubmitClickListener(FragmentContactBinding binding,final ContactFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String text = String.valueOf(binding.reportBugEmailTextbox.getText());
        // An empty field falls back to fragment.email. Whitespace-only text is not empty and is
        // sent as typed.
        String email2 = TextUtils.isEmpty(text)? fragment.getEmail() : text;
        ContactViewModel viewModel = fragment.getViewModel();
        String ticket = String.valueOf(binding.reportBugTicketNumberTexbox.getText());
        String report = String.valueOf(binding.reportBugDescriptionTextbox.getText());
        boolean includeLogs = binding.reportBugIncludeLogsCheckBox.isChecked();
        boolean reportBug = fragment.getReportBug();
        boolean logAttached = fragment.getIncludeTroubleshootingLog();
        // A LOADING resource with no data is handed over before the upload starts, so it
        // precedes any result of this submit.
        viewModel.getResult().setValue(new Resource(Status.LOADING, null, null, null));
        // The upload runs in the app's scope with the view model's exception handler; its
        // completion clears the running job whether it succeeds, fails or is cancelled.
        viewModel.submitReport(email2, reportBug, ticket, report, includeLogs, logAttached);
    }
}
