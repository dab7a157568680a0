/*
 * Carries a navigation action to R.id.action_global_contactFragment with three values fixed at
 * construction: an email, a report-bug flag and a troubleshooting-log flag. getArguments copies
 * them into a new Bundle under the keys type_report_bug, email and include_troubleshooting_log, so
 * the destination must read those exact names. equals, hashCode and toString are all derived from
 * the same three values, so instances holding equal values are interchangeable.
 */
package app.component;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.NavDirections;

public final class ActionGlobalContactFragment implements NavDirections {
  public final boolean typeReportBug;

  public final String email;

  public final boolean includeTroubleshootingLog;

  public final int actionId;

  /**
   * The email may be null; it is stored as given and put into the Bundle as a null string.
   */
  public ActionGlobalContactFragment(String email, boolean typeReportBug,
      boolean includeTroubleshootingLog) {
    this.typeReportBug = typeReportBug;
    this.email = email;
    this.includeTroubleshootingLog = includeTroubleshootingLog;
    actionId = R.id.action_global_contactFragment;
  }

  @Override
  public Bundle getArguments() {
    Bundle __outBundle = new Bundle();
    boolean typeReportBugArg = this.typeReportBug;
    __outBundle.putBoolean("type_report_bug", typeReportBugArg);
    String emailArg = this.email;
    __outBundle.putString("email", emailArg);
    boolean includeLogArg = this.includeTroubleshootingLog;
    __outBundle.putBoolean("include_troubleshooting_log", includeLogArg);
    return __outBundle;
  }

  @Override
  public int getActionId() {
    return actionId;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ActionGlobalContactFragment that = (ActionGlobalContactFragment) object;
    if (typeReportBug != that.typeReportBug) {
        return false;
    }
    // Intrinsics.areEqual compares with equals but accepts two nulls as equal, so a null email
    // never throws here.
    if (!Intrinsics.areEqual(email, ((ActionGlobalContactFragment) object).email)) {
        return false;
    }
    if (includeTroubleshootingLog != that.includeTroubleshootingLog) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + Boolean.hashCode(typeReportBug);
    // A null email adds 0, which matches equals treating two null emails as the same.
    result = 31 * result + (email == null ? 0 : email.hashCode());
    result = 31 * result + Boolean.hashCode(includeTroubleshootingLog);
    return result;
  }

  @Override
  public String toString() {
    return "ActionGlobalContactFragment(typeReportBug=" + typeReportBug + ", email=" + email + ", includeTroubleshootingLog=" + includeTroubleshootingLog + ")";
  }
}
