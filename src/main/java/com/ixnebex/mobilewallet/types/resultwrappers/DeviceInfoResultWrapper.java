/*
 * Builds the MPA data for a mobile-check response as JSON. The data holds a device-level part
 * taken from the secure session. For each wallet product with a stored encrypted card profile, it
 * also holds a log of the loaded keyset count and the used-keyset records. mSecureSession,
 * mContentInterface and mWalletEntityId come from ProofResultWrapper. The activation proof is an
 * empty JSON object.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.cbpwallet.content.data.CBPTransactionDataType;
import com.ixnebex.cbpwallet.content.data.CBPTransactionsListDataType;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.evritro.api.mcbpv1.mobilecheck.DigitizeCardProfileLogs;
import ru.evritro.api.mcbpv1.mobilecheck.DigitizeCardProfileTransactionLog;
import ru.evritro.api.mcbpv1.mobilecheck.MobileCheckResponse;
import ru.evritro.api.mcbpv1.mobilecheck.MpaData;
import ru.evritro.api.mcbpv1.mobilecheck.MpaSpecificData;

public class DeviceInfoResultWrapper extends ProofResultWrapper{

    /**
     * Sent as the status only when the secure session is initialised; otherwise the status is
     * null.
     */
    private static final String INITIALIZED_STATUS = "INITIALIZED";

    public DeviceInfoResultWrapper(AbstractProcess process) {
        super(process);
    }

    @Override
    protected String createMpaData() {
        MpaData data = new MpaData();
        data.setMPA_SpecificData(createMpaSpecificData(mSecureSession));
        List<DigitizeCardProfileLogs> logs = new ArrayList<DigitizeCardProfileLogs>();

        List<ProductInfoType> products = mContentInterface.getAllProductsForWallet(mWalletEntityId, null);
        for (ProductInfoType product : products) {
            // Products failing hasProfile are left out; with none, cardProfiles is an empty list.
            if (hasProfile(product)) {
                logs.add(initLog(product.getServiceReference()));
            }
        }
        data.setCardProfiles(logs);
        MobileCheckResponse resultRequest = new MobileCheckResponse();
        resultRequest.setMPA_Data(data);

        return GsonInstance.getGson().toJson(resultRequest);
    }

    private MpaSpecificData createMpaSpecificData(CBPSecureSessionDataType cbpSecureSession) {
        MpaSpecificData mpaSpecificData = new MpaSpecificData();
        final int hsmMode = cbpSecureSession.getHsmMode();
        // The version field carries the secure session's HSM mode number.
        mpaSpecificData.setVersion(hsmMode);
        final String status = cbpSecureSession.isInited() ? INITIALIZED_STATUS : null;
        mpaSpecificData.setStatus(status);

        return mpaSpecificData;
    }

    private DigitizeCardProfileLogs initLog(String serviceReference) {
        DigitizeCardProfileLogs digitizeCardProfileLogs = new DigitizeCardProfileLogs();
        digitizeCardProfileLogs.setDC_ID(serviceReference);
        final CBPKeysetListDataType keysetsList = mContentInterface.getMCBPKeysetList(serviceReference);
        // The number of keys loaded is the count of the keyset list stored for this service
        // reference.
        digitizeCardProfileLogs.setNumberOfKeysLoaded(keysetsList.getCount());
        final DigitizeCardProfileTransactionLog[] transactionLogs = createTransactionsLog(serviceReference);
        digitizeCardProfileLogs.setTransactionData(transactionLogs);

        return digitizeCardProfileLogs;
    }

    /**
     * True only if the product asks for a card profile, has a service reference, and has a stored
     * profile whose encrypted card profile is not null.
     */
    private boolean hasProfile(ProductInfoType product) {
        if (product.askForCardProfile()) {
            final String serviceReference = product.getServiceReference();
            if (serviceReference != null) {
                final CBPProfileData profileData = mContentInterface.getProfileDataByServiceReference(serviceReference);
                return profileData != null && profileData.getEncryptedCardProfile() != null;
            }
        }
        return false;
    }

    private DigitizeCardProfileTransactionLog[] createTransactionsLog(String serviceReference) {
        final CBPTransactionsListDataType transactions = mContentInterface.getUsedKeysets(serviceReference);
        List<DigitizeCardProfileTransactionLog> resultLog = new ArrayList<DigitizeCardProfileTransactionLog>();
        // Each used-keyset record becomes one log entry with its reference, reason and usedAt time
        // written as a decimal string, for example 1500 becomes "1500".
        for(CBPTransactionDataType transaction : transactions.getValues()) {
            final DigitizeCardProfileTransactionLog digitizeCardProfileTransactionLog = new DigitizeCardProfileTransactionLog();
            digitizeCardProfileTransactionLog.setDcID(transaction.getServiceReference());
            digitizeCardProfileTransactionLog.setReason(transaction.getReason());
            digitizeCardProfileTransactionLog.setDate(Long.toString(transaction.getUsedAt()));
            resultLog.add(digitizeCardProfileTransactionLog);
        }
        // The list is handed to clearList only after all entries have been copied into resultLog.
        mContentInterface.clearList(transactions);
        return resultLog.toArray(new DigitizeCardProfileTransactionLog[resultLog.size()]);
    }

    @Override
    protected String createActivationProof() {
        /*Stub*/
        return GsonInstance.getGson().toJson(new HashMap<String, String>());
    }
}
