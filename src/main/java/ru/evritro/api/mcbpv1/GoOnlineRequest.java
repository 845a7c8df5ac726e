package ru.evritro.api.mcbpv1;

/**
 * No constructor sets cmsMPAId, so it stays null until setCmsMPAId is called.
 */
public class GoOnlineRequest {
    private String cmsMPAId;
    private String walletUid;

    /**
     * Default constructor
     */
    public GoOnlineRequest() {

    }

    /**
     * Most common constructor
     * @param walletUid wallet uid
     */
    public GoOnlineRequest(String walletUid) {
        this.walletUid = walletUid;
    }

    /**
     * Get CMS MPA Id
     * @return CMS MPA Id
     */
    public String getCmsMPAId() {
        return cmsMPAId;
    }

    /**
     * Get wallet uid
     * @return wallet uid
     */
    public String getWalletUid() {
        return walletUid;
    }

    /**
     * Sets cms mpa id
     * @param cmsMPAId cms mpa id
     */
    public void setCmsMPAId(String cmsMPAId) {
        this.cmsMPAId = cmsMPAId;
    }

    /**
     * Set wallet uid
     * @param walletUid wallet uid
     */
    public void setWalletUid(String walletUid) {
        this.walletUid = walletUid;
    }
}
