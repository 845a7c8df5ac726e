package ru.telvilor.innovation.tsm.backend.api.model.se;

import java.util.List;

/**
 * One command of a SecureElementScript, as hex. data holds the command APDU when it arrives and
 * the card's response when the script goes back. expectations are the accepted response endings.
 */
public class ApduCommand {

    private String name;
    private String data;
    private List<String> expectations;

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<String> getExpectations() {
        return expectations;
    }
}
