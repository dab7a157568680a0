/*
 * Single-method callback that is handed a ReportingFragment.
 */
package app.reporting;

import com.rallerex.vyprvpn.app.ui.reporting.ReportingFragment;

public interface ReportingListener {
    void onReportingFragment(ReportingFragment transitionFragment);
}
