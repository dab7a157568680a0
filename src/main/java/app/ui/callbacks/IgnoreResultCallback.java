package app.ui.callbacks;

import com.rallerex.vyprvpn.app.common.callbacks.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback that ignores its boolean result.
 */
public final class IgnoreResultCallback implements ResultCallback {
  @Override
  public final void onResult(Object input) {
    // Input must be a non-null Boolean; anything else throws, and it is otherwise ignored.
    Intrinsics.checkNotNullParameter((Boolean) input, "it");
  }
}
