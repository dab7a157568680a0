package callbacks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.rallerex.vyprvpn.app.ui.Hilt_MainActivity;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import app.callbacks.MainActivityCallback;

/**
 * Registered by Hilt_MainActivity in its constructor: once the activity's context is available it injects
 * the activity, once.
 */
public final class MainContextCallback implements OnContextAvailableListener {
  public final Hilt_MainActivity activity;

  public MainContextCallback(Hilt_MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    if (!activity.injected) {
      activity.injected = true;
      ((MainActivityCallback) activity.generatedComponent()).bindActivity((MainActivity) activity);
    }
  }
}
