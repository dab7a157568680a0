/*
 * Dialog item-click handler that runs the action stored at the clicked index, passing it the held
 * context. The Integer half of each pair is never read here, because the index addresses the array
 * position directly.
 */
package app.util2;

import android.content.Context;
import android.content.DialogInterface;

import com.rallerex.vyprvpn.app.common.exception.CrashTestException;
import com.rallerex.vyprvpn.app.common.logging.Logger;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DialogActionListener implements Function2<DialogInterface, Integer, Unit> {
  public final Pair<Integer, Function1<Context, Unit>>[] actions;
  public final Context context;

  public DialogActionListener(Pair<Integer, Function1<Context, Unit>>[] actions, Context context) {
    this.actions = actions;
    this.context = context;
  }

  @Override
  public final Unit invoke(DialogInterface _unused, Integer actionIndex) {
    Intrinsics.checkNotNullParameter(_unused, "<unused var>");
    try {
      // An out-of-range index throws ArrayIndexOutOfBoundsException and a null index throws on
      // unboxing. Both are caught below and logged like any failure inside an action.
      actions[actionIndex].getSecond().invoke(context);
    } catch (Exception exception) {
      Logger.INSTANCE.error(exception);
      // Crash test exceptions are rethrown after logging.
      if (exception instanceof CrashTestException) {
        throw exception;
      }
    }
    return Unit.INSTANCE;
  }
}
