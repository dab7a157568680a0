/*
 * Injects the content-blocking activity through its generated component the first time a context
 * becomes available, and only if the activity's injected flag is still false.
 */
package callbacks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.rallerex.vyprvpn.app.ui.Hilt_ContentBlockingActivity;
import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity;

import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity_GeneratedInjector;

/**
 * Registered by Hilt_ContentBlockingActivity in its constructor: once the activity's context is available it injects
 * the activity, once.
 */
public final class ContentBlockingContextCallback implements OnContextAvailableListener {
  public final Hilt_ContentBlockingActivity activity;

  public ContentBlockingContextCallback(Hilt_ContentBlockingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    if (!activity.injected) {
      // The flag is set before the injector runs, so any later context callback on the same
      // activity skips injection.
      activity.injected = true;
      ((ContentBlockingActivity_GeneratedInjector) activity.generatedComponent()).injectContentBlockingActivity((ContentBlockingActivity) activity);
    }
  }
}
