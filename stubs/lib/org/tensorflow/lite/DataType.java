package org.tensorflow.lite;

/** Stand-in for TensorFlow Lite's DataType (see Interpreter): only the type the app checks. */
public enum DataType {
    UINT8
}
