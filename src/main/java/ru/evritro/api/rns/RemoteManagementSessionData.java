/*
 * Read-only view of a remote management session: version, session code, expiry time stamp,
 * validity in seconds, pending action and token reference. There are no setters, so the values
 * come only from the six-argument constructor.
 */
package ru.evritro.api.rns;

import ru.evritro.api.PendingAction;

public class RemoteManagementSessionData {

    private String version;

    private String sessionCode;

    /**
     * Kept as a String, so no date parsing or check against validForSeconds happens here.
     */
    private String expiryTimeStamp;

    private int validForSeconds;

    private PendingAction pendingAction;

    private String tokenUniqueReference;

    /**
     * Leaves every reference field null and validForSeconds at zero, and with no setters such an
     * object stays that way.
     */
    public RemoteManagementSessionData() {
    }

    public RemoteManagementSessionData(String version, String sessionCode, String expiryTimeStamp,
                                       int validForSeconds, PendingAction pendingAction, String tokenUniqueReference) {
        this.version = version;
        this.sessionCode = sessionCode;
        this.expiryTimeStamp = expiryTimeStamp;
        this.validForSeconds = validForSeconds;
        this.pendingAction = pendingAction;
        this.tokenUniqueReference = tokenUniqueReference;
    }

    public String getExpiryTimeStamp() {
        return this.expiryTimeStamp;
    }

    public PendingAction getPendingAction() {
        return this.pendingAction;
    }

    public String getSessionCode() {
        return this.sessionCode;
    }

    public String getTokenUniqueReference() {
        return this.tokenUniqueReference;
    }

    public int getValidForSeconds() {
        return this.validForSeconds;
    }

    public String getVersion() {
        return this.version;
    }
}
