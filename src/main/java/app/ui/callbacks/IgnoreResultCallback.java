/*
 * Receives a boolean activity result, requires it to be non-null, and takes no further action.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback that ignores its boolean result.
 */
public final class IgnoreResultCallback implements ActivityResultCallback {
  @Override
  public final void onActivityResult(Object input) {
    Intrinsics.checkNotNullParameter((Boolean) input, "it");
  }
}
