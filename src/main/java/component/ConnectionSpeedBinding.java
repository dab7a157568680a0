package component;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * View binding of layout view_connection_speed (its root is the inflated LinearLayout): connectionSpeed, title.
 */
public final class ConnectionSpeedBinding {
    public final AppCompatTextView connectionSpeed;
    public final AppCompatTextView title;

    public ConnectionSpeedBinding(AppCompatTextView connectionSpeed, AppCompatTextView title) {
        this.connectionSpeed = connectionSpeed;
        this.title = title;
    }
}
