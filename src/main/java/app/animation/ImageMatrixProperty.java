/*
 * Exposes an ImageView's image matrix as an animatable property, with get copying into one reused
 * Matrix.
 */
package app.animation;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public final
class ImageMatrixProperty extends Property<ImageView, Matrix> {

    public final Matrix matrix;

    public
    ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");

        matrix = new Matrix();
    }

    public Matrix
    get(ImageView object) {
        Matrix matrix = object.getImageMatrix();
        // Each get overwrites this same object, so callers must copy any result they keep.
        this.matrix.set(matrix);
        return this.matrix;
    }

    public void
    set(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }

}
