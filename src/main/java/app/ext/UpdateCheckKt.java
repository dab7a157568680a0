package app.ext;

import com.rallerex.vyprvpn.repository.apimodel.VersionsFile;

import app.util2.BuildConstants;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import timber.log.Timber;

public final class UpdateCheckKt {
    /**
     * Returns true when the latest release supports this device and this build is older than the
     * minimum supported version.
     */
    public static boolean isUpdateRequired(VersionsFile file) {
        int i = BuildConstants.sdkVersion;

        try {
            String latestDeploymentTarget = file != null ? file.getLatestDeploymentTarget() : null;
            boolean z = false;
            // A missing deployment target becomes Integer.MAX_VALUE, which fails this check, so no
            // update is required.
            int parseInt = latestDeploymentTarget != null ? Integer.parseInt(latestDeploymentTarget) : Integer.MAX_VALUE;
            if (parseInt <= BuildConstants.sdkVersion) {
                int i1 = BuildConstants.buildCode;

                String minSupportedVersion = file != null ? file.getMinSupportedVersion() : null;
                String str = minSupportedVersion == null ? null : CollectionsKt.first(StringsKt.split(minSupportedVersion, new String[]{"."}, false, 0));

                // A null minimum version maps to Integer.MIN_VALUE, so the build code is never
                // below it.
                z = i1 < (str != null ? Integer.parseInt(str) : Integer.MIN_VALUE);
            }
            return z;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }
}
