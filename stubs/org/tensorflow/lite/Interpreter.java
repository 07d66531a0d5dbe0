// Stand-in for TensorFlow Lite's Interpreter: no model runs; input 0 ([n][2] floats) is split evenly
// across the outputs, so the outputs sum back to the input.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike TensorFlow Lite, the model buffer is only checked for null and is never parsed, and the
 * options, thread count and delegates have no effect on the result.
 */
public class Interpreter implements AutoCloseable {

    private static final int CHANNELS = 2;

    private final ByteBuffer model;
    private final Options options;
    private int[] inputDims;
    private boolean allocated;
    private boolean closed;

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("Model buffer must not be null");
        }
        this.model = model;
        this.options = options != null ? options : new Options();
    }

    public void resizeInput(int inputIndex, int[] dims) {
        checkOpen();
        if (inputIndex != 0) {
            throw new IllegalArgumentException("Invalid input index " + inputIndex + "; the model has 1 input");
        }
        // The real resizeInput accepts whatever shape the model allows, but this stub accepts only
        // [n, 2] with n at least 0.
        if (dims == null || dims.length != 2 || dims[0] < 0 || dims[1] != CHANNELS) {
            throw new IllegalArgumentException("Input dims must be [n, " + CHANNELS + "]");
        }
        inputDims = dims.clone();
        allocated = false;
    }

    public void allocateTensors() {
        checkOpen();
        allocated = true;
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        checkOpen();
        if (inputs == null || inputs.length == 0) {
            throw new IllegalArgumentException("Inputs must not be empty");
        }
        if (outputs == null || outputs.isEmpty()) {
            throw new IllegalArgumentException("Outputs must not be empty");
        }
        float[][] input = asFrames(inputs[0], "Input 0");
        int frames = input.length;
        if (inputDims != null && frames != inputDims[0]) {
            throw new IllegalArgumentException("Input 0 has " + frames + " frames but the tensor was resized to "
                    + inputDims[0]);
        }

        List<float[][]> targets = new ArrayList<>();
        for (Map.Entry<Integer, Object> entry : outputs.entrySet()) {
            float[][] output = asFrames(entry.getValue(), "Output " + entry.getKey());
            if (output.length != frames) {
                throw new IllegalArgumentException("Output " + entry.getKey() + " has " + output.length
                        + " frames but the input has " + frames);
            }
            targets.add(output);
        }
        if (!allocated) {
            allocateTensors();
        }

        float share = targets.size();
        for (float[][] output : targets) {
            for (int i = 0; i < frames; i++) {
                for (int c = 0; c < CHANNELS; c++) {
                    // For example, with two outputs the frame (0.6, 0.2) becomes (0.3, 0.1) in
                    // each output.
                    output[i][c] = input[i][c] / share;
                }
            }
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Interpreter has already been closed");
        }
    }

    private static float[][] asFrames(Object value, String name) {
        // The real interpreter also takes ByteBuffers and other array shapes, but this stub
        // accepts only float[][].
        if (!(value instanceof float[][])) {
            throw new IllegalArgumentException(name + " must be a float[][] of shape [n][" + CHANNELS + "]");
        }
        float[][] frames = (float[][]) value;
        for (float[] frame : frames) {
            if (frame == null || frame.length != CHANNELS) {
                throw new IllegalArgumentException(name + " must be a float[][] of shape [n][" + CHANNELS + "]");
            }
        }
        return frames;
    }

    public static class Options {

        private int numThreads = -1;
        private final List<Delegate> delegates = new ArrayList<>();
        private boolean allowFp16PrecisionForFp32;

        public Options() {
        }

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options addDelegate(Delegate delegate) {
            delegates.add(delegate);
            return this;
        }

        public Options setAllowFp16PrecisionForFp32(boolean allow) {
            this.allowFp16PrecisionForFp32 = allow;
            return this;
        }
    }
}
