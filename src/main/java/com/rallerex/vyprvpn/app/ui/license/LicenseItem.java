package com.rallerex.vyprvpn.app.ui.license;

import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody;
import java.util.List;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

/**
 * One licence group: the library's name as its title and its licence text as the one child.
 */
public final class LicenseItem extends ExpandableGroup<LicenseBody> {
    public LicenseItem(String title, List<LicenseBody> items) {
        super(title, items);
    }
}
