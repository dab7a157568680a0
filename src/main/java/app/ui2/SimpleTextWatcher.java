/*
 * No-op TextWatcher base. Subclasses may override beforeTextChanged or afterTextChanged, but
 * onTextChanged is final and stays empty.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

public class SimpleTextWatcher
  implements TextWatcher
{
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  public final void onTextChanged(CharSequence text, int start, int before, int count) {}
  
  public void afterTextChanged(Editable editable) {}
}
