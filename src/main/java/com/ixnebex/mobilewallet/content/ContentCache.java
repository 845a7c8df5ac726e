/*
 * Keeps one process-wide cache of card payment data, mobile pins and mobile-check bookkeeping,
 * held in memory and fed by a ServiceContentInterface that init must supply before the card and
 * service-state methods do any work. A card entry is built on first request by getCbpPaymentData.
 * It finds the product and its parent wallet entity, decrypts the card profile in addProfile, then
 * picks the current single-use key in addSingleUseKey. reload and updateCbpPaymentData rebuild
 * entries along the same path. When a non-demo profile cannot be turned into a card profile, its
 * stored profiles and keys are deleted and nothing is cached.
 */
package com.ixnebex.mobilewallet.content;

import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.hce.cbp.CbpPaymentWrapper;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.hce.cbp.utils.DecryptionUtils;
import com.ixnebex.mobilewallet.hce.cbp.utils.TokenUsageExplanation;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.MobilePinWrapper;
import com.ixnebex.mobilewallet.service.demo.DemoCardGenerator;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;

public class ContentCache {
    private static final String CLASS_TAG = "ContentCache";

    /**
     * Created when the class loads, so getInstance never returns null, but the instance has no
     * data source until init runs.
     */
    private static ContentCache sInstance = new ContentCache();

    /**
     * Null until init; reload, setServiceState and getCbpPaymentData log and skip their work while
     * it is null, and a card entry can only be cached after it is set.
     */
    private ServiceContentInterface mContentInterface;
    private ServiceStateType mServiceState;
    private BaseWalletService mService;
    /** serviceReference -> cbp data */
    private Map<String, CbpPaymentWrapper> mCbpPaymentWrappers = new HashMap<>();
    /** serviceReference -> mobile pin */
    private Map<String, MobilePinWrapper> mMobilePins = new HashMap<>();
    /**
     * Session id to operation id; a second addMobileCheck for the same session replaces the
     * earlier operation id.
     */
    private Map<String, Integer> mMobileChecks = new HashMap<>();
    /**
     * Operation ids awaiting a mobile check result; adding an id twice keeps one copy.
     */
    private Set<Integer> mWaitForMobileCheckResult = new HashSet<>();

    private ContentCache() {
        // singleton
    }

    public static ContentCache getInstance() {
        return sInstance;
    }

    /**
     * Stores the data source and service, then reload reads the service state and rebuilds any
     * card already cached. A repeated init therefore rebuilds existing entries against the new
     * source.
     */
    public void init(ServiceContentInterface contentInterface,
                     BaseWalletService service) {
        mContentInterface = contentInterface;
        mService = service;
        reload();
    }

    public void reload() {
        if (mContentInterface == null) {
            Logger.e(CLASS_TAG, "reload(): content cache not initted");
        } else {
            mServiceState = mContentInterface.getServiceState();

            // copy the keys, the key set view is emptied by clear()
            Set<String> references = new HashSet<>(mCbpPaymentWrappers.keySet());
            Logger.d(CLASS_TAG, "reload() cached cards: " + references);
            // Emptying the map first makes each getCbpPaymentData call below treat its reference
            // as uncached and decrypt again. A reference whose profile now fails is not put back,
            // so it drops out of the cache.
            mCbpPaymentWrappers.clear();
            for (String serviceReference : references) {
                getCbpPaymentData(serviceReference);
            }
        }
    }

    public ServiceStateType getServiceState() {
        return mServiceState;
    }

    /**
     * Updates the in-memory state and persists it through updateData; before init neither happens
     * and the old value stays.
     */
    public void setServiceState(ServiceStateType serviceState) {
        if (mContentInterface == null) {
            Logger.e(CLASS_TAG, "setServiceState(): content cache not initted");
        } else {
            mServiceState = serviceState;
            mContentInterface.updateData(mServiceState);
        }
    }

    /**
     * True only for a cached entry that has a card profile, a single-use key and a nonzero key
     * count. For example, a card whose used keyset list was empty has count 0 and reports false,
     * though it is in the map; a null reference also gives false.
     */
    public boolean isProductCached(String serviceReference) {
        boolean res = false;
        if (serviceReference != null && mCbpPaymentWrappers.containsKey(serviceReference)) {
            CbpPaymentWrapper wrapper = mCbpPaymentWrappers.get(serviceReference);

            if (wrapper.getCardProfile() != null
                    && wrapper.getSingleUseKey() != null
                    && wrapper.getCount() != 0) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Never returns null. Before init, for an unknown product, or when the profile fails, it
     * returns a fresh uncached wrapper holding only the reference (plus the wallet entity id if
     * the product was found). On a hit the wrapper built here is dropped and the cached one is
     * returned, so the cached wallet entity id is not refreshed.
     */
    public CbpPaymentWrapper getCbpPaymentData(String serviceReference) {
        Logger.d(CLASS_TAG, "getCbpPaymentData() for: " + serviceReference);
        CbpPaymentWrapper paymentWrapper = new CbpPaymentWrapper();
        paymentWrapper.setServiceReference(serviceReference);

        if (mContentInterface == null) {
            Logger.e(CLASS_TAG, "getCbpPaymentData(): content cache not initted");
        } else {
            ProductInfoType product = mContentInterface.getProductByServiceReference(serviceReference);
            if (product == null) {
                Logger.e(CLASS_TAG, "getCbpPaymentData(): no product found");
            } else {
                int entityId = product.getEntityId();

                // The wallet entity is the product entity's parent; addProfile and addSingleUseKey
                // look up the secure session by it, so it must be set first.
                int walletEntityId = mContentInterface.getParentEntityByChildId(entityId);
                paymentWrapper.setWalletEntityId(walletEntityId);

                if (!mCbpPaymentWrappers.containsKey(serviceReference)) {
                    Logger.d(CLASS_TAG, "getCbpPaymentData(): not cached yet");
                    if (addProfile(paymentWrapper)) {
                        addSingleUseKey(serviceReference, paymentWrapper);
                        // Cached even when key selection left count 0, so isProductCached is the
                        // check for a usable entry.
                        mCbpPaymentWrappers.put(serviceReference, paymentWrapper);
                    } else {
                        return paymentWrapper;
                    }
                }
                paymentWrapper = mCbpPaymentWrappers.get(serviceReference);
            }
        }
        return paymentWrapper;
    }

    /**
     * For an uncached reference this is a full getCbpPaymentData load. For a cached one addProfile
     * runs again, reusing the held decrypted profile when the card profile is also present. The
     * single-use key is replaced only when it is missing or force is set, after the old key id is
     * removed with the given reason. If addProfile fails, the cached wrapper is returned without
     * being put again.
     */
    public CbpPaymentWrapper updateCbpPaymentData(String serviceReference, boolean force, String reason) {
        Logger.d(CLASS_TAG, "getCbpPaymentData(): for: " + serviceReference);
        CbpPaymentWrapper paymentWrapper = mCbpPaymentWrappers.get(serviceReference);
        if (paymentWrapper == null) {
            Logger.d(CLASS_TAG, "updateCbpPaymentData(): not cached yet");
            paymentWrapper = getCbpPaymentData(serviceReference);
        } else if (addProfile(paymentWrapper)) {
            if (paymentWrapper.getSingleUseKey() == null || force) {
                mContentInterface.removeSingleUseKey(paymentWrapper.getSingleUseKeyId(), reason);
                addSingleUseKey(serviceReference, paymentWrapper);
            }
            mCbpPaymentWrappers.put(serviceReference, paymentWrapper);
        }
        return paymentWrapper;
    }

    /**
     * Decrypts the key from the full keyset list, then keeps only the last used id. For example,
     * count 5 with used ids [11, 12, 13] removes 11 and 12, makes 13 current and sets count 5 - 2
     * = 3. An empty used list sets count 0 and id -1, while the decrypted key stays set.
     */
    private void addSingleUseKey(String serviceReference, CbpPaymentWrapper paymentWrapper) {
        Logger.d(CLASS_TAG, "addSingleUseKey() for: " + serviceReference);

        CBPKeysetListDataType cbpKeysetList = mContentInterface.getMCBPKeysetList(serviceReference);

        int count = cbpKeysetList.getCount();
        Logger.d(CLASS_TAG, "Keysets count = %d", count);

        ProductInfoType product = mContentInterface.getProductByServiceReference(paymentWrapper.getServiceReference());
        CBPSecureSessionDataType secureSession = BaseWalletService.getSecureSessionData(paymentWrapper.getWalletEntityId());
        // Demo products get HSM mode 2 here, as in addProfile, before decryption uses the session.
        if (DemoCardGenerator.isDemoProduct(product)) {
            secureSession.setHsmMode(2);
        }
        paymentWrapper.setSingleUseKey(DecryptionUtils.decryptSUK(secureSession, mService, cbpKeysetList));

        List<Integer> used = cbpKeysetList.getUsed();
        if (used.isEmpty()) {
            Logger.e(CLASS_TAG, "addSingleUseKey() no keysets available");
            paymentWrapper.setCount(0);
            paymentWrapper.setSingleUseKeyId(-1);
        } else {
            // all keysets but the last are dropped, the last one becomes current
            int keysetsSize = used.size() - 1;
            for (int i = 0; i < keysetsSize; i++) {
                mContentInterface.removeSingleUseKey(used.get(i), TokenUsageExplanation.ENCRYPTION_FAILED.getValue());
            }
            int current = used.get(keysetsSize);
            Logger.d(CLASS_TAG, "addSingleUseKey() keysets left: " + (count - keysetsSize));
            paymentWrapper.setSingleUseKeyId(current);
            paymentWrapper.setCount(count - keysetsSize);
        }
    }

    /**
     * Returns false without deleting anything when no decrypted profile is obtained. An
     * UnsupportedHsmModeException leaves the card profile null and asks the service to register
     * the wallet on CMS. A null card profile deletes the stored profiles and keys for that wallet
     * and reference unless the product is a demo one. A demo product instead returns true with a
     * null card profile, which isProductCached then reports as unusable.
     */
    private boolean addProfile(CbpPaymentWrapper paymentWrapper) {
        Logger.d(CLASS_TAG, "addProfile()");
        String decryptedProfile;
        // Both values present means an earlier call succeeded, so the stored string is reused
        // instead of reading and decrypting the profile data again.
        if (paymentWrapper.getCardProfile() != null && paymentWrapper.getDecryptedProfile() != null) {
            decryptedProfile = paymentWrapper.getDecryptedProfile();
        } else {
            CBPProfileData profileData = mContentInterface.getProfileDataByServiceReference(paymentWrapper.getServiceReference());
            decryptedProfile = DecryptionUtils.decryptProfile(mService, mContentInterface, profileData);
        }

        if (decryptedProfile == null) {
            Logger.e(CLASS_TAG, "addProfile() decryptedProfile is null");
            return false;
        }

        MPPCardProfile cardProfile = null;
        ProductInfoType product = mContentInterface.getProductByServiceReference(paymentWrapper.getServiceReference());
        try {
            CBPSecureSessionDataType secureSession
                    = BaseWalletService.getSecureSessionData(paymentWrapper.getWalletEntityId());

            if (DemoCardGenerator.isDemoProduct(product)) {
                secureSession.setHsmMode(2);
            }
            cardProfile = CbpUtils.createCardProfile(secureSession, decryptedProfile);
        } catch (UnsupportedHsmModeException e) {
            Logger.e(CLASS_TAG, "addProfile() failed, usupported hsm mode");
            mService.registerOnCms(paymentWrapper.getWalletEntityId());
        }

        if (cardProfile == null && !DemoCardGenerator.isDemoProduct(product)) {
            Logger.e(CLASS_TAG, "addProfile() cardProfile null, remove from db");
            mContentInterface.removeProfilesForWallet(paymentWrapper.getWalletEntityId(),
                    paymentWrapper.getServiceReference());
            mContentInterface.removeSuksForWallet(paymentWrapper.getWalletEntityId(),
                    paymentWrapper.getServiceReference());
            return false;
        }

        paymentWrapper.setCardProfile(cardProfile);
        paymentWrapper.setDecryptedProfile(decryptedProfile);
        return true;
    }

    public void addMobilePin(MobilePinWrapper wrapper) {
        Logger.d(CLASS_TAG, "addMobilePin() for: " + wrapper.getServiceReference());

        // The first pin stored for a reference wins; later ones are ignored until removeMobilePin
        // runs.
        if (!mMobilePins.containsKey(wrapper.getServiceReference())) {
            mMobilePins.put(wrapper.getServiceReference(), wrapper);
        }
    }

    public MobilePinWrapper getMobilePin(String serviceReference) {
        return mMobilePins.get(serviceReference);
    }

    /**
     * The card entry is dropped and rebuilt through getCbpPaymentData only when a pin was actually
     * removed and the card was cached; otherwise the card cache is left as it was.
     */
    public void removeMobilePin(String serviceReference) {
        Logger.d(CLASS_TAG, "removeMobilePin() for: " + serviceReference);
        if (mMobilePins.remove(serviceReference) == null) {
            Logger.e(CLASS_TAG, "removeMobilePin() no pin found");
        } else if (mCbpPaymentWrappers.remove(serviceReference) == null) {
            Logger.d(CLASS_TAG, "removeMobilePin() not cached: " + serviceReference);
        } else {
            getCbpPaymentData(serviceReference);
        }
    }

    public void addMobileCheck(String sessionId, int operationId) {
        Logger.d(CLASS_TAG, "addMobileCheck() for operation=%d, session=%s", operationId, sessionId);
        mMobileChecks.put(sessionId, operationId);
    }

    /**
     * Returns -1 when no operation was recorded for the session, for example on a second call for
     * the same session id, since the first call removed it.
     */
    public int removeMobileCheck(String sessionId) {
        Logger.d(CLASS_TAG, "removeMobileCheck() for session=%s", sessionId);
        Integer operationId = mMobileChecks.remove(sessionId);
        Logger.d(CLASS_TAG, "removeMobileCheck() operationId=" + operationId);
        return operationId == null ? -1 : operationId;
    }

    public void addToWaitMobileCheck(int operationId) {
        Logger.d(CLASS_TAG, "addToWaitMobileCheck() for operationId=%s", operationId);
        mWaitForMobileCheckResult.add(operationId);
    }

    /**
     * Hands out the live set, so a caller's changes reach the cache, and
     * clearWaitForMobileCheckOperations also empties any set a caller still holds.
     */
    public Set<Integer> getWaitMobileCheckOperations() {
        return mWaitForMobileCheckResult;
    }

    public void clearWaitForMobileCheckOperations() {
        Logger.d(CLASS_TAG, "clearWaitForMobileCheckOperations() size=%s", mWaitForMobileCheckResult.size());
        mWaitForMobileCheckResult.clear();
    }
}
