package detail;

import android.widget.TextView;

/**
 * View binding of layout view_connection_detail (a merge layout, so no root of its own): title, value.
 */
public final class ConnectionDetailBinding {
    public final TextView title;
    public final TextView value;

    public ConnectionDetailBinding(TextView title, TextView value) {
        this.title = title;
        this.value = value;
    }
}
