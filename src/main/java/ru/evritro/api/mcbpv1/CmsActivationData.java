package ru.evritro.api.mcbpv1;

/**
 * Holds activation data: mode, MPA id, notification URL, and confidentiality and MAC keys.
 */
public class CmsActivationData {
    /**
     * No range check. The default constructor leaves the mode at 0.
     */
    private int activationMode;
    private byte[] cmsMPAId;
    private String notificationUrl;
    /**
     * Key arrays are kept by reference. Getters return the same arrays, so edits by a caller
     * change the stored keys.
     */
    private byte[] mConfKey;
    private byte[] mMacKey;

    /**
     * Default constructor
     */
    public CmsActivationData() {
    }

    /**
     * Constructor
     */
    public CmsActivationData(int activationMode, byte[] cmsMPAId, byte[] mConfKey, byte[] mMacKey) {
        // The four-argument constructor leaves notificationUrl null until setNotificationUrl is
        // called.
        this.activationMode = activationMode;
        this.cmsMPAId = cmsMPAId;
        this.mConfKey = mConfKey;
        this.mMacKey = mMacKey;
    }

    /**
     * Get activation mode
     *
     * @return activation mode
     */
    public int getActivationMode() {
        return activationMode;
    }

    /**
     * Get CMS MPA Id
     * @return CMS MPA Id
     */
    public byte[] getCmsMPAId() {
        return cmsMPAId;
    }

    /**
     * Get Notification URL
     * @return Notification URL
     */
    public String getNotificationUrl() {
        return notificationUrl;
    }

    /**
     * Get Confidentiality Key
     * @return Confidentiality Key
     */
    public byte[] getmConfKey() {
        return mConfKey;
    }

    /**
     * Get MAC Key
     * @return MAC Key
     */
    public byte[] getmMacKey() {
        return mMacKey;
    }

    /**
     * Sets activation mode
     * @param activationMode activation mode
     */
    public void setActivationMode(int activationMode) {
        this.activationMode = activationMode;
    }

    /**
     * Sets cms mpa id
     * @param cmsMPAId cms mpa id
     */
    public void setCmsMPAId(byte[] cmsMPAId) {
        this.cmsMPAId = cmsMPAId;
    }

    /**
     * Sets notifications url
     * @param notificationUrl notifications url
     */
    public void setNotificationUrl(String notificationUrl) {
        this.notificationUrl = notificationUrl;
    }

    /**
     * Sets confidentiality key
     * @param mConfKey confidentiality key
     */
    public void setmConfKey(byte[] mConfKey) {
        this.mConfKey = mConfKey;
    }

    /**
     * Sets MAC key
     * @param mMacKey MAC key
     */
    public void setmMacKey(byte[] mMacKey) {
        this.mMacKey = mMacKey;
    }
}
