package ru.telvilor.innovation.tsm.backend.api.model.se;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * APDU commands to run on the secure element. A critical script runs with the secure element
 * locked for other users.
 */
public class SecureElementScript implements ApduProtocolMessage {

    private List<ApduCommand> apduCommands;
    private boolean critical;

    public List<ApduCommand> getApduCommands() {
        return apduCommands;
    }

    public boolean isCritical() {
        return critical;
    }

    @Override
    public ProtocolMessageType getType() {
        return ApduProtocolMessageType.SCRIPT;
    }
}
