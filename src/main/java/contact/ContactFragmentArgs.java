/*
 * Builds the contact screen's arguments from a navigation bundle, in which only type_report_bug is
 * required.
 */
package contact;

import android.os.Bundle;

/**
 * The contact screen's navigation arguments: bug report or support request, a prefilled e-mail,
 * and whether the troubleshooting log is attached.
 */
public final class ContactFragmentArgs {
  public final boolean typeReportBug;
  public final String email;
  public final boolean includeTroubleshootingLog;

  public ContactFragmentArgs(boolean typeReportBug, String email, boolean includeTroubleshootingLog) {
    this.typeReportBug = typeReportBug;
    this.email = email;
    this.includeTroubleshootingLog = includeTroubleshootingLog;
  }

  public static ContactFragmentArgs fromBundle(Bundle bundle) {
    // The class loader is set before any value is read.
    bundle.setClassLoader(ContactFragmentArgs.class.getClassLoader());
    if (!bundle.containsKey("type_report_bug")) {
      throw new IllegalArgumentException("Required argument \"type_report_bug\" is missing and does not have an android:defaultValue");
    }
    // email is null when its key is absent, and include_troubleshooting_log is false when absent.
    // For example, a bundle holding only type_report_bug=true gives (true, null, false).
    return new ContactFragmentArgs(bundle.getBoolean("type_report_bug"),
        bundle.containsKey("email") ? bundle.getString("email") : null,
        bundle.containsKey("include_troubleshooting_log") && bundle.getBoolean("include_troubleshooting_log"));
  }
}
