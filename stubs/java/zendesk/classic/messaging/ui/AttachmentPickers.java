// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The system pickers for attachments; null until {@link #register} has run. What they return is
 * dropped: no engine takes attachments here.
 */
public class AttachmentPickers {
    public ActivityResultLauncher<PickVisualMediaRequest> galleryPicker;
    public ActivityResultLauncher<String[]> documentPicker;
    public ActivityResultLauncher<Uri> cameraPicker;

    public void register(ComponentActivity activity) {
        galleryPicker = activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> { });
        documentPicker = activity.registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), uris -> { });
        cameraPicker = activity.registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> { });
    }

    public void takePicture(Uri uri) {
        cameraPicker.launch(uri);
    }
}
