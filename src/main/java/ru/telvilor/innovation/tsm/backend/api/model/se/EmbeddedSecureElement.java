package ru.telvilor.innovation.tsm.backend.api.model.se;

import java.io.Serializable;

/**
 * The phone's embedded secure element, known by its CPLC (hex).
 */
public class EmbeddedSecureElement implements Serializable {

    private String cplc;

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }
}
