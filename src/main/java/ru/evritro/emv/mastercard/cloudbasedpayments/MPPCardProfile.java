/*
 * Holds a card profile made of risk-management, contactless and remote payment parts, and wipes
 * them all on request. The only constructor that builds an object takes the risk-management and
 * contactless parts and leaves the remote part unset, so getDataRP returns null for such a
 * profile.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile.CardRiskManagementData;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.ContactlessPaymentData;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote.profile.RemotePaymentData;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

public class MPPCardProfile implements Wipeable {

    private CardRiskManagementData dataCRM;
    private RemotePaymentData dataRP;
    private ContactlessPaymentData dataCL;

    /**
     * Rejects a null for either part with an IllegalArgumentException whose message names the
     * missing parameter.
     */
    public MPPCardProfile(CardRiskManagementData dataCRM, ContactlessPaymentData dataCL) throws IllegalArgumentException {
        if (dataCRM == null) {
            throw new IllegalArgumentException("dataCRM");
        }
        if (dataCL == null) {
            throw new IllegalArgumentException("dataCL");
        }

        this.dataCRM = dataCRM;
        this.dataCL = dataCL;
    }

    public MPPCardProfile(CardRiskManagementData dataCRM, RemotePaymentData dataRP) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public MPPCardProfile(CardRiskManagementData dataCRM, RemotePaymentData dataRP, ContactlessPaymentData dataCL) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ContactlessPaymentData getDataCL() {
        return dataCL;
    }

    public CardRiskManagementData getDataCRM() {
        return dataCRM;
    }

    public RemotePaymentData getDataRP() {
        return dataRP;
    }

    /**
     * Wipes each part that is present and then drops the reference. A second call therefore does
     * nothing, and every getter returns null afterwards.
     */
    @Override
    public void wipe() {
        if (dataCRM != null) {
            dataCRM.wipe();
            dataCRM = null;
        }
        if (dataCL != null) {
            dataCL.wipe();
            dataCL = null;
        }
        if (dataRP != null) {
            dataRP.wipe();
            dataRP = null;
        }
    }
}
