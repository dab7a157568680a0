package com.rallerex.vyprvpn.app.datamodel.objects;

/**
 * One option of the older screens' toolbar: its label (also the icon's content description), an
 * optional icon and what selecting it does. ActivityMain makes it from a label and a listener;
 * ToolbarActivity shows it and runs {@code action.perform()} on a click.
 */
public class NavigationItem {

    /** What an option does when it is selected. */
    public interface NavigationItemListener {
        void onSelected();

        /** Runs the option: the same as selecting it. */
        default void perform() {
            onSelected();
        }
    }

    public final String description;
    /** 0: no icon. */
    public final int iconResId;
    public final NavigationItemListener action;

    public NavigationItem(String description, NavigationItemListener action) {
        this.description = description;
        this.iconResId = 0;
        this.action = action;
    }
}
