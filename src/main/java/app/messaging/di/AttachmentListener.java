/*
 * Turns the three attachment actions of the messaging screen into pickers held on the
 * MessagingActivity: an image-only gallery picker, a document picker given the activity's document
 * types, and a camera capture gated on the camera permission. Each action reads its launcher or
 * helper from the activity at click time, so the activity must have set up its pickers first.
 */
package app.messaging.di;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;
import zendesk.classic.messaging.MessagingActivity;
import zendesk.classic.messaging.ui.AttachmentActionListener;
import zendesk.classic.messaging.ui.AttachmentPickers;

public final class AttachmentListener implements AttachmentActionListener {
    public final MessagingActivity activity;

    public AttachmentListener(MessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectMediaClicked() {
        ActivityResultLauncher<PickVisualMediaRequest> galleryPicker = this.activity.attachmentPickers.galleryPicker;
        // the launcher is only set once the pickers have been registered
        if (galleryPicker == null) {
            // Throws UninitializedPropertyAccessException naming the launcher; the throw after it
            // only ends the branch for the compiler.
            Intrinsics.throwUninitializedPropertyAccessException("galleryPicker");
            throw null;
        }
        // ImageOnly limits the request to images, so videos are not offered.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        galleryPicker.launch(request);
    }

    @Override
    public void onSelectDocumentClicked() {
        AttachmentPickers pickers = this.activity.attachmentPickers;
        String[] documentTypes = MessagingActivity.DOCUMENT_TYPES;
        ActivityResultLauncher<String[]> documentPicker = pickers.documentPicker;
        // the launcher is only set once the pickers have been registered
        if (documentPicker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("documentPicker");
            throw null;
        }
        documentPicker.launch(documentTypes);
    }

    @Override
    public void onTakePhotoClicked() {
        MessagingActivity activity = this.activity;
        // The target URI is made and stored on the activity before the permission check, so it is
        // set on both paths, including while the permission request is pending.
        activity.takenPictureUri = activity.mediaFileResolver.createUriToSaveTakenPicture();
        // A result of 0 is PackageManager.PERMISSION_GRANTED; only then is the picture taken at
        // once.
        if (ContextCompat.checkSelfPermission(activity.activityHolder.activity, "android.permission.CAMERA") == 0) {
            activity.attachmentPickers.takePicture(activity.takenPictureUri);
            return;
        }
        // ask for the camera permission first
        ActivityCompat.requestPermissions(activity.activityHolder.activity, new String[]{"android.permission.CAMERA"}, 1001);
    }
}
