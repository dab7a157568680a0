/*
 * MutableLiveData that starts with a given value and whose getValue throws
 * IllegalArgumentException rather than returning null.
 */
package app.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

public final class NonNullLiveData<T> extends MutableLiveData<T> {
    public NonNullLiveData(final T value) {
        super(value);
    }

    @NonNull
    @Override
    public final T getValue() {
        final T value = super.getValue();
        if (value == null) {
            throw new IllegalArgumentException("Empty value");
        }
        return value;
    }
}
