package ru.evritro.api;

/**
 * What the CMS asks of the wallet in a remote-management session (the service request's
 * serviceID).
 */
public enum PendingAction {
    INITIALIZEMPA,
    GETDEVICEINFORMATION,
    PROVISIONCP,
    PROVISIONSUK,
    CHANGEMOBILEPIN,
    RESETMOBILEPIN,
    DELETE,
    RESETMPA,
    REMOTEWIPE,
    CLOSE_SESSION
}
