/*
 * Drives one contactless payment at a time through an MPPLite instance, taking the card profile
 * and single-use keys from ContentCache. isPaymentAvailable checks the cached data and reloads it.
 * startPayment builds transaction credentials, then creates, initializes and starts a new MPPLite;
 * processApdu feeds command APDUs to that instance until release stops it. Results come back
 * through EventListenerImpl, which records the outcome in the cache and broadcasts success or
 * failure. Cache updates from the failure paths, the successful start and the listener go through
 * updatePaymentCache, which asks for more keysets when the remaining count drops below the
 * threshold.
 */
package com.ixnebex.mobilewallet.hce.cbp;

import android.content.Intent;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.data.CBPKeysetData;
import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.hce.cbp.utils.TokenUsageExplanation;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.demo.DemoCardGenerator;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;
import ru.evritro.emv.mastercard.cloudbasedpayments.MPPLite;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.State;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.ContactlessTransactionContext;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.ContactlessTransactionContextType;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.contactless.EventListener;
import ru.evritro.tools.transfer.TransferException;
import ru.evritro.tools.utils.ConvertUtil;

/**
 * Class that encapsulates MPPLite (and related) operations
 *
 */
public class MPPLiteHolder {
    /**
     * ISO 4217 numeric currency code passed to startContactlessPayment for every payment.
     */
    public static final short RUBLE_CODE = 643;
    public static final short EURO_CODE = 978;
    /**
     * updatePaymentCache asks for more keysets when the cached count is below this value, for
     * example at 2 but not at 3.
     */
    public static final int TOKENS_REQUEST_THRESHOLD = 3;
    public static final int TOKENS_REQUEST_COUNT = 3;

    /**
     * Created by startPayment and cleared by release; while it is null, processApdu answers null.
     */
    private MPPLite mMPPLite;
    private BaseWalletService mService;

    /**
     * The service is used for broadcasts, internal wallet operations, CMS registration and the
     * ServiceContentInterface.
     */
    public MPPLiteHolder(BaseWalletService wallet) {
        mService = wallet;
    }

    /**
     * Check if payment is possible
     *
     * @param product Product to check
     * @return 0 - yes, 2 - no card profile,
     * 3 - no suk available
     */
    public int isPaymentAvailable(ProductInfoType product) {
        // Each missing item gets one cache reload before failing. A null profile is reloaded and
        // rechecked, giving 2 if it is still null; otherwise a null key is reloaded and rechecked,
        // giving 3. The key is checked only once a profile exists, and each failure forces a cache
        // update carrying its explanation.
        int error = 0;
        // The first read is used as stored; the reloads below call updateCbpPaymentData without
        // forcing token usage.
        CbpPaymentWrapper paymentData = ContentCache.getInstance().getCbpPaymentData(product.getServiceReference());

        // process card profile first
        if (paymentData.getCardProfile() == null) {
            // try to reload the cached payment data
            paymentData = ContentCache.getInstance().updateCbpPaymentData(product.getServiceReference(),
                    false, TokenUsageExplanation.EMPTY_CACHED_PROFILE.getValue());
        }
        if (paymentData.getCardProfile() == null) {
            error = 2;
            updatePaymentCache(product, TokenUsageExplanation.EMPTY_CACHED_PROFILE.getValue(), true);
        } else {
            if (paymentData.getSingleUseKey() == null) {
                paymentData = ContentCache.getInstance().updateCbpPaymentData(product.getServiceReference(),
                        false, TokenUsageExplanation.EMPTY_CACHED_SUK.getValue());
            }
            if (paymentData.getSingleUseKey() == null) {
                error = 3;
                updatePaymentCache(product, TokenUsageExplanation.EMPTY_CACHED_SUK.getValue(), true);
            }
        }
        return error;
    }

    /**
     * Start payment transaction
     *
     * @param product   Product to use in payment
     * @param mobilePin User PIN, required for transaction credentials generation
     * @return True, if payment successfully started
     */
    public boolean startPayment(ProductInfoType product, String mobilePin) {
        Logger.d("CloudBasedPayments", "startPayment:");

        boolean isPaymentEnabled = false;
        // Unlike isPaymentAvailable, this read does not reload the cache; a null profile ends the
        // call with false.
        CbpPaymentWrapper paymentData = ContentCache.getInstance().getCbpPaymentData(product.getServiceReference());
        MPPCardProfile cardProfile = paymentData.getCardProfile();
        if (null != cardProfile) {
            // Each call replaces mMPPLite with a new instance; the logger adapter forwards only
            // the throwable's message.
            mMPPLite = new MPPLite();
            mMPPLite.setLogger(new ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Logger() {
                @Override
                public void log(Throwable t) {
                    Logger.e("CloudBasedPayments", "MPPLite error: " + t.getMessage());
                }
            });
            ReturnCode retCode;

            Logger.d("CloudBasedPayments", "payEnable: mobilePin empty=%b", TextUtils.isEmpty(mobilePin));

            // Credentials are built before the library is initialized; null credentials end the
            // attempt with false.
            TransactionCredentials gen = getCredentials(paymentData, product, mobilePin);
            if (null == gen) {
                isPaymentEnabled = false;
            } else {
                mMPPLite.setCrypto(new CryptoImpl());
                // Starting needs both an OK return from initialize and the INITIALIZED state;
                // either failure only logs and leaves the result false.
                retCode = mMPPLite.initialize(cardProfile);
                if (retCode == ReturnCode.OK) {
                    Logger.d("CloudBasedPayments", "MPPLite has been successfully initialized!");


                    if (mMPPLite.getState() != State.INITIALIZED) {
                        Logger.e("CloudBasedPayments", "MPPLite module in wrong state!");
                    } else {
                        EventListenerImpl eventListener = new EventListenerImpl(product);
                        // With fake payment configured, a simulated result reaches the same
                        // listener about five seconds later on a background thread, while the real
                        // payment is still started below.
                        if (MWConfig.getInstance().isFakePayment()) {
                            executeFakePayment(eventListener);
                        }

                        // The amount argument is 0 and the currency is RUBLE_CODE for every
                        // payment.
                        retCode = mMPPLite.startContactlessPayment(gen, eventListener, 0, RUBLE_CODE, false, true, true, true);

                        if (retCode == ReturnCode.OK) {
                            Logger.d("CloudBasedPayments", "MPPLite startContactlessPayment OK");
                            isPaymentEnabled = true;

                            // Success records OK without forcing token usage; among the failure
                            // codes only ERROR_CREDENTIALS updates the cache, with forced usage.
                            updatePaymentCache(product, ReturnCode.OK.name(), false);
                        } else {
                            if (retCode == ReturnCode.ERROR_CREDENTIALS) {
                                updatePaymentCache(product, ReturnCode.ERROR_CREDENTIALS.name(), true);
                            }
                            Logger.e("CloudBasedPayments", "MPPLite: startContactlessPayment FAIL Code: " + retCode.name());
                            isPaymentEnabled = false;
                        }
                    }
                } else {
                    isPaymentEnabled = false;
                    Logger.e("CloudBasedPayments", "MPPLite: Something goes wrong when initializing. Code: " + retCode.name());
                }
            }
        } else {
            Logger.d("CloudBasedPayments", "MPPLite: No card profile available!");
        }

        return isPaymentEnabled;
    }

    /**
     * Modify payments data in cache
     *
     * @param product         Product, which payment data to modify
     * @param result          Usage result explanation
     * @param forceTokenUsage Force token usage
     */
    private void updatePaymentCache(ProductInfoType product, String result, boolean forceTokenUsage) {
        // The updated data returned by ContentCache supplies the count checked below.
        CbpPaymentWrapper paymentData = ContentCache.getInstance().updateCbpPaymentData(
                product.getServiceReference(), forceTokenUsage, result);
        if (paymentData.getCount() < TOKENS_REQUEST_THRESHOLD) {
            // Demo products are replenished locally: the loop runs over a copy of the values, so
            // each original keyset gets id -1 and is added once more without the loop seeing the
            // additions, and the list is then written back. Other products start the
            // ACTION_MOBILE_CHECK operation on the wallet service.
            if (DemoCardGenerator.isDemoProduct(product)) {
                Logger.d("CloudBasedPayments", "demo product tokens count:" + paymentData.getCount());
                ServiceContentInterface sci = new ServiceContentInterface(mService);
                CBPKeysetListDataType list = sci.getMCBPKeysetList(product.getServiceReference());
                for (CBPKeysetData keyset : new java.util.ArrayList<>(list.getValues())) {
                    keyset.setId(-1);
                    list.add(keyset);
                }
                sci.updateListData(list);
            } else {
                mService.startInternalOperationByProductOnWallet(
                        "com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK", product);
            }
        }
        Logger.d("CloudBasedPayments", "isProductCached: " + ContentCache.getInstance().isProductCached(product.getServiceReference()));
    }

    /**
     * Generate MPPLite transaction credentials
     *
     * @param paymentData CbpPaymentWrapper with token and profile inside
     * @param mobilePin   User PIN. Required for token generation
     *
     * @return Transaction credentials
     */
    private TransactionCredentials getCredentials(CbpPaymentWrapper paymentData, ProductInfoType product, String mobilePin) {
        // A null PIN yields credentials built from zero-filled arrays (16-byte session keys and
        // IDN, 2-byte ATC) without using a single-use key; an empty PIN is not null and takes the
        // key path.
        TransactionCredentials trxCredentials = null;
        if (mobilePin == null) {
            trxCredentials = new TransactionCredentials();
            trxCredentials.setMD_SessionKey(new byte[16]);
            trxCredentials.setUMD_SessionKey(new byte[16]);
            trxCredentials.setATC(new byte[2]);
            trxCredentials.setIDN(new byte[16]);
        } else {
            byte[] suk = paymentData.getSingleUseKey();
            // A missing key broadcasts ACTION_CB_NOT_ENOUGH_KEYSETS and returns null.
            if (suk == null) {
                Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_CB_NOT_ENOUGH_KEYSETS");
                mService.sendBroadcast(intent);
            } else {
                try {
                    CBPSecureSessionDataType sessionData = BaseWalletService.getSecureSessionData(paymentData.getWalletEntityId());
                    // Demo products override the session data's HSM mode with 2 before generation.
                    if(DemoCardGenerator.isDemoProduct(product)) {
                        sessionData.setHsmMode(2);
                    }
                    trxCredentials = CbpUtils.generateCredantialsBySukBytes(sessionData, suk);
                } catch (TransferException e) {
                    Logger.printStackTrace(e);
                    updatePaymentCache(product, ReturnCode.ERROR_CREDENTIALS.name(), true);
                    return trxCredentials;
                } catch (UnsupportedHsmModeException e) {
                    // register on CMS
                    mService.registerOnCms(paymentData.getWalletEntityId());
                    updatePaymentCache(product, ReturnCode.ERROR_CREDENTIALS.name(), true);
                    Logger.printStackTrace(e);
                    return trxCredentials;
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                    updatePaymentCache(product, ReturnCode.ERROR_CREDENTIALS.name(), true);
                    return trxCredentials;
                }
                // Only after generation succeeds is the UMD session key combined with the PIN
                // through xorOnPIN; the MD key is left as generated.
                byte[] umd = trxCredentials.getUMD_SessionKey();
                umd = ConvertUtil.xorOnPIN(umd, mobilePin);
                trxCredentials.setUMD_SessionKey(umd);
            }
        }

        return trxCredentials;
    }

    /**
     * Clean up all MPPLITE resources
     *
     * @return always true
     */
    public boolean release() {
        Logger.d("CloudBasedPayments", "MPPLiteHolder.release()");
        if (mMPPLite != null) {
            // Stopping and clearing the instance makes processApdu return null until startPayment
            // creates a new one; a repeated call only logs.
            mMPPLite.stop();
            mMPPLite = null;
        }
        return true;
    }

    private void printTrxContext(final ContactlessTransactionContext trxContext) {
        if (trxContext == null) {
            Logger.e("CloudBasedPayments", "trxContext is null");
        } else {
            // Logs the context fields as hex, one per line between dashed rules.
            String result = "Result: " + trxContext.getResult() + "\n";
            String amount = "Amount: " + HexString.hexify(trxContext.getAmount()) + "\n";
            String currencyCode = "CurrencyCode: " + HexString.hexify(trxContext.getCurrencyCode()) + "\n";
            String trxDate = "TrxDate: " + HexString.hexify(trxContext.getTrxDate()) + "\n";
            String trxType = "TrxType: " + HexString.hexify(trxContext.getTrxType()) + "\n";

            String ATC = "ATC: " + HexString.hexify(trxContext.getATC()) + "\n";
            String CID = "CID: " + HexString.hexify(trxContext.getCID()) + "\n";
            String unpredictableNumber = "UnpredictableNumber: " + HexString.hexify(trxContext.getUnpredictableNumber()) + "\n";
            String appCryptogram = "ApplicationCryptogram: " + HexString.hexify(trxContext.getApplicationCryptogram()) + "\n";

            Logger.d("CloudBasedPayments", "--------------------------------------------\n" +
                    result + amount + currencyCode + trxDate + trxType + ATC + CID + unpredictableNumber + appCryptogram +
                    "--------------------------------------------");
        }
    }

    /**
     * Bound to the product of one startPayment call; it reports that product's outcome and puts
     * its entity id in the broadcast.
     */
    private class EventListenerImpl implements EventListener {

        private ProductInfoType mProduct;

        public EventListenerImpl(ProductInfoType paymentProduct) {
            mProduct = paymentProduct;
        }

        @Override
        public void notifyContactlessTransaction(final ContactlessTransactionContext trxContext) {
            Logger.d("CloudBasedPayments", "Transaction complete");
            // A null context still forces a cache update but sends no broadcast.
            if (trxContext == null) {
                MPPLiteHolder.this.updatePaymentCache(mProduct, "transactoion context is null", true);
            } else {
                printTrxContext(trxContext);

                final String result = trxContext.getResult().name();
                // The result name is recorded in the cache with forced usage before any broadcast
                // is sent.
                MPPLiteHolder.this.updatePaymentCache(mProduct, result, true);

                Intent intent = null;
                // Only MCHIP_COMPLETED and MAGSTRIPE_COMPLETED count as success and carry the
                // amount and currency bytes; any other result, such as the CONTEXT_CONFLICT
                // produced by executeFakePayment, broadcasts failure.
                switch (trxContext.getResult()) {
                    case MCHIP_COMPLETED:
                    case MAGSTRIPE_COMPLETED:
                        Logger.d("CloudBasedPayments", "Transaction state: successful");
                        intent = new Intent("com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_SUCCESS");
                        intent.putExtra("com.ixnebex.mobilewallet.EXTRA_CB_AMOUNT", trxContext.getAmount());
                        intent.putExtra("com.ixnebex.mobilewallet.EXTRA_CB_CURRENCY", trxContext.getCurrencyCode());
                        break;
                    default:
                        Logger.d("CloudBasedPayments", "Transaction state: failure");
                        intent = new Intent("com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_FAILURE");
                        break;
                }
                // Both success and failure intents carry the product's entity id.
                intent.putExtra("extra_entity_instance_id", mProduct.getEntityId());
                mService.sendBroadcast(intent);
            }
        }
    }

    /**
     * Waits about five seconds on a new thread, then reports a CONTEXT_CONFLICT context with
     * two-byte amount and currency; an interrupt only prints the trace and reports at once. The
     * listener therefore runs off the caller's thread.
     */
    private void executeFakePayment(final EventListenerImpl eventListener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ContactlessTransactionContext trxContext = new ContactlessTransactionContext();
                trxContext.setResult(ContactlessTransactionContextType.CONTEXT_CONFLICT);
                trxContext.setAmount(new byte[]{0, 1});
                trxContext.setCurrencyCode(new byte[]{0, 1});
                eventListener.notifyContactlessTransaction(trxContext);
            }
        }).start();
    }

    /**
     * Process APDU command
     *
     * @param data Command APDU
     * @return Response APDU
     */
    public byte[] processApdu(byte[] data) {
        // Returns null while no MPPLite exists, that is before startPayment or after release;
        // otherwise the library produces the response APDU.
        byte[] rspApdu = null;
        if (null != mMPPLite) {
            Logger.d("CloudBasedPayments", "MPPLite module state " + mMPPLite.getState().name());
            rspApdu = mMPPLite.processAPDU(data);
        }
        return rspApdu;
    }
}
