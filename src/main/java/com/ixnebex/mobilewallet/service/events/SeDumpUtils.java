/*
 * Builds plain-text diagnostic reports about secure elements. These cover the available operation
 * handlers as JSON, the CPLC bytes as hex and host card emulation support. They also cover replies
 * to raw APDUs sent to the SMART_MX element and the SE API validator's package list and result.
 * Each step catches Throwable and writes the error text in place of the data, so callers get a
 * string instead of an exception. executeApdus holds the helper's "dump" lock from opening the
 * connection until it is closed.
 */
package com.ixnebex.mobilewallet.service.events;

import android.content.pm.PackageManager;
import android.os.Build;

import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.se.NfcManager;
import com.ixnebex.util.HexStuff;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.SeApiValidator;
import ru.evritro.mobilewallet.se.common.SeApduHelper;

public class SeDumpUtils {
    
    private WalletService mService;
    private SeApduHelper mApduHelper;
    
    public SeDumpUtils(WalletService service, SeApduHelper apduHelper) {
        mService = service;
        mApduHelper = apduHelper;
    }

    public String getSeInfo() {
        String result;
        try { 
            // Each helper catches its own failures, so one failing section still leaves the other
            // two in the report; the outer catch covers only the assembly.
            String operationHandlers = getOperationHandlers();
            String embededSeInfo = getEmbededSeInfo();
            String hceInfo = getHceInfo();
            result = "operationHandlers: " + operationHandlers + "\n"
                    + "EmbededSeInfo: " + embededSeInfo +"\n"
                    + "HceInfo: " + hceInfo;
        } catch(Throwable t) {
            result = "getSeInfo failed: " + t;
        }
        return result;
    }
    
    private String getOperationHandlers() {
        String result;
        try { 
            result = GsonInstance.getGson().toJson(mService.getAvailableOperationHandlers());
        } catch(Throwable t) {
            result = "getOperationHandlers failed: " + t.toString();
        }
        return result;
    }
    
    private String getHceInfo() {
        String result;
        try { 
            result = "hasHceFeature: " + mService.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
        } catch(Throwable t) {
            result = "getHceInfo failed: " + t.toString();
        }
        return result;
    }
    
    private String getEmbededSeInfo() {
        String result;
        try { 
            // The CPLC bytes are rendered as a hex string.
            result = HexStuff.bytesToHexString(mService.getCplcBytes(true));
        } catch(Throwable t) {
            result = "getEmbededSeInfo failed: " + t.toString();
        }
        return result;
    }
    
    

    /**
     * Takes hex-encoded APDUs and returns "result: " plus a JSON array of hex replies in input
     * order. A failed APDU fills its slot with the error and the loop continues. For example, for
     * two APDUs where the second throws, the array holds the first reply's hex and then "send apdu
     * failed: ..." text.
     */
    public String executeApdus(String[] apdus) {
        NfcManager.SecureElement se = NfcManager.SecureElement.SMART_MX;
        boolean locked = false;
        try { 
            StringBuilder sb = new StringBuilder();
            mApduHelper.lock("dump");
            // Set only after lock returns, so the finally block never unlocks a lock that was not
            // taken.
            locked = true;
            sb.append("openConnection: ");
            String s = mApduHelper.openConnection(se);
            if (s != null) {
                sb.append("openConnection: " + s);
                sb.append("\n");
            }
            // When no connection was made, only the connection text is returned and no APDU is
            // sent.
            if(!mApduHelper.isConnected(se)) {
                return sb.toString();
            }
            
            String[] result = new String[apdus.length];
            for(int i=0; i < apdus.length; i++) {
                try { 
                    // Each hex string is converted to bytes, and the reply is converted back to
                    // hex.
                    byte[] res = mApduHelper.sendApdu(se, HexStuff.hexStringToByteArray(apdus[i]));
                    result[i] = HexStuff.bytesToHexString(res);
                } catch(Throwable t) {
                    result[i] = "send apdu failed: " + t.toString();
                }
            }
            sb.append("result: ");
            sb.append(GsonInstance.getGson().toJson(result));
            return sb.toString();
        } catch(Throwable t) {
            return "getEmbededSeInfo failed: " + t.toString();
        } finally {
            // Nothing to close or release when the lock was never taken. The connection is closed
            // only if it is still open. An InterruptedException while closing is swallowed so
            // that unlock still runs.
            if (locked) {
                try {
                    if (mApduHelper.isConnected(se)) {
                        mApduHelper.closeConnection(se);
                    }
                } catch (InterruptedException e) { }
                mApduHelper.unlock("dump");
            }
        }
    }
    
    public String getValidatorResult() {
        // Dump mode is on only for the two queries below; both are guarded, so switching it off is
        // reached even when they fail.
        SeApiValidator.setDumpMode(true);
        StringBuilder sb = new StringBuilder();
        sb.append("packages:\n");
        
        try {
            Set<String> packages = SeApiValidator.getSeApiPackages(mService, false, Build.BRAND); 
            sb.append(GsonInstance.getGson().toJson(packages));
        } catch(Throwable t) {
            sb.append("fail to get packages: " + t.toString());
        }
        
        sb.append("\n");
        sb.append("validation result:\n");
        try {
            String validationResult = SeApiValidator.getValidationResult(); 
            sb.append(validationResult);
        } catch(Throwable t) {
            sb.append("fail to get validation result: " + t.toString());
        }
        SeApiValidator.setDumpMode(false);

        return sb.toString();
    }


}
