/*
 * Animates one alpha value across every child of a ViewGroup. The last value is kept in a view tag
 * so that get can report it back.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;

/**
 * A {@link Property} to set the <strong>alpha</strong> property value on the children of a view group.
 */
public final
class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final ChildrenAlphaProperty instance = new ChildrenAlphaProperty(Float.class, "childrenAlpha");

    public
    ChildrenAlphaProperty(Class<Float> type, String name) {
        super(type, name);
    }

    @Override
    public Float
    get(ViewGroup object) {
        // Before any set the tag is absent, so fully opaque 1 is reported.
        Float tag = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        if (tag != null) {
            return tag;
        } else {
            return 1f;
        }
    }

    @Override
    public void
    set(ViewGroup object, Float value) {
        // A null value throws NullPointerException here, before the tag is written. Only children
        // present now are updated, and children added later keep their own alpha.
        float alpha = value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, value);
        for (int i = 0, count = object.getChildCount(); i < count; i++) {
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
