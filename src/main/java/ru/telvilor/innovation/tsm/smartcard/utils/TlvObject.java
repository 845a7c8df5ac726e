/*
 * Builds, parses and serializes a tree of tag-length-value objects. A primitive object keeps its
 * value bytes in mValue, while a constructed one keeps child objects in mChildren and derives its
 * value by serializing them, so the tag's constructed bit decides which field is live. Parsing
 * goes through fromArray: it reads the tag with TlvTag and decodes the length, then either copies
 * the value or recurses for each child, returning the offset just past the object; parse repeats
 * this over a byte range. Serialization goes the other way: toArray writes the tag bytes, the
 * calculateLength output and getValue.
 */
package ru.telvilor.innovation.tsm.smartcard.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.telvilor.innovation.tsm.smartcard.utils.TlvTag.TagFormat;

public class TlvObject {

    private static final int MAX_LENGTH_SIZE = 4;
    /**
     * High bit of the first length octet: when clear, the low seven bits are the length itself;
     * when set, they count the big-endian length octets that follow.
     */
    private static final byte MASK_LENGTH_LONG_FORM = (byte) 0b10000000;
    private TlvTag mTag;
    /**
     * Value bytes, used only when the tag is primitive.
     */
    private byte[] mValue;
    /**
     * Child objects, used only when the tag is constructed; null until children are given, parsed
     * or added.
     */
    private List<TlvObject> mChildren;

    /**
     * Reads objects back to back from bytes[offset, offset+length), and each fromArray call
     * returns the next start offset; an empty range yields an empty list.
     */
    public static List<TlvObject> parse(TagFormat tagFormat, byte[] bytes, int offset, int length) throws TlvException {
        List<TlvObject> result = new ArrayList<>();
        int stopOffset = offset + length;

        while (offset < stopOffset) {
            TlvObject item = new TlvObject();
            offset = item.fromArray(tagFormat, bytes, offset, null);
            // fromArray bounds its reads by the whole array, not by this range, so an object whose
            // length runs past the range end is caught here after it has been read.
            if (offset > stopOffset) {
                throw new TlvException(String.format("Not enough data for tag %s", item.getTag().toHexString()));
            }
            result.add(item);
        }

        return result;
    }

    public static List<TlvObject> parse(TagFormat tagFormat, byte[] bytes) throws TlvException {
        return parse(tagFormat, bytes, 0, bytes.length);
    }

    public static List<TlvObject> parse(TagFormat tagFormat, String hexString) throws TlvException {
        byte[] bytes = HexString.parseHexStringEx(hexString);
        return parse(tagFormat, bytes);
    }

    /**
     * @param tlvObjects List of tlv objects
     * @return resulting byte array
     */
    public static byte[] convertTlvObjectsListToByteArray(List<TlvObject> tlvObjects) {
        // Each pass allocates a new array holding everything so far plus the next encoding; an
        // empty list gives an empty array.
        byte[] result = new byte[0];
        for (TlvObject child : tlvObjects) {
            byte[] childArray = child.toArray();
            result = ByteBuffer.allocate(result.length + childArray.length).put(result).put(childArray).array();
        }
        return result;
    }

    /**
     * @param value tlv data
     * @return Calculated length of tlv data
     */
    public static byte[] calculateLength(byte[] value) {
        int subsequentOctets = 0, i = 0;
        int length = value.length;
        // Lengths up to 127 take one short-form byte; longer ones count the bytes the length needs
        // by shifting right eight bits at a time until nothing is left.
        if (length > 127) {
            do {
                subsequentOctets++;
                i = length >> subsequentOctets * 8;
            } while (i > 0);
        }
        byte[] result = new byte[subsequentOctets + 1];
        if (subsequentOctets == 0) {
            result[0] = (byte) length;
        } else {
            // The counting loop leaves i at zero, so i serves as the write index here: 0x80 |
            // count goes first, then the length bytes, most significant first. A length of 300
            // gives 82 01 2C and 200 gives 81 C8.
            result[i++] = (byte) (MASK_LENGTH_LONG_FORM | subsequentOctets);
            do {
                result[i] = (byte) (length >> (subsequentOctets - i) * 8);
                i++;
            } while (i < subsequentOctets + 1);
        }
        return result;
    }

    /**
     * @param dataHex Data bytes as HEX string
     * @return Calculated length of tlv data
     */
    public static String calculateTlvLengthForData(String dataHex) {
        // Returns only the encoded length for the data's byte count; for example, 130 bytes of
        // data encode as 81 82.
        byte[] result = calculateLength(HexString.parseHexStringEx(dataHex));
        return HexString.hexify(result);
    }

    /**
     * Empty object for fromArray or fromHexString to fill.
     */
    public TlvObject() {
    }

    /**
     * Tag only; the object has no value or children until setValue or addChild is called.
     */
    public TlvObject(TlvTag tag) {
        mTag = tag;
    }

    /**
     * @param tag            tag
     * @param childObjects   models
     */
    public TlvObject(TlvTag tag, TlvObject... childObjects) {
        this.mTag = tag;
        // A primitive tag stores the concatenated encodings of the given objects as its raw value,
        // and a constructed tag keeps them as children in a new list that refers to the same
        // objects.
        if (this.mTag.isPrimitive())
            mValue = convertTlvObjectsListToByteArray(Arrays.asList(childObjects));
        else
            mChildren = new ArrayList<>(Arrays.asList(childObjects));
    }

    /**
     * @param tag         tag
     * @param valueBuffer value
     * @param valueOffset offset in buffer
     * @param valueLength length
     * @throws TlvException In case of running out of array boundary
     */
    public TlvObject(TlvTag tag, byte[] valueBuffer, int valueOffset, int valueLength) throws TlvException {
        this.mTag = tag;
        if (this.mTag.isPrimitive()) {
            // Rejects a range running past the buffer end before copying.
            if (valueBuffer.length < valueOffset + valueLength) {
                throw new TlvException(String.format("Failed to construct primitive TlvObject with tag %s. Passed length violates array boundaries.", tag.toHexString()));
            }
            mValue = Arrays.copyOfRange(valueBuffer, valueOffset, valueOffset + valueLength);
        }
        else {
            // A tag built by the numeric TlvTag constructors has no format, so its children are
            // read by the non-EMV (BER) path.
            mChildren = parse(tag.getTagFormat(), valueBuffer, valueOffset, valueLength);
        }
    }

    /**
     * @param tag         tag
     * @param valueBuffer value
     * @throws TlvException In case of running out of array boundary
     */
    public TlvObject(TlvTag tag, byte[] valueBuffer) throws TlvException {
        this(tag, valueBuffer, 0, valueBuffer.length);
    }

    public TlvObject(TagFormat tagFormat, String hexTag, String hexValue) throws TlvException {
        this(TlvTag.parse(tagFormat, hexTag), HexString.parseHexStringEx(hexValue));
    }

    /**
     * Never null, but it returns the live list, so a caller that changes it changes this object.
     */
    public Collection<TlvObject> getChildren() {
        return mChildren == null ? Collections.<TlvObject>emptyList() : mChildren;
    }

    /**
     * Collects all descendants but not this object: each call adds an object's direct children and
     * then recurses into each child in order.
     */
    public Collection<TlvObject> getAllChildren() {
        return getAllChildren(new ArrayList<TlvObject>());
    }

    private Collection<TlvObject> getAllChildren(Collection<TlvObject> collection) {
        collection.addAll(getChildren());
        for (TlvObject child : getChildren()) {
            child.getAllChildren(collection);
        }
        return collection;
    }

    public TlvTag getTag() {
        return mTag;
    }

    public byte[] getValue() {
        // A constructed tag rebuilds its value from the children on every call, while a primitive
        // tag returns the stored array itself, so writing to it changes this object.
        return mTag.isPrimitive() ? mValue : convertTlvObjectsListToByteArray(mChildren == null ? Collections.<TlvObject>emptyList() : mChildren);
    }

    public void setValue(String hexValue) throws TlvException {
        this.setValue(HexString.parseHexStringEx(hexValue));
    }

    public String getValueAsHexString() {
        return HexString.hexify(getValue());
    }

    /**
     * @return length of data.
     */
    public int getLength() {
        // For a constructed tag, this serializes every child just to count the bytes.
        return getValue().length;
    }

    /**
     * Depth-first search that checks this object first and then the children in order, returning
     * the first match or null; tags compare by their encoded bytes, and a primitive object can
     * only match itself.
     */
    public TlvObject lookupTlvObject(TlvTag tag) {
        if (mTag.equals(tag)) {
            return this;
        } else if (mTag.isPrimitive()) {
            return null;
        } else {
            for (TlvObject child : getChildren()) {
                TlvObject lookup = child.lookupTlvObject(tag);
                if (lookup != null) {
                    return lookup;
                }
            }
        }
        return null;
    }

    public void merge(TlvObject objectToMerge) throws TlvException {
        // The tags must encode to identical bytes.
        if (!this.mTag.equals(objectToMerge.mTag)) {
            throw new TlvException("Merging with different tags.");
        }
        if (this.mTag.isPrimitive()) {
            if (!objectToMerge.getTag().isPrimitive()) {
                throw new TlvException("Can't merge primitive with constructed.");
            }
            // When the lengths match, the existing array is overwritten in place, so anyone
            // holding it sees the new bytes; otherwise a fresh array of the new length is made.
            if (mValue.length != objectToMerge.getLength()) {
                mValue = new byte[objectToMerge.getLength()];
            }
            System.arraycopy(objectToMerge.getValue(), 0, mValue, 0, objectToMerge.getLength());
        } else {
            // Each incoming child is merged into every existing child with the same tag, not just
            // the first; one with no match is appended as the same object, so later edits to it
            // show in both trees.
            for (TlvObject objectToMergeChild : objectToMerge.getChildren()) {
                boolean merged = false;
                for (TlvObject child : getChildren()) {
                    if (objectToMergeChild.getTag().equals(child.getTag())) {
                        child.merge(objectToMergeChild);
                        merged = true;
                    }
                }
                if (!merged) {
                    this.addChild(objectToMergeChild);
                }
            }
        }
    }

    public void addChild(TlvObject child) {
        // Creates the list on first use.
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }
        mChildren.add(child);
    }

    public void setValue(byte[] value, int offset, int length) throws TlvException {
        // A primitive tag copies the range, and a constructed tag discards its current children
        // and replaces them with those parsed from the range.
        if (mTag.isPrimitive()) {
            mValue = Arrays.copyOfRange(value, offset, offset + length);
            return;
        }
        this.mChildren = parse(this.mTag.getTagFormat(), value, offset, length);
    }

    public void setValue(byte[] value) throws TlvException {
        this.setValue(value, 0, value.length);
    }

    /**
     * @return tlv object in HEX string representation.
     */
    public String toHexString() {
        byte[] buffer = this.toArray();
        return HexString.hexify(buffer);
    }

    public ByteString toByteString() {
        byte[] buffer = this.toArray();
        return new ByteString(buffer);
    }

    /**
     * @return Byte representation of tlv object
     */
    public byte[] toArray() {
        // The length prefix comes from the value actually written, so a primitive 5A with value 01
        // 02 encodes as 5A 02 01 02.
        byte[] tagArray = this.getTag().toArray();
        byte[] valueArray = this.getValue();
        byte[] lengthArray = calculateLength(valueArray);
        ByteBuffer buffer = ByteBuffer.allocate(tagArray.length + lengthArray.length + valueArray.length)
                .put(tagArray)
                .put(lengthArray)
                .put(valueArray);
        return buffer.array();
    }

    /**
     * @param buffer Buffer to place object to.
     * @param offset Offset to place object with.
     * @return New offset.
     */
    public int toArray(byte[] buffer, int offset) {
        // The caller must leave room for the whole encoding at offset; the return value is where
        // the next object starts.
        byte[] data = this.toArray();
        System.arraycopy(data, 0, buffer, offset, data.length);
        return offset + data.length;
    }

    /**
     * @param tagFormat tag format
     * @param hexString tlv object hex presentation
     * @param parent    Parent object if it exists.
     */
    public void fromHexString(TagFormat tagFormat, String hexString, TlvObject parent) throws TlvException {
        // Parses one object from the start of the string and discards the end offset, so any bytes
        // after that object are ignored.
        fromArray(tagFormat, HexString.parseHexString(hexString), 0, parent);
    }

    /**
     * @param tagFormat Tag format
     * @param buffer    Buffer to construct TLV with.
     * @param offset    Offset to begin with.
     * @param parent    Parent TLV if it exists.
     * @return New offset.
     * @throws TlvException in case of unexpected TLV length
     */
    public int fromArray(TagFormat tagFormat, byte[] buffer, int offset, TlvObject parent) throws TlvException {
        // The object joins the parent's children before any bytes are read, so if parsing throws,
        // the parent already holds this partly filled object.
        if (parent != null) {
            parent.addChild(this);
        }

        // Each call makes a fresh tag in the given format, and the children are read in the same
        // format.
        this.mTag = new TlvTag(tagFormat);
        offset = this.mTag.fromArray(buffer, offset);
        int length = 0; // length should be 0 initially
        // At least one length byte must follow the tag.
        if (offset >= buffer.length) {
            throw new TlvException(String.format("Not enough data for tag %s", this.mTag.toHexString()));
        }
        byte octet = buffer[offset++];
        // Short form: the byte itself is the length, from 0 to 127.
        if ((octet & MASK_LENGTH_LONG_FORM) == 0) {
            length = octet & ~MASK_LENGTH_LONG_FORM;
        } else {
            // Long form: the low seven bits count the length bytes, so 82 01 2C gives 300, and a
            // bare 80 has no length bytes and gives 0.
            int lengthOctets = octet & ~MASK_LENGTH_LONG_FORM; // get number of octets for length
            if (buffer.length - offset < lengthOctets) {
                throw new TlvException(String.format("Not enough data for tag %s", this.mTag.toHexString()));
            }
            // length octets are big-endian
            for (int i = 0; i < lengthOctets; i++) {
                octet = buffer[offset++];
                length <<= 8;
                length += octet & 0xFF;
            }
        }

        // Four length bytes with the top bit set overflow int into a negative value, and such a
        // length is refused here.
        if (length < 0) {
            throw new TlvException(String.format("Wrong length for tag %s: %d", this.mTag.toHexString(), length));
        }

        // The declared length must fit in what remains of the whole buffer.
        if (buffer.length - offset < length) {
            throw new TlvException(String.format("Not enough data for tag %s", this.mTag.toHexString()));
        }

        if (this.mTag.isPrimitive()) {
            this.mValue = new byte[length];
            System.arraycopy(buffer, offset, this.mValue, 0, length);
            offset += length;
        } else {
            // Each child adds itself to this object through the parent argument; mChildren is not
            // cleared first, so reading into an object that already has children appends to them.
            for (int stopOffset = offset + length; offset < stopOffset; ) {
                TlvObject object = new TlvObject();
                offset = object.fromArray(tagFormat, buffer, offset, this);
                // Catches a child whose encoding crosses the end of this object's value.
                if (offset > stopOffset) {
                    throw new TlvException(String.format("Not enough data for tag %s", this.mTag.toHexString()));
                }
            }
        }
        return offset;
    }

    /**
     * Removes only the first direct child with the tag; grandchildren are not searched.
     */
    public void removeChild(TlvTag targetTag) {
        if (mChildren != null) {
            for (Iterator<TlvObject> iterator = mChildren.iterator(); iterator.hasNext(); ) {
                TlvObject child = iterator.next();
                if (child.getTag().equals(targetTag)) {
                    iterator.remove();
                    break;
                }
            }

        }
    }

    @Override
    public String toString() {
        // One-line form: the tag hex in brackets, followed by the whole value hex.
        return String.format("[%s] %s", this.mTag.toHexString(), this.getValueAsHexString());
    }

    public String toHierarchyString() {
        return toHierarchyString(0);
    }

    /**
     * Each depth level adds one "|----" prefix; a primitive object prints its value after the tag,
     * and a constructed one puts each child on its own line.
     */
    private String toHierarchyString(int i) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < i; j++) {
            sb.append("|----");
        }
        sb.append(mTag.toString());
        if (getTag().isPrimitive()) {
            sb.append(" ");
            sb.append(HexString.hexify(mValue));
        } else {
            for (TlvObject child : getChildren()) {
                sb.append("\n");
                sb.append(child.toHierarchyString(i + 1));
            }
        }
        return sb.toString();
    }
}
