// Stand-in for the UserVoice SDK (not served by Maven): the older screens' "feature request"
// entries open its feedback forum (UserVoice.launchForum). The stand-in has no forum to show and
// returns without doing anything.
package com.uservoice.uservoicesdk;

import android.content.Context;

public final class UserVoice {
    private UserVoice() {
    }

    public static void launchForum(Context context) {
    }
}
