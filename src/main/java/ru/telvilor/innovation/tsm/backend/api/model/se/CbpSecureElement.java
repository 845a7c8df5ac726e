package ru.telvilor.innovation.tsm.backend.api.model.se;

import java.io.Serializable;

/**
 * Marks a SecureElementInfo as describing a cloud-based (HCE) secure element.
 */
public class CbpSecureElement implements Serializable {
}
