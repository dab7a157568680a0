/*
 * Equals only another NonNullValue that the superclass equality also accepts.
 */
package app.resource;

public final class NonNullValue extends LaunchViewModel<NonNullValue> {

    @Override
    public final boolean equals(final Object obj) {
        return (obj instanceof NonNullValue) && super.equals(obj);
    }
}
