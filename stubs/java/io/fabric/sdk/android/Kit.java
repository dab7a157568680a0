// Stand-in for Fabric's Kit (Fabric and Crashlytics are not served by Maven): a component that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
