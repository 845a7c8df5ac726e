/*
 * Turns wallet client calls into service events. Most request methods build a fresh
 * ClientEventGenerator, copy the call's arguments into it, ask it for the event that matches one
 * ClientStatusCode, and pass that event to WalletService.initiateEvent. The operation id, package
 * name and additional parameters set through the three setters are kept in fields and stamped onto
 * every generator when it is created. Those setters must therefore run before the requests they
 * should apply to, and their values stay in force until they are set again. A few calls skip
 * events and go straight to the service. The CBP calls use a CbpEventGenerator keyed by a wallet
 * entity id, and dump uses a DumpEventGenerator.
 */
package com.ixnebex.mobilewallet.service;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.events.CbpEventGenerator;
import com.ixnebex.mobilewallet.service.events.ClientEventGenerator;
import com.ixnebex.mobilewallet.service.events.DumpEventGenerator;
import com.ixnebex.mobilewallet.service.events.DumpUtils;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.TimeoutInterval;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implementation of WalletServiceInterface
 *
 */
public class WalletServiceInterfaceImpl implements WalletServiceInterface
{
    /**
     * Log tag that printCalledMethod passes to Logger.e, so its stack report can be found under
     * this class's tag.
     */
    private static final String CLASS_TAG = "WalletServiceInterfaceImpl";
    /**
     * Every request ends up on this service, either as an initiated event or as a direct call. It
     * is assigned once in the constructor and never replaced.
     */
    private WalletService mService;
    /**
     * Shared operation id copied into each ClientEventGenerator and each CbpEventGenerator at
     * creation. It is 0 until setOperationId runs, and it keeps its value across any number of
     * requests.
     */
    private int mOperationId;
    /**
     * Package name copied into each ClientEventGenerator at creation. It is null until
     * setPackageName runs, and createCbpEventGenerator does not pass it on.
     */
    private String mPackageName;
    /**
     * Map handed by reference to each ClientEventGenerator at creation. It is null until
     * setAdditionalParams runs, and the CBP generators do not receive it.
     */
    private Map<String,String> mAdditionalParams; 
    
    /**
     * The argument must really be a WalletService. The cast throws ClassCastException for any
     * other BaseWalletService, so a wrong service fails here at construction rather than on the
     * first request.
     */
    public WalletServiceInterfaceImpl(BaseWalletService service)
    {
        mService = (WalletService)service;
    }
    
    /**
     * Creates a new generator per request that carries the three shared fields as they stand right
     * now. Because a fresh one is built each time, request-specific values set during one call are
     * never carried into the next.
     */
    private ClientEventGenerator createEventGenerator()
    {
        ClientEventGenerator clientEventGenerator = new ClientEventGenerator(mService);
        clientEventGenerator.setOperationId(mOperationId);
        clientEventGenerator.setPackageName(mPackageName);
        clientEventGenerator.setAdditionalParams(mAdditionalParams);
        return clientEventGenerator;
    }
    
    /**
     * Sends TERMINATE_PRODUCT for the product named by serviceReference. keyWord is passed through
     * unchecked, so a null keyword reaches the generator as null.
     */
    @Override
    public void removeProduct(String serviceReference, String keyWord)
    {
        // Any Exception raised while building or initiating the event, checked or not, is rethrown
        // as a RuntimeException with the original as its cause. Callers therefore only ever see
        // unchecked failures.
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            clientEventGenerator.setKeyWord(keyWord);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.TERMINATE_PRODUCT));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in card blocking", e);
        }
    }
    
    /**
     * Sends REISSUE_SERVICE with the service reference, keyword and product id. It follows the
     * same build, fill and initiate sequence as removeProduct, plus the product id.
     */
    @Override
    public void reissueService(String serviceReference, String keyWord, int productId)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            clientEventGenerator.setKeyWord(keyWord);
            clientEventGenerator.setProductId(productId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.REISSUE_SERVICE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
    }

    /**
     * Sends CARD_REQUEST_ISSUE, the request type that carries both a main and an update payment.
     * The generator receives the product id, entity id, update id, the request data and both
     * PaymentInfo objects exactly as given.
     */
    @Override
    public void issueService(int productId, String entityId, String updateId, ServiceRequestDataType serviceRequestData, PaymentInfo mainPaymentInfo, PaymentInfo updatePaymentInfo, boolean foreground)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceRequestData(serviceRequestData);
            clientEventGenerator.setMainPaymentInfo(mainPaymentInfo);
            clientEventGenerator.setUpdatePayment(updatePaymentInfo);
            clientEventGenerator.setProductId(productId);
            clientEventGenerator.setEntityId(entityId);
            clientEventGenerator.setUpdateId(updateId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CARD_REQUEST_ISSUE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in card issue", e);
        }
    }
    
    /**
     * Sends ISSUE_SERVICE_UPDATE for an update of mainProduct. Both the whole product and its
     * restoration service reference are attached to the generator.
     */
    @Override
    public void issueServiceUpdate(ServiceRequestDataType serviceRequestData, String updateId, ProductInfoType mainProduct, PaymentInfo updatePaymentInfo)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceRequestData(serviceRequestData);
            clientEventGenerator.setMainProduct(mainProduct);
            // mainProduct must not be null, because it is dereferenced here. A null product raises
            // NullPointerException, which the catch below rethrows wrapped in a RuntimeException.
            clientEventGenerator.setRestorationServiceReference(mainProduct.getRestorationServiceReference());
            clientEventGenerator.setUpdateId(updateId);
            clientEventGenerator.setUpdatePayment(updatePaymentInfo);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.ISSUE_SERVICE_UPDATE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in card issue", e);
        }
    }
    
    /**
     * Convenience overload that always passes foreground as true to the three-argument version.
     */
    @Override
    public void activateCard(ServiceRequestDataType serviceRequestData, ProductInfoType slotInfo)
    {
        this.activateCard(serviceRequestData, slotInfo, true);
    }
    
    /**
     * Sends CARD_ACTIVATION. The service reference, service id and product id are all read from
     * slotInfo, so a null slotInfo fails on the first getter and is rethrown wrapped.
     */
    @Override
    public void activateCard(ServiceRequestDataType serviceRequestData, ProductInfoType slotInfo, boolean foreground)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(slotInfo.getServiceReference());
            clientEventGenerator.setServiceId(slotInfo.getServiceId());
            // service request data
            clientEventGenerator.setServiceRequestData(serviceRequestData);
            // entity Id
            clientEventGenerator.setProductId(slotInfo.getProductId());
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CARD_ACTIVATION));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in card activation", e);
        }
    }

    /**
     * Sends CARD_BLOCKING for the slot described by slotInfo, with an optional keyword.
     */
    @Override
    public void blockCard(ProductInfoType slotInfo, String keyWord)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(slotInfo.getServiceReference());
            clientEventGenerator.setServiceId(slotInfo.getServiceId());
            // A null keyWord skips the setter, so the generator keeps whatever keyword value it
            // starts with. The other keyword-taking methods pass their keyword through without
            // this check.
            if (keyWord != null)
                clientEventGenerator.setKeyWord(keyWord);
            
            // entity id
            clientEventGenerator.setProductId(slotInfo.getProductId());
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CARD_BLOCKING));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in card blocking", e);
        }
    }
    
    /**
     * Sends CHANGE_SERIVICE_STATE. newState and reason are plain ints passed straight to the
     * generator; no range is checked here.
     */
    @Override
    public void changeServiceState(ServiceRequestDataType serviceRequestData, ProductInfoType product, int newState, int reason)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(product.getServiceReference());
            // service request data
            clientEventGenerator.setServiceRequestData(serviceRequestData);
            // entity Id
            clientEventGenerator.setProductId(product.getProductId());
            clientEventGenerator.setNewState(newState);
            clientEventGenerator.setReason(reason);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CHANGE_SERIVICE_STATE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in card activation", e);
        }
    }

    /**
     * Sends OFFER_UPDATES_LIST. Only the entity id and the shared fields go into the event.
     */
    @Override
    public void requestOfferUpdates(String entityId)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setEntityId(entityId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.OFFER_UPDATES_LIST));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in requestOfferUpdates", e);
        }
    }

    /**
     * Sends SERVICE_UPDATES_LIST. The whole product object is set as the main product, rather than
     * only its service reference as activateCard and blockCard do.
     */
    @Override
    public void requestServiceUpdates(ProductInfoType product, ServiceRequestDataType serviceRequestData, boolean foreground)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setMainProduct(product);
            clientEventGenerator.setServiceRequestData(serviceRequestData);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.SERVICE_UPDATES_LIST));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in requestOfferUpdates", e);
        }
    }

    /**
     * First link in an overload chain that ends in the three-argument version with foreground true
     * and no request data.
     */
    @Override
    public void checkServiceStatus(ProductInfoType slotInfo)
    {
        this.checkServiceStatus(slotInfo, true);
    }
    
    /**
     * Passes null as the request data, so the three-argument version must accept a null
     * requestData.
     */
    @Override
    public void checkServiceStatus(ProductInfoType slotInfo, boolean foreground)
    {
        this.checkServiceStatus(null, slotInfo,  foreground); 
    }
    /**
     * Sends CARD_STATE with the product as the main product. requestData may be null, because the
     * shorter overloads always pass null.
     */
    @Override    
    public void checkServiceStatus(ServiceRequestDataType requestData, ProductInfoType slotInfo, boolean foreground)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceRequestData(requestData);

            clientEventGenerator.setMainProduct(slotInfo);

            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CARD_STATE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in service status request", e);
        }
    }

    /**
     * Sends FORCE_DISABLE_SE, identified only by the product's service reference. A null product
     * fails on getServiceReference and is rethrown wrapped.
     */
    @Override
    public void forcePayDisable(ProductInfoType product)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(product.getServiceReference());
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.FORCE_DISABLE_SE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }        
    }

    /**
     * Forwards the status code and slot to the service and returns its EnableEmulationResult
     * unchanged; no event is built.
     */
    private EnableEmulationResult scriptLooperAction(ClientStatusCode code, ProductInfoType slot) 
    {
        
       return mService.scriptLooperAction(code, slot);
    }
    

    /**
     * Check, if wallet is still active.
     * 
     * @return true, if wallet is active
     */
    @Override
    public boolean isActive()
    {
        // Answered by the service directly, without building or initiating an event.
        return mService.isActive();
    }

    /**
     * Sends ENABLE_DEFAULT_SLOT using the product's service reference. removeDefaultProduct is
     * identical except that it sends DISABLE_DEFAULT_SLOT.
     */
    @Override
    public void setDefaultProduct(ProductInfoType product)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(product.getServiceReference());            
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.ENABLE_DEFAULT_SLOT));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }
    
    /**
     * Sends DISABLE_DEFAULT_SLOT using the product's service reference. It mirrors
     * setDefaultProduct with the opposite code.
     */
    @Override
    public void removeDefaultProduct(ProductInfoType product)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(product.getServiceReference());            
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.DISABLE_DEFAULT_SLOT));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }

    /**
     * Sends REQUEST_COMISSION. payEntityId is stored in the generator's product id slot, and
     * paymentInfo becomes the main payment info.
     */
    @Override
    public void requestComission(String entityId, PaymentInfo paymentInfo, int payEntityId )
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setEntityId(entityId);
            clientEventGenerator.setMainPaymentInfo(paymentInfo);
            clientEventGenerator.setProductId(payEntityId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.REQUEST_COMISSION));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }
    
    /**
     * Affects only generators created after this call. For example, after setOperationId(7),
     * blockCard and payDisable both send operation id 7 until the id is set again.
     */
    @Override
    public void setOperationId(int operationId)
    {
        mOperationId = operationId;
    }

    /**
     * Stored for later generators only; events that were already initiated keep the name they were
     * built with.
     */
    @Override
    public void setPackageName(String packageName)
    {
        this.mPackageName = packageName;
    }
    /**
     * Keeps the caller's map reference itself, and the next ClientEventGenerator receives that
     * same reference.
     */
    @Override
    public void setAdditionalParams(Map<String,String> params )
    {
        this.mAdditionalParams = params; 
    }
    
    /**
     * Passed straight to the service; no event is created for it.
     */
    @Override
    public void setTimeoutIntervals( ArrayList<TimeoutInterval> intervals ) 
    {
        mService.setTimeoutIntervals(intervals); 
    }

    /**
     * Sends REQUEST_P2P_COMISSION with full card details. Note that serviceReference goes into the
     * pay service reference, not into the generator's plain service reference.
     */
    @Override
    public void requestP2PComission(String PAN, String CVV, String serviceReference, String expiryMonth, String expiryYear, String amount, String currency)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setPAN(PAN);
            clientEventGenerator.setCVV(CVV);
            clientEventGenerator.setExpiryMonth(expiryMonth);
            clientEventGenerator.setExpiryYear(expiryYear);
            clientEventGenerator.setAmount(amount);
            clientEventGenerator.setCurrency(currency);
            clientEventGenerator.setPayServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.REQUEST_P2P_COMISSION));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }
    
    /**
     * Sends REQUEST_P2P_COMISSION_BY_UID for a card known by its UID. The last PAN digits are
     * stored in the PAN slot, and no expiry date is set.
     */
    @Override
    public void requestP2PComissionByUID(String UID, String lastPANDigits, String CVV, String serviceReference, final String amount, String currency)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setPAN(lastPANDigits);
            clientEventGenerator.setCVV(CVV);
            clientEventGenerator.setCardUID(UID);
            clientEventGenerator.setAmount(amount);
            clientEventGenerator.setCurrency(currency);
            
            clientEventGenerator.setPayServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.REQUEST_P2P_COMISSION_BY_UID));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }

    /**
     * Sends REQUEST_P2P_TRANSFER. It fills exactly the same fields as requestP2PComission; only
     * the status code differs.
     */
    @Override
    public void requestP2PTransfer(String PAN, String CVV, String serviceReference, String expiryMonth, String expiryYear, String amount, String currency)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setPAN(PAN);
            clientEventGenerator.setCVV(CVV);
            clientEventGenerator.setExpiryMonth(expiryMonth);
            clientEventGenerator.setExpiryYear(expiryYear);
            clientEventGenerator.setAmount(amount);
            clientEventGenerator.setCurrency(currency);
            clientEventGenerator.setPayServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.REQUEST_P2P_TRANSFER));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }
    
    /**
     * Sends REQUEST_P2P_TRANSFER_BY_UID. It fills the same fields as requestP2PComissionByUID,
     * with lastPANDigits again placed in the PAN slot.
     */
    @Override
    public void requestP2PTransferByUID(String UID, String lastPANDigits, String CVV, String serviceReference, final String amount, String currency)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setPAN(lastPANDigits);
            clientEventGenerator.setCVV(CVV);
            clientEventGenerator.setCardUID(UID);
            clientEventGenerator.setAmount(amount);
            clientEventGenerator.setCurrency(currency);
            clientEventGenerator.setPayServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.REQUEST_P2P_TRANSFER_BY_UID));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }

    
    /**
     * Sends P2P_LIMITS for the given service reference, set as the plain service reference.
     */
    @Override    
    public void requestP2PLimits(String serviceReference)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.P2P_LIMITS));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in requestP2PLimits", e);
        }
    }
    
    /**
     * Sends SAVE_P2P_DETAILS with the PAN and expiry only; no CVV is attached.
     */
    @Override
    public void saveP2PDetails(String PAN, String expiryMonth, String expiryYear) {

        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setPAN(PAN);
            clientEventGenerator.setExpiryMonth(expiryMonth);
            clientEventGenerator.setExpiryYear(expiryYear);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.SAVE_P2P_DETAILS));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in saveP2PDetails", e);
        }
    }
    
    /**
     * Sends DROP_P2P_DETAILS. The card is identified only by cardUid, which is set as the card
     * UID.
     */
    @Override
    public void dropP2PDetails(String cardUid) {

        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setCardUID(cardUid);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.DROP_P2P_DETAILS));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in saveP2PDetails", e);
        }
    }

    /**
     * Sends TRANSPORT_TICKET_SECTOR_KEY for the ticket with the given Mifare UID and entity id.
     */
    @Override
    public void requestTransportTicketsSectorKey(String mifareUid, String entityId )
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setMifareUid(mifareUid);
            clientEventGenerator.setEntityId(entityId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.TRANSPORT_TICKET_SECTOR_KEY));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in requestTransportTicketsSectorKey", e);
        }
    }

    /**
     * Sends TRANSPORT_TICKET_UPDATES. ticketImage is stored as the generator's card image,
     * alongside the Mifare UID, entity id and idtt.
     */
    @Override
    public void requestTransportTicketsUpdates(String mifareUid, String ticketImage, String entityId,  String idtt )
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setMifareUid(mifareUid);
            clientEventGenerator.setCardImage(ticketImage);
            clientEventGenerator.setEntityId(entityId);
            clientEventGenerator.setIdtt (idtt);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.TRANSPORT_TICKET_UPDATES));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in requestTransportTicketsSectorKey", e);
        }
    }
    /**
     * Sends UPDATE_TRANSPORT_TICKET. It carries the same ticket fields as
     * requestTransportTicketsUpdates plus the ticket series and the payment as the main payment
     * info.
     */
    @Override
    public void updateTransportTicket(String mifareUid, String ticketImage, String ticketSeria, String entityId,
            PaymentInfo paymentInfo, String idtt )
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setEntityId(entityId);
            clientEventGenerator.setCardImage(ticketImage);
            clientEventGenerator.setMifareUid(mifareUid);
            clientEventGenerator.setTicketSeria(ticketSeria);
            clientEventGenerator.setMainPaymentInfo(paymentInfo);
            clientEventGenerator.setIdtt (idtt);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.UPDATE_TRANSPORT_TICKET));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in updateTransportTicket", e);
        }
    }
    
    /**
     * Sends TRANSPORT_TICKET_STORED to report a storage outcome for sessionId. failReason is
     * passed as given whether success is true or false.
     */
    @Override
    public void sendTransportTicketStored(String sessionId, boolean success, String failReason )
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setSessionId(sessionId);
            clientEventGenerator.setSuccess(success);
            clientEventGenerator.setFailReason(failReason);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.TRANSPORT_TICKET_STORED));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in updateTransportTicket", e);
        }
    }

    
    /**
     * Sends SEND_META with one key and value pair set on the generator.
     */
    @Override
    public void sendWalletMeta(String key, String value, String clientId)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setKey(key);
            clientEventGenerator.setValue(value);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.SEND_META));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }
    }

    /**
     * Sends CHANGE_MOBILE_PIN. Only the service reference is supplied; no PIN value travels with
     * it.
     */
    @Override
    public void changeMobilePIN(String serviceReference)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference );
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CHANGE_MOBILE_PIN));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }        
    }

    /**
     * Sends RESET_MOBILE_PIN with the service reference and the keyword, both passed unchecked.
     */
    @Override
    public void resetMobilePIN(String serviceReference, String keyWord)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference );
            clientEventGenerator.setKeyWord(keyWord);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.RESET_MOBILE_PIN));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }        
    }

    /**
     * Direct service call keyed by uid, with no event. See the overload that takes an operation
     * object and returns a result.
     */
    @Override
    public void resetOperation(String uid)
    {
        mService.resetOperation(uid);        
    }

    /**
     * Forwards the operation and the reset flag to the service directly, with no event.
     */
    @Override
    public void operationResultProcessed(ClientEntityOperationDataType operation, boolean resetOperation)
    {
        mService.operationResultProcessed(operation, resetOperation);
    }

    /**
     * Sends SERVICE_RECOVERY_LIST. The event carries only the shared operation id, package name
     * and additional parameters.
     */
    @Override
    public void requestRecoveryList()
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.SERVICE_RECOVERY_LIST));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
    }

    /**
     * Sends RECOVER_SERVICE_INSTANCE. Here the foreground flag is copied into the generator as
     * part of the request.
     */
    @Override
    public void recoverServiceInstance(String serviceReference, boolean foreground)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            clientEventGenerator.setForeground(foreground);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.RECOVER_SERVICE_INSTANCE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
    }

    /**
     * Direct service call by uid, with no event.
     */
    @Override
    public void removeOperation(String uid)
    {
        mService.removeOperation(uid);
    }

    /**
     * Sends PAY_DISABLE for the service reference. payEnable is the counterpart and also carries a
     * PIN.
     */
    @Override
    public void payDisable(String serviceReference)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.PAY_DISABLE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }        
    }

    /**
     * Sends PAY_ENABLE. The mobile PIN is passed to the generator through setNewPasswd.
     */
    @Override
    public void payEnable(String serviceReference, String mobilePin)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            clientEventGenerator.setNewPasswd(mobilePin);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.PAY_ENABLE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }        
    }

    /**
     * Sends CHECK_PAYMENT_AVAILABILITY for the service reference.
     */
    @Override
    public void checkPaymentAvailability(String serviceReference)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.CHECK_PAYMENT_AVAILABILITY));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in default card updating", e);
        }        
    }

    /**
     * Unlike the uid overload, this returns whatever operation object the service hands back.
     */
    @Override
    public ClientEntityOperationDataType resetOperation(ClientEntityOperationDataType operation)
    {        
        return mService.resetOperation(operation);
    }
    
    /**
     * Sends SERVICE_INFO. The operation name and result id go into the generator's service-info
     * operation and result id (through setRestultId), and needSave is passed along with them.
     */
    @Override
    public void requestServiceInfo( ProductInfoType product, ServiceRequestDataType requestData, String keyword, String operationName, ServiceResultId resultId, boolean needSave)
    {
        try
        {

            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setMainProduct(product);
            clientEventGenerator.setServiceRequestData(requestData);
            clientEventGenerator.setNeedSave(needSave);
            clientEventGenerator.setKeyWord(keyword);
            clientEventGenerator.setServiceInfoOperation(operationName);
            clientEventGenerator.setRestultId(resultId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.SERVICE_INFO));

        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in service info request", e);
        }
        
    }

    /**
     * Sends INTERNAL_SERVICE_INFO with the product, the operation key and the save flag. No
     * request data or keyword is attached.
     */
    @Override
    public void internalServiceInfo(ProductInfoType product, final String operationKey, boolean needSave)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setMainProduct(product);
            clientEventGenerator.setServiceInfoOperation(operationKey);
            clientEventGenerator.setNeedSave(needSave);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.INTERNAL_SERVICE_INFO));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in internal service info request", e);
        }
    }
    
    /**
     * Sends TRANSACTION_NOTIFICATION. The service id here is a long, which is passed to the
     * generator as is.
     */
    @Override
    public void sendTransactionNotification(long serviceId, String offerId)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceId(serviceId);
            clientEventGenerator.setOfferId(offerId);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.TRANSACTION_NOTIFICATION));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
    }

    /**
     * Sends OFFER_OPERATION, setting the operation name through setOfferOperation together with
     * the entity id and request data.
     */
    @Override
    public void performOfferOperation(String entityId, ServiceRequestDataType requestData, String operationName)
    {
        try
        {

            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setEntityId(entityId);
            clientEventGenerator.setServiceRequestData(requestData);
            clientEventGenerator.setOfferOperation(operationName);
            
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.OFFER_OPERATION));

        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in perform offer operation", e);
        }
    }

    /**
     * Uses a DumpEventGenerator rather than a ClientEventGenerator. The operationId argument is
     * used here, not the shared mOperationId, and the dump utilities are built from the service
     * and its SE dump helper.
     */
    @Override
    public void dump(String session, String data, int operationId)
    {
        try 
        {
            DumpEventGenerator dumpHandler = new DumpEventGenerator(true);
            Event event = dumpHandler.createDumpRequestEvent(session, data, operationId, new DumpUtils(mService, mService.createSeDumpUtils()));
            // A null event means the generator produced nothing to send, so initiateEvent is
            // skipped and the call ends quietly.
            if (event != null) {
                mService.initiateEvent(event);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in perform offer operation", e);
        }
    }
    
    /**
     * Builds a CBP generator from the wallet entity id, the shared operation id and the service.
     * The package name and additional parameters are not applied to it.
     */
    private CbpEventGenerator createCbpEventGenerator( int walletEntityId)
    {        
        CbpEventGenerator result = new CbpEventGenerator(walletEntityId, mOperationId, mService);
        return result;
    }

    /**
     * Sends HCE_REGISTRATION through a CBP generator. Any failure is wrapped in a
     * RuntimeException, as in the client requests.
     */
    @Override
    public void registerHce(int walletEntityId)
    {
        try 
        {
            CbpEventGenerator eventGenerator = createCbpEventGenerator(walletEntityId);
            mService.initiateEvent(eventGenerator.createCbpEvent(ClientStatusCode.HCE_REGISTRATION));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in perform offer operation", e);
        }
    }

    /**
     * Sends AUTHORIZE_SECURE_SESSION with the session id. There is no try block, so exceptions
     * propagate exactly as thrown, without wrapping.
     */
    @Override
    public void authorizeSecureSession(int walletEntityId, String sessionId)
    {
        CbpEventGenerator eventGenerator = createCbpEventGenerator(walletEntityId);
        eventGenerator.setSessionId(sessionId);
        mService.initiateEvent(eventGenerator.createCbpEvent(ClientStatusCode.AUTHORIZE_SECURE_SESSION));
    }

    /**
     * Sends GCM_SYNC through a CBP generator. As in authorizeSecureSession, nothing wraps
     * exceptions here.
     */
    @Override
    public void registerAgent(int walletEntityId)
    {
        CbpEventGenerator eventGenerator = createCbpEventGenerator(walletEntityId);
        mService.initiateEvent(eventGenerator.createCbpEvent(ClientStatusCode.GCM_SYNC));
    }

    /**
     * Sends MOBILE_CHECK with only the shared fields attached.
     */
    @Override
    public void mobileCheck()
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.MOBILE_CHECK));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in perform offer operation", e);
        }        
    }
    /**
     * Takes the current thread's stack, joins every frame's method and class name into one string
     * after a fixed header, and writes it with Logger.e. The frames include this helper and the
     * public method that called it, so the log shows which call was made.
     */
    private void printCalledMethod ()
    {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StringBuilder buf = new StringBuilder ("depricated method called:\n");
        for (int i=0;i!=ste.length;i++)
        {
            buf.append("ste:"+ste[i].getMethodName()+":"+ste[i].getClassName());
        }
        Logger.e (CLASS_TAG, buf.toString());        
    }
    /**
     * Only logs the call stack; no event is created and the service is not contacted.
     */
    @Override
    public void checkWalletBlockingState()
    {
        printCalledMethod ();
    }

    /**
     * Logs the call stack and returns without creating any event.
     */
    @Override
    public void requestTokens(ProductInfoType product, int number, boolean foreground)
    {
        printCalledMethod ();
    }
    
    /**
     * Logs the call stack and returns without creating any event.
     */
    @Override
    public void requestProfile(String serviceReference)
    {
        printCalledMethod ();
    }

    /**
     * Sends P2P_LIMITS_BY_PHONE for the service reference.
     */
    @Override
    public void requestP2PLimitsByPhone(String serviceReference)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.P2P_LIMITS_BY_PHONE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
        
    }

    /**
     * Sends P2P_COMISSION_BY_PHONE. The recipient is identified by msisdn, and amount and currency
     * are passed as strings.
     */
    @Override
    public void requestP2PComissionByPhone(String serviceReference, String msisdn, String amount, String currency)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            clientEventGenerator.setMsisdn(msisdn);
            clientEventGenerator.setAmount(amount);
            clientEventGenerator.setCurrency(currency);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.P2P_COMISSION_BY_PHONE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
    }

    /**
     * Sends P2P_TRANSFER_BY_PHONE. It fills the same fields as requestP2PComissionByPhone; only
     * the status code differs.
     */
    @Override
    public void requestP2PTransferByPhone(String serviceReference, String msisdn, String amount, String currency)
    {
        try
        {
            ClientEventGenerator clientEventGenerator = createEventGenerator();
            clientEventGenerator.setServiceReference(serviceReference);
            clientEventGenerator.setMsisdn(msisdn);
            clientEventGenerator.setAmount(amount);
            clientEventGenerator.setCurrency(currency);
            mService.initiateEvent(clientEventGenerator.createEventByClientCode(ClientStatusCode.P2P_TRANSFER_BY_PHONE));
        }
        catch (Exception e)
        {
            throw new RuntimeException("unknown exception in resend sms registration", e);
        }
    }
}
