package ru.telvilor.innovation.tsm.backend.api.model.se;

import java.io.Serializable;

/**
 * Marks a SecureElementInfo as describing a SIM card (UICC).
 */
public class UiccSecureElement implements Serializable {
}
