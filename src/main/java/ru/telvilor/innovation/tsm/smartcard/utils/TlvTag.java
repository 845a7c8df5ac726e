/*
 * Decodes and encodes the identifier octets of a TLV tag. The first octet carries the class in its
 * top two bits and the constructed flag in bit 0x20. Its low five bits hold either the tag number
 * or, when all five are set, a marker that more octets follow. In BER format each later octet adds
 * seven bits and keeps its high bit set while more follow; in EMV format exactly one later octet
 * is read and written. Equality compares the bytes toArray produces, so it depends on the format
 * and on the octet count recorded when the tag was parsed.
 */
package ru.telvilor.innovation.tsm.smartcard.utils;

import java.util.Arrays;

public class TlvTag {

    public static final byte TYPE_UNIVERSAL = (byte) 0x00;
    public static final byte TYPE_APPLICATION = (byte) 0x40;
    public static final byte TYPE_CONTEXT_SPECIFIC = (byte) 0x80;
    public static final byte TYPE_PRIVATE = (byte) 0xC0;

    /**
     * Size of the scratch array that toArray writes into; an encoding must fit within it.
     */
    private static final byte MAX_TAG_LENGTH = 5;

    private static final byte MASK_IDENTIFIER_MORE_BYTES = (byte) 0b10000000;
    private static final byte MASK_IDENTIFIER_TYPE = (byte) 0b11000000;
    private static final byte MASK_IDENTIFIER_CONSTRUCTED = 0b100000;
    /**
     * All five low bits set in the first octet mark a multi-octet tag, and tag numbers of 31 and
     * up must use that form.
     */
    private static final byte MASK_IDENTIFIER_LONG_FORM = 0b11111;

    /**
     * Octet count recorded by fromArray; the numeric constructors leave it at 0, which toArray
     * treats as unknown.
     */
    private int mTagLength;
    private int mTag;
    private byte mType;
    private boolean mIsPrimitive;
    private boolean mIsLongForm;
    private TagFormat mTagFormat;

    /**
     * Blank tag in the given format, to be filled by fromArray.
     */
    public TlvTag(TagFormat tagFormat) {
        this.mTagFormat = tagFormat;
    }

    public TlvTag(int tag, byte type, boolean isPrimitive, boolean isLongForm) {
        this(tag, type, isPrimitive);
        this.mIsLongForm = isLongForm;
    }

    /**
     * The format stays null here, and since only EMV is ever checked, such tags encode by the BER
     * rules; the type is ORed into the first octet as given.
     */
    public TlvTag(int tag, byte type, boolean isPrimitive) {
        this.mTag = tag;
        this.mType = type;
        this.mIsPrimitive = isPrimitive;
    }

    public TagFormat getTagFormat() {
        return mTagFormat;
    }

    public static TlvTag parse(TagFormat tagFormat, String hexString) {
        return parse(tagFormat, HexString.parseHexStringEx(hexString));
    }

    public static TlvTag parse(TagFormat tagFormat, byte[] bytes) {
        return parse(tagFormat, bytes, 0);
    }

    public static TlvTag parse(TagFormat tagFormat, byte[] bytes, int offset) {
        TlvTag result = new TlvTag(tagFormat);
        result.fromArray(bytes, offset);
        return result;
    }

    public int fromArray(byte[] buffer, int offset) {
        // Reads without any bounds checks of its own, so a truncated tag raises
        // ArrayIndexOutOfBoundsException.
        byte octet = buffer[offset++];
        mIsLongForm = false;
        mType = (byte) (octet & MASK_IDENTIFIER_TYPE);
        mIsPrimitive = (octet & MASK_IDENTIFIER_CONSTRUCTED) == 0;
        mTag = 0;
        mTagLength = 1;
        if ((octet & MASK_IDENTIFIER_LONG_FORM) == MASK_IDENTIFIER_LONG_FORM) {
            mIsLongForm = true;
            for (; ; ) {
                octet = buffer[offset++];
                // each subsequent octet carries 7 bits of the tag number
                this.mTag <<= 7;
                // EMV adds the octet's byte value unmasked and then stops, so 9F 36 gives tag 0x36
                // with length 2; BER strips the continuation bit and loops while it is set, so 5F
                // 20 gives tag 32.
                if (mTagFormat == TagFormat.EMV) {
                    mTag += octet;
                }
                else {
                    mTag += (octet & ~MASK_IDENTIFIER_MORE_BYTES);
                }
                this.mTagLength++;
                if (((octet & MASK_IDENTIFIER_MORE_BYTES) == 0) || (mTagFormat == TagFormat.EMV)) {
                    break;
                }
            }
        }
        else {
            // Short form: 6F gives type 0x40, constructed, tag 15.
            mTag = octet & MASK_IDENTIFIER_LONG_FORM;
        }
        return offset;
    }

    public void fromHexString(String hexString) {
        this.fromArray(HexString.parseHexString(hexString), 0);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines only the number, class and constructed flag.
        int result = prime * 17 + mTag;
        result = prime * result + mType;
        result = prime * result + (mIsPrimitive ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TlvTag)) {
            return false;
        }
        TlvTag that = (TlvTag) obj;
        // Two tags are equal when they encode to the same bytes, however they were built.
        return Arrays.equals(this.toArray(), that.toArray());
    }

    public boolean isLongForm() {
        return this.mIsLongForm;
    }

    public boolean isPrimitive() {
        return this.mIsPrimitive;
    }

    public int getTag() {
        return this.mTag;
    }

    public byte getType() {
        return this.mType;
    }

    public String toHexString() {
        return HexString.hexify(this.toArray());
    }

    public int toArray(byte[] buffer, int offset) {
        // The first octet starts from the class and constructed bits only.
        buffer[offset] = 0;
        buffer[offset] |= this.mType;
        if (!this.mIsPrimitive) {
            buffer[offset] |= MASK_IDENTIFIER_CONSTRUCTED;
        }

        // Long form is used when the tag was parsed that way or when the number does not fit in
        // the five low bits.
        if (this.mIsLongForm || this.mTag >= MASK_IDENTIFIER_LONG_FORM) {
            buffer[offset++] |= MASK_IDENTIFIER_LONG_FORM;

            int temp = this.mTag;
            // BER writes seven bits per octet, most significant first, with the starting divisor
            // taken from mTagLength as read by fromArray, or from the tag number when the tag was
            // not parsed; 1F 81 00 (tag 128, length 3) starts at 128 and writes 81, then 80.
            int start = 1 << (7 * (this.mTagLength - 2));
            if (this.mTagLength < 2) {
                start = 1;
                // With no recorded length, the divisor grows seven bits at a time until the
                // quotient fits one octet: for 200 it stops at 128 and writes 81 and then C8,
                // which becomes 48 once the final bit is cleared. EMV keeps a divisor of 1.
                while (mTagFormat != TagFormat.EMV && temp / start >= 128) {
                    start <<= 7;
                }
            }
            for (int i = start; i >= 1; ) {
                if (mTagFormat == TagFormat.EMV) {
                    // EMV writes a single octet holding the low eight bits of the number.
                    buffer[offset++] = (byte) (temp / i);
                    break;
                }
                else {
                    buffer[offset++] = (byte) ((temp / i) | MASK_IDENTIFIER_MORE_BYTES);
                    temp %= i;
                    i >>= 7;
                }
            }
            if (mTagFormat != TagFormat.EMV) {
                // Clears the continuation bit on the last octet so a reader stops there.
                buffer[offset - 1] ^= MASK_IDENTIFIER_MORE_BYTES;
            }
        } else {
            // Short form: the number fills the low five bits, so tag 1 with type 0x80, primitive,
            // gives 81.
            buffer[offset++] |= this.mTag;
        }
        return offset;
    }

    public byte[] toArray() {
        // Writes into the scratch array and trims the result to the bytes actually used.
        byte[] result = new byte[MAX_TAG_LENGTH];
        int offset = this.toArray(result, 0);
        return Arrays.copyOfRange(result, 0, offset);
    }


    @Override
    public String toString() {
        return this.toHexString();
    }

    /**
     * Selects how multi-octet tags are read and written.
     */
    public enum TagFormat {
        BER, EMV
    }
}
