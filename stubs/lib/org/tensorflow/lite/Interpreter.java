package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for TensorFlow Lite's Interpreter, NOT a classifier: the real one needs Android native
 * libraries that cannot load here. It takes a model buffer only if it carries the TFLite file
 * identifier "TFL3" at byte 4 (assets/equipment-types.tflite is such a placeholder, with no graph),
 * and reports one uint8 input [1,224,224,3] (scale 1/128, zero point 127, so input byte = colour
 * value) and one uint8 output [1,1000] (scale 1/256, zero point 0).
 * {@link #run} computes the 1000 scores from the input pixels' colours: each pixel votes for one
 * label index; the score of an index is the share of the pixels that voted for it.
 * - A coloured pixel (HSV saturation >= 0.25, value >= 0.15) votes by its hue (12 sectors of 30
 *   degrees, centred on red, orange, yellow, ...) and by whether it is dark (value < 0.45): see
 *   {@link #BRIGHT} and {@link #DARK} (mostly the app's supported ImageNet labels).
 * - A grey pixel votes for index 0..9 by its brightness ("class 0".."class 9", unsupported).
 * So a plain picture in one strong colour scores about 1.0 for one label (e.g. olive green gives
 * "tank", light blue "warplane"), while a grey or many-coloured picture stays unsupported.
 */
public final class Interpreter {
    /** Label indices of bright colours by hue sector: red, orange, yellow, chartreuse, green, spring, cyan, azure, blue, violet, magenta, rose. */
    private static final int[] BRIGHT = {554, 625, 864, 847, 586, 609, 814, 895, 833, 405, 754, 407};
    /** The same for dark colours; 10..12 are unsupported "class N" lines. */
    private static final int[] DARK = {471, 744, 867, 413, 764, 10, 510, 657, 403, 763, 11, 12};
    private static final int PIXELS = 224 * 224;
    private final Tensor input = tensor(new int[] {1, 224, 224, 3}, 1f / 128f, 127);
    private final Tensor output = tensor(new int[] {1, 1000}, 1f / 256f, 0);

    public Interpreter(ByteBuffer model, Options options) {
        byte[] id = new byte[4];
        if (model.capacity() < 8) throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
        model.duplicate().position(4).get(id);
        if (!new String(id, StandardCharsets.US_ASCII).equals("TFL3")) throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
    }

    public Tensor getInputTensor(int index) {
        if (index != 0) throw new IllegalArgumentException("Invalid input Tensor index: " + index);
        return input;
    }

    public Tensor getOutputTensor(int index) {
        if (index != 0) throw new IllegalArgumentException("Invalid output Tensor index: " + index);
        return output;
    }

    /** Reads 224*224 RGB bytes from position 0 of input and writes 1000 score bytes from position 0 of output. */
    public void run(Object input, Object output) {
        ByteBuffer in = (ByteBuffer) input;
        ByteBuffer out = (ByteBuffer) output;
        if (in.capacity() != PIXELS * 3 || out.capacity() < 1000) throw new IllegalArgumentException("Cannot copy between a TensorFlowLite tensor and a buffer of a different size");
        int[] votes = new int[1000];
        for (int i = 0; i < PIXELS; i++) {
            int r = in.get(3 * i) & 0xFF, g = in.get(3 * i + 1) & 0xFF, b = in.get(3 * i + 2) & 0xFF;
            int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            float value = max / 255f, saturation = max == 0 ? 0f : (max - min) / (float) max;
            if (saturation < 0.25f || value < 0.15f) {
                votes[Math.min(9, (int) (value * 10))]++;
            } else {
                float hue = max == r ? 60f * (g - b) / (max - min) : max == g ? 120f + 60f * (b - r) / (max - min) : 240f + 60f * (r - g) / (max - min);
                int sector = Math.floorMod(Math.round((hue + 360f) / 30f), 12);
                votes[(value < 0.45f ? DARK : BRIGHT)[sector]]++;
            }
        }
        out.rewind();
        for (int vote : votes) out.put((byte) Math.min(255, Math.round(vote * 256f / PIXELS)));
    }

    private static Tensor tensor(int[] shape, float scale, int zeroPoint) {
        Tensor.QuantizationParams params = new Tensor.QuantizationParams(scale, zeroPoint);
        return new Tensor() {
            public DataType dataType() { return DataType.UINT8; }
            public int[] shape() { return shape.clone(); }
            public Tensor.QuantizationParams quantizationParams() { return params; }
        };
    }

    /** Stand-in for Interpreter.Options: the thread count is accepted and not used. */
    public static class Options {
        public Options setNumThreads(int numThreads) { return this; }
    }
}
