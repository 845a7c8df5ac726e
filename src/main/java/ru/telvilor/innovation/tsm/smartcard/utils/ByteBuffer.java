package ru.telvilor.innovation.tsm.smartcard.utils;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte array built by chained appends.
 */
public class ByteBuffer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public ByteBuffer() {
    }

    public ByteBuffer(byte[] initial) {
        append(initial);
    }

    public ByteBuffer append(byte value) {
        bytes.write(value);
        return this;
    }

    public ByteBuffer append(byte[] values) {
        bytes.write(values, 0, values.length);
        return this;
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }
}
