/*
 * Describes one service instance offered for recovery as a mutable bean. Its only constructor
 * fixes the recovery type and creates an empty custom-parameter map, and callers fill in the rest
 * through setters. Strings left unset, and the Integer state and reason, stay null; booleans stay
 * false and deployTimeMillis stays zero. customParams is shared by reference: addCustomParam and
 * changes made through getCustomParams act on the same map until setCustomParams swaps it.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.restore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

/**
 * Because the class implements Serializable, Java serialization succeeds only if every
 * non-transient field value is itself serializable, including the ShowcaseOfferId and whatever map
 * customParams holds.
 */
public class ServiceInstanceRecoveryItem implements Serializable {
    private String activeSessionId;
    private boolean allowRecovery;
    private String cardTypeId;
    private Map<String, String> customParams;
    private String description;
    /**
     * The text deploy time and its millisecond form are set separately, and this class does
     * nothing to keep them in step.
     */
    private String deployTime;
    private long deployTimeMillis;
    private String device;
    private String image;
    private String message;
    private String originReference;
    private String pan;
    private RecoveryType recoveryType;
    private String serviceReference;
    private ShowcaseOfferId showcaseOfferId;
    /**
     * state and reason are boxed, so null means not set, whereas the primitive flags below default
     * to false.
     */
    private Integer state;
    private Integer reason;
    private boolean needSetCodeWord;
    /**
     * The field is named isActivated, yet its accessors are isActivated and setActivated, and the
     * hidden-in-wallets flag follows the same pattern, so bean tools that derive names from
     * accessors see the properties activated and hiddenInExternalWallets.
     */
    private boolean isActivated;
    private boolean currentDevice;
    private boolean liteIssue;
    private boolean isHiddenInExternalWallets;

    /**
     * recoveryType is the only value required at construction and is stored as given, even if
     * null; setRecoveryType can still replace it later.
     */
    public ServiceInstanceRecoveryItem(RecoveryType recoveryType) {
        customParams = new HashMap<>();
        this.recoveryType = recoveryType;
    }

    /**
     * Writes into whichever map is current, and a duplicate key overwrites the earlier value;
     * after setCustomParams(null) this throws NullPointerException.
     */
    public void addCustomParam(String key, String value) {
        customParams.put(key, value);
    }

    public String getActiveSessionId() {
        return activeSessionId;
    }

    public String getCardTypeId() {
        return cardTypeId;
    }

    /**
     * Returns the live map rather than a copy, so changes the caller makes show up in this item.
     */
    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public String getDeployTime() {
        return deployTime;
    }

    public long getDeployTimeMillis() {
        return deployTimeMillis;
    }

    public String getDescription() {
        return description;
    }

    public String getDevice() {
        return device;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getOriginReference() {
        return originReference;
    }

    public String getPan() {
        return pan;
    }

    public Integer getReason() {
        return reason;
    }

    public RecoveryType getRecoveryType() {
        return recoveryType;
    }

    public String getServiceReference() {
        return serviceReference;
    }

    public ShowcaseOfferId getShowcaseOfferId() {
        return showcaseOfferId;
    }

    public Integer getState() {
        return state;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isAllowRecovery() {
        return allowRecovery;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }

    public boolean isHiddenInExternalWallets() {
        return isHiddenInExternalWallets;
    }

    public boolean isLiteIssue() {
        return liteIssue;
    }

    public boolean isNeedSetCodeWord() {
        return needSetCodeWord;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public void setActiveSessionId(String activeSessionId) {
        this.activeSessionId = activeSessionId;
    }

    public void setAllowRecovery(boolean allowRecovery) {
        this.allowRecovery = allowRecovery;
    }

    public void setCardTypeId(String cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public void setCurrentDevice(boolean currentDevice) {
        this.currentDevice = currentDevice;
    }

    /**
     * Replaces the map wholesale, and later addCustomParam calls write into the new one; a null
     * map makes them throw NullPointerException and an unmodifiable one makes them throw
     * UnsupportedOperationException.
     */
    public void setCustomParams(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    public void setDeployTime(String deployTime) {
        this.deployTime = deployTime;
    }

    public void setDeployTimeMillis(long deployTimeMillis) {
        this.deployTimeMillis = deployTimeMillis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setHiddenInExternalWallets(boolean hiddenInExternalWallets) {
        isHiddenInExternalWallets = hiddenInExternalWallets;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLiteIssue(boolean liteIssue) {
        this.liteIssue = liteIssue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNeedSetCodeWord(boolean needSetCodeWord) {
        this.needSetCodeWord = needSetCodeWord;
    }

    public void setOriginReference(String originReference) {
        this.originReference = originReference;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public void setRecoveryType(RecoveryType recoveryType) {
        this.recoveryType = recoveryType;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public void setShowcaseOfferId(ShowcaseOfferId showcaseOfferId) {
        this.showcaseOfferId = showcaseOfferId;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
