// A plain stand-in for the crash-reporting SDK, which is not served; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
