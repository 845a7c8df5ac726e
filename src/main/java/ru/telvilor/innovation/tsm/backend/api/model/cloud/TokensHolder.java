package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteBuffer;

/**
 * Список токенов. Предназначен для конвертации в байтовый массив: первый байт
 * содержит количество токенов, за ним следуют токены одинаковой длины.
 *
 */
public class TokensHolder {

    /**
     * Список токенов
     */
    private List<byte[]> tokens;

    /**
     * Создает список токенов.
     * 
     * @param tokens
     *            список токенов
     */
    public TokensHolder(List<byte[]> tokens) {
        // The list is copied, so adding to or removing from the caller's list later does not
        // change this holder. The token arrays themselves are shared.
        this.tokens = new ArrayList<byte[]>(tokens);
    }

    /**
     * Восстанавливает holder из байтового массива.
     * 
     * @param bytes
     *            байтовый массив
     * @return повторно созданный holder
     */
    public static TokensHolder fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes array is empty");
        }
        // The count is read as unsigned, 0 to 255, matching the single byte written by getBytes.
        final int count = bytes[0] & 0xFF;
        List<byte[]> tokens = new ArrayList<byte[]>();
        if (count == 0) {
            return new TokensHolder(tokens);
        }
        // All tokens must have the same length. For example, 9 bytes with count 2 give a token
        // size of (9 - 1) / 2 = 4, read from offsets 1 and 5.
        final int tokenSize = (bytes.length - 1) / count;
        if (tokenSize == 0) {
            throw new IllegalArgumentException("bytes array is too short for " + count + " tokens");
        }
        for (int i = 1; i < 1 + count * tokenSize; i += tokenSize) {
            tokens.add(Arrays.copyOfRange(bytes, i, i + tokenSize));
        }
        return new TokensHolder(tokens);
    }

    /**
     * Возвращает байтовый массив, соответствующий списку токенов.
     * 
     * @return байтовый массив
     */
    public byte[] getBytes() {
        // The size is cast to one byte, so a list must hold at most 255 tokens for fromBytes to
        // read it back.
        ByteBuffer buffer = new ByteBuffer().append((byte) tokens.size());
        for (byte[] token : tokens) {
            buffer.append(token);
        }
        return buffer.getBytes();
    }

    public List<byte[]> getTokens() {
        return tokens;
    }

}
