package listeners;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.rallerex.vyprvpn.app.ui.Hilt_MainTvActivity;
import com.rallerex.vyprvpn.app.ui.MainTvActivity;

import main.ActivityInjector;

/**
 * Registered by Hilt_MainTvActivity in its constructor: once the activity's context is available it injects
 * the activity, once.
 */
public final class MainTvContextListener implements OnContextAvailableListener {
  public final Hilt_MainTvActivity activity;

  public MainTvContextListener(Hilt_MainTvActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    if (!activity.injected) {
      activity.injected = true;
      ((ActivityInjector) activity.generatedComponent()).inject((MainTvActivity) activity);
    }
  }
}
