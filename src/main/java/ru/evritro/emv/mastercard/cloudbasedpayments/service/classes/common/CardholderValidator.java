package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

public class CardholderValidator {

    /** CVM */
    private Cvm CVM;

    /** Constructor for this class. CVM stays unset. */
    public CardholderValidator() {
    }

    /**
     * Constructor for this class
     * @param CVM Cardholder verification method
     */
    public CardholderValidator(Cvm CVM) {
        this.CVM = CVM;
    }

    /**
     * Returns null when the no-arg constructor was used and setCVM has not been called.
     */
    public Cvm getCVM() {
        return CVM;
    }

    public void setCVM(Cvm CVM) {
        this.CVM = CVM;
    }
}
