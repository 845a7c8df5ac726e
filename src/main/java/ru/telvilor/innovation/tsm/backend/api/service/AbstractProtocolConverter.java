/*
 * Converts protocol messages to and from a binary frame: one type-code byte, a four-byte
 * big-endian body length, then the body as UTF-8 JSON. encode serializes with the shared Gson and
 * prefixes type and length; decode reads those three parts from a stream in that order and passes
 * the body and type byte to the subclass's innerDecode, which picks the concrete class.
 */
package ru.telvilor.innovation.tsm.backend.api.service;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

public abstract class AbstractProtocolConverter<T extends BinaryProtocolMessage> {
	private static final byte MESSAGE_TYPE_LENGTH = 1;
	private static final int READ_BUFFER_SIZE = 8192;

	protected Gson gson;

	public AbstractProtocolConverter(Gson gson) {
		this.gson = gson;
	}

	private byte[] encode(byte[] body, ProtocolMessageType messageType) {
		byte[] bodySizeBytes = toBytes(body.length);
		byte[] result = new byte[MESSAGE_TYPE_LENGTH + bodySizeBytes.length + body.length];

		result[0] = messageType.getCode();
		System.arraycopy(bodySizeBytes, 0, result, MESSAGE_TYPE_LENGTH, bodySizeBytes.length);
		System.arraycopy(body, 0, result, MESSAGE_TYPE_LENGTH + bodySizeBytes.length, body.length);

		return result;
	}

	/**
	 * Rebuilds a big-endian int; masking with 0xFF stops sign extension, so bytes 00 00 01 2C give
	 * 256 + 44 = 300.
	 */
	private int getInt(byte[] value) {
		return ((value[0] & 0xFF) << 24)
				| ((value[1] & 0xFF) << 16)
				| ((value[2] & 0xFF) << 8)
				| (value[3] & 0xFF);
	}

	private byte[] toBytes(int i) {
		return new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) (i)};
	}

	private byte[] readBody(InputStream inputStream, int size) throws IOException {
		// Caps the chunk buffer at 8192 bytes so it is never sized to a large declared length; a
		// size of 0 skips the loop and returns an empty array.
		byte[] buffer = new byte[Math.min(size, READ_BUFFER_SIZE)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = size;

		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop repeats until size bytes arrive;
			// end of stream first throws EOFException.
			int count = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
			if (count < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, count);
			remaining = remaining - count;
		}

		return out.toByteArray();
	}

	public final T decode(InputStream inputStream) {
		try {
			T result = null;
			// read returns -1 at end of stream; a type byte of 0xFF also casts to -1, and both
			// cases make decode return null.
			byte messageType = (byte) inputStream.read();

			if (messageType != -1) {
				byte[] bodySizeBytes = new byte[4];
				int bytesRead = 0;

				while (bytesRead < bodySizeBytes.length) {
					int count = inputStream.read(bodySizeBytes, bytesRead, bodySizeBytes.length - bytesRead);
					if (count < 0) {
						throw new EOFException();
					}
					bytesRead = bytesRead + count;
				}

				int bodySize = getInt(bodySizeBytes);

				if (bodySize < 0) {
					throw new IOException("Invalid body size: " + bodySize);
				}

				byte[] body = readBody(inputStream, bodySize);

				result = innerDecode(body, messageType);
			}

			return result;
		} catch (Throwable throwable) {
			// Checked exceptions such as IOException escape unwrapped, even though decode declares
			// none.
			throw rethrow(throwable);
		}
	}

	public byte[] encode(BinaryProtocolMessage value) {
		return encode(gson.toJson(value).getBytes(Charset.forName("utf-8")), value.getType());
	}

	protected abstract T innerDecode(byte[] body, byte messageType);

	// Rethrows any throwable, checked ones included, without wrapping it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
		throw (E) throwable;
	}
}
