// Stand-in for TensorFlow Lite's Delegate: a marker for hardware back ends; none exist here.
package org.tensorflow.lite;

public interface Delegate {
}
