// Stand-in for Fabric's Kit (not served by any registry): a component Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
