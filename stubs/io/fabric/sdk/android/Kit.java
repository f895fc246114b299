// Stand-in for Fabric's Kit (not served by any reachable registry): the type of what Fabric.with is given.
package io.fabric.sdk.android;

/**
 * Empty in this stub, unlike Fabric's Kit, which is generic and declares abstract methods.
 */
public abstract class Kit {
}
