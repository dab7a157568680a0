package app.animation;

import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A {@link Property} to get and set the <strong>alpha</strong> value of a {@link Drawable}.
 */
public final
class DrawableAlphaProperty extends Property<Drawable, Integer> {

    /**
     * Values are Drawable alpha units from 0 to 255, not 0 to 1 fractions as with View alpha.
     */
    public static final DrawableAlphaProperty instance = new DrawableAlphaProperty(Integer.class, "drawableAlphaCompat");

    public DrawableAlphaProperty(Class<Integer> type, String name) {
        super(type, name);
    }

    @Override
    public Integer
    get(Drawable object) {
        return object.getAlpha();
    }

    @Override
    public void
    set(Drawable object, Integer value) {
        object.setAlpha(value);
    }

}
