package app.messaging.di;

import android.net.Uri;

import ui.attachment.AttachmentActionListener;
import attachments.AttachmentPickers;
import zendesk.classic.messaging.MessagingActivity;

public final class AttachmentListener implements AttachmentActionListener {
    public final MessagingActivity activity;

    public AttachmentListener(MessagingActivity activity) {
        this.activity = activity;
    }

    /**
     * Requires the activity's pickers to be registered first; otherwise this throws rather than
     * launching anything.
     */
    @Override
    public void onSelectMediaClicked() {
        g.d_2 galleryPicker = this.activity.m.galleryPicker;
        // the launcher is only set once the pickers have been registered
        if (galleryPicker == null) {
            gd.h_2.j("galleryPicker");
            throw null;
        }
        // A fresh request is built on every click.
        g.g_2 request = new g.g_2();
        request.a = h.e_2.a;
        galleryPicker.a(request);
    }

    @Override
    public void onSelectDocumentClicked() {
        // The document types come from a static array on MessagingActivity and are passed to the
        // picker unchanged.
        AttachmentPickers pickers = this.activity.m;
        String[] documentTypes = MessagingActivity.n;
        g.d_2 documentPicker = pickers.documentPicker;
        // the launcher is only set once the pickers have been registered
        if (documentPicker == null) {
            gd.h_2.j("documentPicker");
            throw null;
        }
        documentPicker.a(documentTypes);
    }

    @Override
    public void onTakePhotoClicked() {
        // The URI is created and stored on the activity before the permission check, so it is set
        // even when only the permission request goes out.
        MessagingActivity activity = this.activity;
        activity.b = activity.j.createUriToSaveTakenPicture();
        // The picture is taken only when this check returns 0.
        if (m0.a_2.a(activity.k.a, "android.permission.CAMERA") == 0) {
            activity.m.takePicture(activity.b);
            return;
        }
        // ask for the camera permission first
        k0.a_2.e(activity.k.a, new String[]{"android.permission.CAMERA"}, 1001);
    }
}
