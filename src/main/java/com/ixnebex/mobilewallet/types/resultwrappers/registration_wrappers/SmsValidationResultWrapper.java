/*
 * Records an SMS check code from a process and stores it in client state. Success here means the
 * process state equals 2, not the process's own success flag. The code is always read but written
 * only on success, and updateData returns the same instance it was given.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.ClientStateType;

public class SmsValidationResultWrapper implements ResultWrapper {

    private static final String W3_SMS_CHECK_CODE = "w3smsCheckCode";

    private String mCheckCode;
    private boolean mSuccess;

    public SmsValidationResultWrapper(AbstractProcess process) {
        mSuccess = process.getState() == 2;
        mCheckCode = (String) process.getParams().get(W3_SMS_CHECK_CODE);
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof ClientStateType) {
            ClientStateType clientStatus = (ClientStateType) data;
            if (isSuccess()) {
                clientStatus.setSmsCheckCode(mCheckCode);
            }
        }
        return data;
    }
}
