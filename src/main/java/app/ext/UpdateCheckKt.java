package app.ext;

import com.rallerex.vyprvpn.repository.apimodel.VersionsFile;

import app.util2.BuildConstants;

import ge.a_2;

import od.p_2;

import rc.n_2;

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
                String str = minSupportedVersion == null ? null : (String) n_2.c0(p_2.X(minSupportedVersion, new String[]{"."}, 6));

                // A null minimum version maps to Integer.MIN_VALUE, so the build code is never
                // below it.
                z = i1 < (str != null ? Integer.parseInt(str) : Integer.MIN_VALUE);
            }
            return z;
        } catch (Exception e) {
            a_2.a.e(e);
            return false;
        }
    }
}
