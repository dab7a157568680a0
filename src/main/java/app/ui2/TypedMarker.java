/*
 * Generic marker interface with a type parameter C and no methods.
 */
package app.ui2;

public abstract interface TypedMarker<C>
{}
