package org.tensorflow.lite;

/** Stand-in for TensorFlow Lite's Tensor (see Interpreter): type, shape and quantization only. */
public interface Tensor {
    DataType dataType();

    int[] shape();

    QuantizationParams quantizationParams();

    final class QuantizationParams {
        private final float scale;
        private final int zeroPoint;

        public QuantizationParams(float scale, int zeroPoint) {
            this.scale = scale;
            this.zeroPoint = zeroPoint;
        }

        public float getScale() { return scale; }

        public int getZeroPoint() { return zeroPoint; }
    }
}
