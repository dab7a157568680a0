/*
 * Accessibility delegate that reports a CheckableImageButton's checkable and checked state to
 * accessibility services. It does this both in events fired for the view and in the node info that
 * describes it, so the button is presented as a toggle.
 */
package app.ui2;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.internal.CheckableImageButton;

public final class CheckableButtonAccessibilityDelegate
  extends AccessibilityDelegateCompat
{
  public final CheckableImageButton button;
  
  /**
   * The button is kept so each callback reads its current state at the moment of the call.
   */
  public CheckableButtonAccessibilityDelegate(CheckableImageButton checkableImageButton)
  {
    button = checkableImageButton;
  }
  
  @Override
  public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(view, event);
    event.setChecked(button.isChecked());
  }
  
  @Override
  public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo)
  {
    AccessibilityNodeInfo info = nodeInfo.unwrap();
    super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
    CheckableImageButton checkableButton = button;
    // These are set after super runs, so they replace whatever the default node setup wrote.
    info.setCheckable(checkableButton.isCheckable());
    info.setChecked(checkableButton.isChecked());
  }
}
