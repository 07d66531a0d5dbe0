// Stand-in for TensorFlow Lite's GPU CompatibilityList: there is no GPU here, so no device is supported.
package org.tensorflow.lite.gpu;

public class CompatibilityList {

    public CompatibilityList() {
    }

    public boolean isDelegateSupportedOnThisDevice() {
        return false;
    }
}
