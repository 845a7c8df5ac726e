package ru.telvilor.innovation.tsm.backend.api.service;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Builds a socket frame as the server writes it: type byte, big-endian body length, JSON body.
 */
public final class ConverterFrames {

    private ConverterFrames() {}

    public static byte[] frame(byte type, String json) {
        byte[] body = json.getBytes(Charset.forName("utf-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(body.length >> 24);
        out.write(body.length >> 16);
        out.write(body.length >> 8);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
