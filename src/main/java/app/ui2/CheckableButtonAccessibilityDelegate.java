package app.ui2;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.internal.CheckableImageButton;

/**
 * Reports the button's checkable and checked state to accessibility services.
 */
public final class CheckableButtonAccessibilityDelegate
  extends w0.a_2
{
  public final CheckableImageButton button;
  
  public CheckableButtonAccessibilityDelegate(CheckableImageButton checkableImageButton)
  {
    button = checkableImageButton;
  }
  
  @Override
  public final void c(View view, AccessibilityEvent event)
  {
    super.c(view, event);
    event.setChecked(button.e);
  }
  
  @Override
  public final void d(View view, x0.d_2 nodeInfo)
  {
    AccessibilityNodeInfo info = nodeInfo.a;
    // Base node setup runs first, and the checkable and checked flags are set on top of it.
    a.onInitializeAccessibilityNodeInfo(view, info);
    CheckableImageButton checkableButton = button;
    info.setCheckable(checkableButton.f);
    info.setChecked(checkableButton.e);
  }
}
