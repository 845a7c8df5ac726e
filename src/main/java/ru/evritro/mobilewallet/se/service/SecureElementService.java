/*
 * Exposes secure-element and NFC operations to other processes through a bound Binder interface.
 * Each remote call first identifies the caller by UID. It looks up the caller's package name and
 * the SHA-1 digest of its first signature, then compares both against a fixed allow list. Only a
 * matching caller reaches the shared SeApduHelper singleton. Integer element indexes are mapped
 * onto the NfcManager.SecureElement enum, and result enums go back as ordinals, so client and
 * service must agree on enum order. Rejected callers get null, false or the UNEXPECTED_FAIL
 * ordinal, and void calls simply do nothing.
 */
package ru.evritro.mobilewallet.se.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.se.NfcManager;

import ru.evritro.mobilewallet.se.ISecureElementService;
import ru.evritro.mobilewallet.se.common.SeApduHelper;
import ru.evritro.mobilewallet.se.model.IByteArray;
import ru.evritro.mobilewallet.se.model.IStringArray;

public class SecureElementService extends Service {
    private static final String CLASS_TAG = "SecureElementService";

    /**
     * Pairs a signature digest string with a package name. A caller matches only if both equal the
     * values that getPackageInfoByUid computes for it.
     */
    private static final ClientPackageInfo MOBILE_WALLET_PACKAGE_INFO_RELEASE = new ClientPackageInfo(
            "leVYaHkYo+0fPWWFqqPm3q08YSg=",
            "ru.evritro.mw3");

    private static final ClientPackageInfo MOBILE_WALLET_PACKAGE_INFO_DEBUG = new ClientPackageInfo(
            "kNxj+YD/g8va7uRqwXjPjFVUzN8=",
            "ru.evritro.mw3");

    /**
     * isAuthorizedClient checks these entries in order, and the first entry whose name and digest
     * both match authorizes the call. Both entries carry the same package name and differ only in
     * digest.
     */
    private static final ClientPackageInfo[] AUTHORIZED_CPI_LIST = new ClientPackageInfo[]{
            MOBILE_WALLET_PACKAGE_INFO_DEBUG,
            MOBILE_WALLET_PACKAGE_INFO_RELEASE};

    /**
     * The Binder that onBind hands to every client. Each method repeats the authorization check
     * before it touches mSeApduHelper.
     */
    private final ISecureElementService.Stub mBinder = new ISecureElementService.Stub() {

        // getCallingUid is read inside the incoming Binder call, so it identifies the remote
        // process making this request. The result is false when the package lookup returns null or
        // when no allow-list entry matches.
        private boolean isAuthorizedClient(){
            boolean authorized = false;
            Logger.d(CLASS_TAG, "checking client");
            ClientPackageInfo clientPackageInfo = getPackageInfoByUid(getCallingUid());

            if (clientPackageInfo != null){
                for (ClientPackageInfo cpi : AUTHORIZED_CPI_LIST){
                    if (cpi.checkClientPackageInfo(clientPackageInfo)){
                        // This message is logged for whichever allow-list entry matched, the debug
                        // one included.
                        Logger.d(CLASS_TAG, "mobile wallet release package detected");
                        authorized = true;
                        break;
                    }
                }
                if (!authorized){
                    Logger.d(CLASS_TAG, "valid package not detected");
                }
                return authorized;
            }
            else Logger.d(CLASS_TAG, "package info is null");
            return false;
        }

        @Override
        public void recreateNfcConnection() {
            if (isAuthorizedClient()){
                mSeApduHelper.recreateNfcConnection();
            }
        }

        @Override
        public boolean restoreConnection(int se) {
            if (isAuthorizedClient()){
                return mSeApduHelper.restoreConnection(secureElementToEnum(se));
            }
            return false;
        }

        // Any exception from the helper is swallowed, so a failed open and an unauthorized caller
        // both return null.
        @Override
        public String openConnection(int se) {
            String result = null;
            if (isAuthorizedClient()) {
                try {
                    result = mSeApduHelper.openConnection(secureElementToEnum(se));
                } catch (Exception e) {
                    // nothing
                }
            }
            return result;
        }

        // Only InterruptedException is caught here. It is printed and the call returns normally to
        // the client.
        @Override
        public void closeConnection(int se) throws RemoteException {
            if (isAuthorizedClient()) {
                try {
                    mSeApduHelper.closeConnection(secureElementToEnum(se));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean isConnected(int se) throws RemoteException {
            if (isAuthorizedClient()){
                return mSeApduHelper.isConnected(secureElementToEnum(se));
            }
            return false;
        }

        // Returns the ordinal of the helper's EnableEmulationResult. An unauthorized caller gets
        // UNEXPECTED_FAIL's ordinal, which looks the same as a real unexpected failure.
        @Override
        public int startSeSession(int se){
            if (isAuthorizedClient()) {
                return emulationResultToInt(mSeApduHelper.startSeSession(secureElementToEnum(se)));
            }
            return EnableEmulationResult.UNEXPECTED_FAIL.ordinal();
        }

        @Override
        public int finishSeSession(int se){
            if (isAuthorizedClient()) {
                return emulationResultToInt(mSeApduHelper.finishSeSession(secureElementToEnum(se)));
            }
            return EnableEmulationResult.UNEXPECTED_FAIL.ordinal();
        }

        @Override
        public int enableEmulation(int se) {
            if (isAuthorizedClient()) {
                return emulationResultToInt(mSeApduHelper.enableEmulation(secureElementToEnum(se)));
            }
            return EnableEmulationResult.UNEXPECTED_FAIL.ordinal();
        }

        // The only emulation call without an element argument. The helper decides which element it
        // applies to.
        @Override
        public int disableEmulation() {
            if (isAuthorizedClient()) {
                return emulationResultToInt(mSeApduHelper.disableEmulation());
            }
            return EnableEmulationResult.UNEXPECTED_FAIL.ordinal();
        }

        // A null result means either that the caller was rejected or that the helper itself
        // returned null.
        @Override
        public String getSpbmCardImageCommandExecution(int se, String aid) {
            if (isAuthorizedClient()){
                return mSeApduHelper.getSpbmCardImageComandExecution(secureElementToEnum(se), aid);
            }
            return null;
        }

        @Override
        public String getUmarshCardImageCommandExecution(int se, String aid) {
            if (isAuthorizedClient()){
                return mSeApduHelper.getUmarshCardImageCommandExecution(secureElementToEnum(se), aid);
            }
            return null;
        }

        @Override
        public String getShtihMCardImageCommandExecution(int se, String aid) {
            if (isAuthorizedClient()){
                return mSeApduHelper.getShtihMCardImageCommandExecution(secureElementToEnum(se), aid);
            }
            return null;
        }

        // Forwards raw APDU bytes through the helper's script executor to the chosen element. Any
        // exception, including one from reading a null apdu inside the try, yields null.
        @Override
        public IByteArray sendApdu(int se, IByteArray apdu) {
            IByteArray result = null;
            if (isAuthorizedClient()) {
                try {
                    result = new IByteArray(mSeApduHelper.getScriptExecuter().sendApdu(secureElementToEnum(se), apdu.getArray()));
                } catch (Exception e) {
                    // nothing
                }
            }
            return result;
        }

        // throwAll is passed through to the helper unchanged. Failures collapse to null in the
        // same way as sendApdu.
        @Override
        public IByteArray getData(int se, boolean throwAll) throws RemoteException {
            IByteArray result = null;
            if (isAuthorizedClient()) {
                try {
                    result = new IByteArray(mSeApduHelper.getData(secureElementToEnum(se), throwAll));
                } catch (Exception e) {
                    // nothing
                }
            }
            return result;
        }

        @Override
        public String requestBalance(int se, String aid) throws RemoteException {
            if (isAuthorizedClient()){
                return mSeApduHelper.requestBalance(secureElementToEnum(se), aid);
            }
            return null;
        }

        // The strings unwrapped from the parcel are handed over as the command list, and the
        // outcome enum comes back as its ordinal.
        @Override
        public int appletCommandsExecution(int se, IStringArray script) throws RemoteException {
            if (isAuthorizedClient()){
                return emulationResultToInt(mSeApduHelper.appletCommandsExecution(secureElementToEnum(se), script.getArray()));
            }
            return EnableEmulationResult.UNEXPECTED_FAIL.ordinal();
        }

        @Override
        public void enableNfc() throws RemoteException {
            if (isAuthorizedClient()){
                try {
                    mSeApduHelper.enableNfc();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The caller string is passed through unchanged. This method does no pairing with unlock
        // itself.
        @Override
        public void lock(String caller) throws RemoteException {
            if (isAuthorizedClient()){
                try {
                    mSeApduHelper.lock(caller);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void unlock(String caller) throws RemoteException {
            if (isAuthorizedClient()){
                mSeApduHelper.unlock(caller);
            }
        }
    };

    /**
     * Obtained once per service instance from getInstance and shared by every Binder method.
     */
    private SeApduHelper mSeApduHelper = SeApduHelper.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Maps an index to the enum by position. For example, with five constants, se from 0 to 4
     * selects that constant, while -1 or 5 map to UNKNOWN. An out-of-range index therefore never
     * throws.
     */
    private static NfcManager.SecureElement secureElementToEnum(int se){
        return se <= (NfcManager.SecureElement.values().length-1) && se>=0
                ? NfcManager.SecureElement.values()[se] : NfcManager.SecureElement.UNKNOWN;
    }

    /**
     * Ordinals follow declaration order, so reordering EnableEmulationResult changes the numbers
     * clients receive.
     */
    private static int emulationResultToInt(EnableEmulationResult enableEmulationResult){
        return enableEmulationResult.ordinal();
    }

    /**
     * Uses only the first package registered for the UID and that package's first signature,
     * hashed by AndroidUtil.generateSHA1FromSignature. It returns null when the package manager
     * reports NameNotFoundException.
     */
    private ClientPackageInfo getPackageInfoByUid(int uid){
        ClientPackageInfo result = null;
        try {
            String[] clientPackages = getPackageManager().getPackagesForUid(uid);
            PackageInfo clientPackage = getPackageManager().getPackageInfo(clientPackages[0], PackageManager.GET_SIGNATURES);

            String clientPackageName = clientPackage.packageName;

            byte[] clientPackageSignature = clientPackage.signatures[0].toByteArray();
            String clientPackageSignatureSha1 = AndroidUtil.generateSHA1FromSignature(clientPackageSignature);

            result = new ClientPackageInfo(clientPackageSignatureSha1, clientPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A plain value pair used both for the fixed allow list and for the data computed for each
     * caller.
     */
    private static class ClientPackageInfo{
        String signature;
        String packageName;

        ClientPackageInfo(String signature, String packageName) {
            this.signature = signature;
            this.packageName = packageName;
        }

        /**
         * Both fields must be exactly equal under String.equals, which is case-sensitive. A
         * matching name with a different digest is rejected.
         */
        public boolean checkClientPackageInfo(ClientPackageInfo info){
            return info.packageName.equals(packageName) && info.signature.equals(signature);
        }
    }
}
