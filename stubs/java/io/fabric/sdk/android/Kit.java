// Stand-in for Fabric (io.fabric.sdk.android.Kit), for this project's build here: the real
// library is not served by any reachable registry.
package io.fabric.sdk.android;

/**
 * Something Fabric.with starts, such as Crashlytics.
 */
public abstract class Kit {
}
