/*
 * Shows a full-screen support menu with no title and three entries. Contact support and bug report
 * each open the mail support dialog through the shared UI controller, each with a different type.
 * Feature request opens a web page through an ACTION_VIEW intent. After a click on any of these
 * entries the dialog is passed to onDismiss, and four spacer views around the content use the
 * inherited outer-area listener. The instance is retained across configuration changes, and
 * onDestroyView relies on that to keep the dialog alive.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.VpnUiController;
import com.rallerex.vyprvpn.app.frontend.ui.VpnActivity;
import com.rallerex.vyprvpn.app.frontend.ui.VpnDialogFragment;

public class SupportDialogFragment extends VpnDialogFragment {
    private View mDialogView;

    private View.OnClickListener mDialogEntriesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_contact_support:
                    // The cast requires the host activity to be a VpnActivity; any other host
                    // throws ClassCastException.
                    VpnUiController.getInstance().showMailSupportDialog((VpnActivity) getActivity(),
                            MailSupportDialogFragment.MailSupportType.CONTACT_SUPPORT);
                    break;
                case R.id.btn_feature_request:
                    String url = "http://ideas.vpnvendor.example";
                    // The system picks the app that handles the URI; startActivity throws
                    // ActivityNotFoundException when no installed app can view it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;
                case R.id.btn_report_bug:
                    VpnUiController.getInstance().showMailSupportDialog((VpnActivity) getActivity(),
                            MailSupportDialogFragment.MailSupportType.BUG_REPORT);
                    break;
            }

            // Runs after every click this listener gets, whichever branch ran, so the menu closes
            // once a choice is made.
            onDismiss(getDialog());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retention is what the check in onDestroyView tests before it clears the dismiss message.
        setRetainInstance(true);

        setStyle(STYLE_NO_TITLE, R.style.fullscreen_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the dialog framework places the returned view itself.
        mDialogView = inflater.inflate(R.layout.fragment_support, container, false);

        mDialogView.findViewById(R.id.btn_contact_support).setOnClickListener(mDialogEntriesListener);
        mDialogView.findViewById(R.id.btn_feature_request).setOnClickListener(mDialogEntriesListener);
        mDialogView.findViewById(R.id.btn_report_bug).setOnClickListener(mDialogEntriesListener);

        // The four spacer views surround the entries, so taps beside the menu reach the outer-area
        // listener instead of the entries.
        mDialogView.findViewById(R.id.support_space_up).setOnClickListener(mOuterAreaClickListener);
        mDialogView.findViewById(R.id.support_space_left).setOnClickListener(mOuterAreaClickListener);
        mDialogView.findViewById(R.id.support_space_right).setOnClickListener(mOuterAreaClickListener);
        mDialogView.findViewById(R.id.support_space_down).setOnClickListener(mOuterAreaClickListener);

        return mDialogView;
    }

    @Override
    public void onDestroyView() {
        // keep a retained dialog from being dismissed when its view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
