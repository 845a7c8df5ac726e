/*
 * Contract for the wallet service's commands. It covers service issuing, activation and status
 * checks, offers, transport tickets, payment enabling, peer-to-peer transfers and commissions,
 * recovery, tokens and PIN handling. Every method except isActive and the
 * ClientEntityOperationDataType form of resetOperation returns void, so these calls give the
 * caller no direct result.
 */
package com.ixnebex.mobilewallet.service;

import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.TimeoutInterval;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;

import java.util.ArrayList;
import java.util.Map;

public interface WalletServiceInterface {

    void registerHce(int hceType);

    void recoverServiceInstance(String token, boolean recoveryModeOn);

    /**
     * The new state and request type are plain ints, and the interface fixes no range for either.
     */
    void changeServiceState(
            ServiceRequestDataType serviceRequest,
            ProductInfoType productInfo,
            int newState,
            int requestType);

    void requestServiceUpdates(
            ProductInfoType productInfo,
            ServiceRequestDataType serviceRequest,
            boolean showRDialog);

    void internalServiceInfo(
            ProductInfoType productInfo,
            String targetPACId,
            boolean lazy);

    /**
     * Full form of a service-info request. internalServiceInfo takes only the product, the target
     * PAC and the lazy flag, with no request, locale or result id.
     */
    void requestServiceInfo(
            ProductInfoType productInfo,
            ServiceRequestDataType serviceRequest,
            String targetPACId,
            String locale,
            ServiceResultId serviceResultId,
            boolean lazy);

    /**
     * Takes two PaymentInfo values, one for the payment and one for the fee, plus separate card
     * and payer PACs.
     */
    void issueService(
            int command,
            String targetCardPAC,
            String targetPayerPAC,
            ServiceRequestDataType serviceRequest,
            PaymentInfo paymentInfo,
            PaymentInfo feeToPay,
            boolean lazy);

    void issueServiceUpdate(
            ServiceRequestDataType serviceRequest,
            String targetPayerPAC,
            ProductInfoType productInfo,
            PaymentInfo paymentInfo
    );

    /**
     * Two overloads: this one takes an explicit lazy flag, and the next leaves that choice to the
     * implementation.
     */
    void activateCard(ServiceRequestDataType serviceRequest,
                      ProductInfoType targetProductInfo,
                      boolean lazy);

    void activateCard(ServiceRequestDataType serviceRequest,
                      ProductInfoType targetProductInfo);

    void setAdditionalParams(Map<String, String> additionalParams);

    void setPackageName(String packageName);

    void setDefaultProduct(ProductInfoType productInfo);

    void removeDefaultProduct(ProductInfoType productInfo);

    void requestOfferUpdates(String offerId);

    void performOfferOperation(String offerId,
                               ServiceRequestDataType serviceRequest,
                               String operationType);

    /**
     * Ticket data and expiry arrive as raw strings; no format is fixed at this level.
     */
    void updateTransportTicket(String cardInstanceId,
                               String targetEntity,
                               String operationId,
                               String data,
                               PaymentInfo payment,
                               String expiresAt);

    void sendWalletMeta(String deviceId, String type, String token);

    void requestTransportTicketsUpdates(String lockCode,
                                        String fareSystemId,
                                        String lastUpdate,
                                        String operationId);

    void sendTransportTicketStored(String operationId,
                                   boolean stored,
                                   String deviceId);

    void requestTransportTicketsSectorKey(String operationId,
                                          String ticketLayoutCode);

    void payEnable(String instanceId, String payAccountExternalId);

    void payDisable(String instanceId);

    void removeOperation(String operationId);

    void removeProduct(String deviceId, String targetEntity);

    void saveP2PDetails(String providerPac,
                        String externalEntityPac,
                        String destPan);

    void dropP2PDetails(String providerPac);

    /**
     * P2P transfer and commission calls carry amount and currency as strings. The variants differ
     * in how the recipient is named: by phone, by user id, or by card PAN and PAC.
     */
    void requestP2PTransfer(String phone,
                            String recipientPhone,
                            String amount,
                            String currency,
                            String message,
                            String destPan,
                            String destPac);

    void requestP2PTransferByUID(String phone,
                                 String userId,
                                 String amount,
                                 String currency,
                                 String message,
                                 String destPan);

    /**
     * Unlike the ByPhone variant below, this commission request also takes a message, a PAN and an
     * external operation id.
     */
    void requestP2PComission(String phone,
                             String recipientPhone,
                             String amount,
                             String currency,
                             String message,
                             String pan,
                             String externalOperationId);

    void requestP2PComissionByPhone(String phone,
                                    String recipientPhone,
                                    String amount,
                                    String currency);

    void requestP2PLimitsByPhone(String phone);


    void requestProfile(String article);

    void requestComission(String updateId,
                          PaymentInfo payment,
                          int mode);

    void requestRecoveryList();

    /**
     * Quantity is the int count of tokens requested for the target product, with the same lazy
     * flag as the other product commands.
     */
    void requestTokens(ProductInfoType targetProductInfo, int quantity, boolean lazy);

    void sendTransactionNotification(long process, String cardPac);

    void requestP2PLimits(String phone);

    void operationResultProcessed(ClientEntityOperationDataType requestData, boolean success);

    void authorizeSecureSession(int protocol, String hash);

    void requestP2PTransferByPhone(String phone,
                                   String recipientPhone,
                                   String amount,
                                   String currency);


    /**
     * There are two resetOperation forms: this one takes the request data and returns a
     * ClientEntityOperationDataType, while the other takes only an operation id and returns
     * nothing.
     */
    ClientEntityOperationDataType resetOperation(ClientEntityOperationDataType requestData);

    void requestP2PComissionByUID(String phone, String recipientUserId, String amount, String currency, String destPan, String content);

    boolean isActive();

    void reissueService(String reissueInstanceId, String oldInstanceId, int mode);

    void setTimeoutIntervals(ArrayList<TimeoutInterval> timeoutIntervals);

    void dump(String tag, String message, int type);

    /**
     * Three overloads; this shortest one omits both the service request and the activate-if-needed
     * flag.
     */
    void checkServiceStatus(ProductInfoType productInfo);

    void checkServiceStatus(ServiceRequestDataType serviceRequest,
                            ProductInfoType productInfo,
                            boolean activateIfNeeded);

    void checkServiceStatus(ProductInfoType productInfo, boolean activateIfNeeded);

    void registerAgent(int clientId);

    void setOperationId(int operationId);

    void mobileCheck();

    void checkWalletBlockingState();

    /**
     * Distinct from payDisable, which identifies the target by instance id; this form takes
     * product info instead.
     */
    void forcePayDisable(ProductInfoType productInfo);

    void resetOperation(final String operationId);
    void checkPaymentAvailability(String blocks);

    void blockCard(final ProductInfoType product, final String reason);

    /**
     * resetMobilePIN names the card by PAC, while changeMobilePIN below takes only the new pin.
     */
    void resetMobilePIN(final String cardPac, final String pin);

    /**
     * MobilePIN
     */
    void changeMobilePIN(final String pin);
}
