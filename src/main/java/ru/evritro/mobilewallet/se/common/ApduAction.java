/*
 * Holds a secure-element script of APDU commands, built either from JSON bytes parsed with Gson or
 * from an already parsed SecureElementScript. Both constructors turn each script command into a
 * local ApduCommand, kept in script order, so getCommand and getSize let a caller step through
 * them.
 */
package ru.evritro.mobilewallet.se.common;

import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;

public class ApduAction {
    protected List<ApduCommand> mCommands;
    protected SecureElementScript mScript;

    /**
     * Decodes the bytes with the platform charset before parsing; malformed JSON becomes an
     * IllegalArgumentException carrying the raw text.
     */
    public ApduAction(byte[] apdus) throws IllegalArgumentException {
        try {
            mScript = GsonInstance.getGson().fromJson(new String(apdus), SecureElementScript.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("wrong data: " + new String(apdus), e);
        }
        
        mCommands = new ArrayList<>();
        List<ru.telvilor.innovation.tsm.backend.api.model.se.ApduCommand> list = mScript.getApduCommands();
        for (int i = 0; i < list.size(); i++) {
            // ApduCommand decodes its hex fields straight away, so one bad command aborts
            // construction with IllegalArgumentException.
            ApduCommand command = new ApduCommand(list.get(i));
            mCommands.add(command);
        }
    }

    public ApduAction(SecureElementScript apduProtocolMessage) throws IllegalArgumentException {
        // The script is kept by reference, so getScript returns the caller's own object.
        this.mScript = apduProtocolMessage;

        this.mCommands = new ArrayList<>();
        List<ru.telvilor.innovation.tsm.backend.api.model.se.ApduCommand> list = this.mScript.getApduCommands();
        for (int i = 0; i < list.size(); i++) {
            ApduCommand command = new ApduCommand(list.get(i));
            this.mCommands.add(command);
        }
    }

    public ApduCommand getCommand(int index) {
        return mCommands.get(index);
    }

    public int getSize() {
        return mCommands.size();
    }

    public ApduProtocolMessage getScript() {
        return mScript;
    }
}
