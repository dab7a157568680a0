/*
 * Reads the reset screen's argument from a navigation Bundle; email has no default, so its absence
 * is an error.
 */
package resetpassword;

import android.os.Bundle;

/**
 * The reset password screen's navigation argument: the e-mail address to prefill.
 */
public final class ResetPasswordFragmentArgs {
  public final String email;

  public ResetPasswordFragmentArgs(String email) {
    this.email = email;
  }

  public static ResetPasswordFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(ResetPasswordFragmentArgs.class.getClassLoader());
    // Only a missing key throws; a key present with a null value passes and gives a null email.
    if (!bundle.containsKey("email")) {
      throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
    }
    return new ResetPasswordFragmentArgs(bundle.getString("email"));
  }
}
