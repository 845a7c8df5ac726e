/*
 * Base for the registration result wrappers. It records whether a process succeeded and, on
 * success, Base64-decodes three key values from the process parameters into byte arrays.
 * updateData copies those arrays into a secure-session data object when the process succeeded. Any
 * other object comes back untouched, so subclasses can end every branch with a call to this
 * method.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers;

import android.util.Base64;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;

public abstract class SecureSessionWrapper implements ResultWrapper {
    public final static String KEY_CMSMPA_ID = "cmsmpaId";
    public final static String KEY_MK_MAC = "mkMac";
    public final static String KEY_MK_CONF = "mkConf";

    protected byte[] cmsmpaId;
    protected byte[] mkMac;
    protected byte[] mkConf;

    private boolean mSuccess;

    /**
     * Runs before any subclass constructor body, so isSuccess is already valid when a subclass
     * decides which parameters to read; a value that is not valid Base64 makes construction throw.
     */
    public SecureSessionWrapper(AbstractProcess process) {
        mSuccess = process.isSuccess();
        if (isSuccess()) {
            cmsmpaId = Base64.decode((String) process.getParams().get(KEY_CMSMPA_ID), Base64.DEFAULT);
            mkConf = Base64.decode((String) process.getParams().get(KEY_MK_CONF), Base64.DEFAULT);
            mkMac = Base64.decode((String) process.getParams().get(KEY_MK_MAC), Base64.DEFAULT);
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof CBPSecureSessionDataType) {
            CBPSecureSessionDataType secureSessionData = (CBPSecureSessionDataType) data;

            if (isSuccess()) {
                secureSessionData.setCmsMkConf(mkConf);
                secureSessionData.setCmsMkMak(mkMac);
                secureSessionData.setCmsMpaId(cmsmpaId);
            }

            return secureSessionData;
        }
        return data;
    }
}
