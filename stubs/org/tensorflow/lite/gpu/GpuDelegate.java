// Stand-in for TensorFlow Lite's GpuDelegate: holds its options; nothing runs on a GPU.
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

/**
 * Unlike TensorFlow Lite, no GPU resources are created, so close only sets a flag.
 */
public class GpuDelegate implements Delegate, AutoCloseable {

    private final Options options;
    private boolean closed;

    public GpuDelegate(Options options) {
        this.options = options != null ? options : new Options();
    }

    @Override
    public void close() {
        closed = true;
    }

    public static class Options {

        private boolean precisionLossAllowed;

        public Options() {
        }

        public Options setPrecisionLossAllowed(boolean allowed) {
            this.precisionLossAllowed = allowed;
            return this;
        }
    }
}
