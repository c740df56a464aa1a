// Stands in for Kit of io.fabric.sdk.android:fabric (no registry serves it): a part Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
