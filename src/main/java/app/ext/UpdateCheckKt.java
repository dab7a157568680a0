/*
 * Decides from a versions file whether this build must be updated. It compares the file's
 * deployment target with the device SDK and its minimum supported version with the build code. Any
 * parse failure, or any other failure, is logged and yields false.
 */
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
        try {
            String latestDeploymentTarget = file != null ? file.getLatestDeploymentTarget() : null;
            boolean required = false;
            // A missing target becomes Integer.MAX_VALUE, so the check below fails and no update
            // is required.
            int latestTarget = latestDeploymentTarget != null ? Integer.parseInt(latestDeploymentTarget) : Integer.MAX_VALUE;
            if (latestTarget <= BuildConstants.sdkVersion) {
                int buildCode = BuildConstants.buildCode;

                String minSupportedVersion = file != null ? file.getMinSupportedVersion() : null;
                String minMajorVersion = minSupportedVersion == null ? null : CollectionsKt.first(StringsKt.split(minSupportedVersion, new String[]{"."}, false, 0));

                // Only the text before the first dot counts: for "42.1.0" and build code 41 the
                // result is true. A missing minimum becomes Integer.MIN_VALUE, so nothing is
                // required.
                required = buildCode < (minMajorVersion != null ? Integer.parseInt(minMajorVersion) : Integer.MIN_VALUE);
            }
            return required;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }
}
