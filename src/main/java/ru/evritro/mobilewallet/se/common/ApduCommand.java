/*
 * Wraps one backend APDU command and decodes its hex data and expected response suffixes into
 * bytes at construction. setData keeps the wrapped command's hex data in step with the byte form,
 * and checkForExpectations tests a response against the decoded expectations.
 */
package ru.evritro.mobilewallet.se.common;

import com.ixnebex.utilx.HexStuff;

public class ApduCommand {
    private ru.telvilor.innovation.tsm.backend.api.model.se.ApduCommand mInnerCommand;
    private byte[] mData;
    private byte[][] mExpectations;

    /**
     * A null expectation list counts as empty; undecodable data or an undecodable expectation
     * raises IllegalArgumentException naming the offending text.
     */
    public ApduCommand(ru.telvilor.innovation.tsm.backend.api.model.se.ApduCommand command) throws IllegalArgumentException {
        mInnerCommand = command;

        int count = 0;
        mExpectations = new byte[0][];
        
        if(command.getExpectations() != null) {
            count = command.getExpectations().size();
            mExpectations = new byte[command.getExpectations().size()][];
        }
        
        try {
            mData = HexStuff.hexStringToByteArray(mInnerCommand.getData());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("wrong data format: " + mInnerCommand.getData(), e);
        }
        
        for(int i = 0; i != count; i++) {
            try {
                mExpectations[i] = HexStuff.hexStringToByteArray(command.getExpectations().get(i));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("wrong expectation: " + command.getExpectations().get(i), e);
            }
        }
    }

    public String getName() {
        return mInnerCommand.getName();
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) throws IllegalStateException {
        mData = data;

        // Null data is mirrored as an empty hex string in the wrapped command.
        if (mData != null) {
            mInnerCommand.setData(HexStuff.bytesToHexString(mData));
        } else {
            mInnerCommand.setData("");
        }
    }

    /**
     * Passes when there are no expectations, and otherwise when the response ends with any one of
     * them; the loop stops at the first match.
     */
    public boolean checkForExpectations(byte[] result) {
        boolean res = mExpectations.length == 0;

        for (int i = 0; i < mExpectations.length; i++) {
            res = checkForExpectation(result, mExpectations[i]);
            if (res)
                break;
        }

        return res;
    }

    /**
     * Matches expectation as a suffix of result, comparing from the last byte backwards. For
     * result 6F 10 90 00 and expectation 90 00, it compares 00 with 00, then 90 with 90, and
     * returns true; a result shorter than the expectation never matches.
     */
    private boolean checkForExpectation(byte[] result, byte[] expectation) {
        boolean res = false;

        if (result.length >= expectation.length) {
            int resLen = result.length - 1;
            int expLen = expectation.length - 1;

            for (int i = 0; i < expectation.length; i++) {
                if (result[resLen - i] != expectation[expLen - i]) {
                    return false;
                }
            }

            res = true;
        }

        return res;
    }

    /**
     * Returns the internal array, so changes made by the caller affect later checks.
     */
    public byte[][] getExpectations() {
        return mExpectations;
    }
}
