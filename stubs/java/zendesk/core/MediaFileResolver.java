// Stand-in for the Zendesk core SDK (zendesk.core), which Maven does not serve: only the classes and
// members the app calls.
package zendesk.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Where attachment files are kept. */
public class MediaFileResolver {
    private final Context context;

    public MediaFileResolver(Context context) {
        this.context = context;
    }

    /** A new file in the app's cache for the camera to write a photo to. */
    public Uri createUriToSaveTakenPicture() {
        return Uri.fromFile(new File(context.getCacheDir(), "zendesk_photo_" + System.currentTimeMillis() + ".jpg"));
    }
}
