package com.rallerex.vyprvpn.app.ui.license;

import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

/**
 * Carries no state of its own. The base constructor receives only the value 0.
 */
public final class LicenseItem extends ExpandableGroup<LicenseBody> {
    public LicenseItem() {
        super(0);
    }
}
