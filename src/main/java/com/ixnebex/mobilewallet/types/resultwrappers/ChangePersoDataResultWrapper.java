/*
 * Captures the result of a password or email change and applies it to a UserDataType. For a
 * finished process, the constructor keeps the result id and takes the new password or email from
 * the process params. updateData then writes that value into the matching field of the user.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.UserDataType;

public class ChangePersoDataResultWrapper implements ResultWrapper {
    private boolean mSuccess;

    private ServiceResultId mResultCode;
    private String mNewPassword;
    private String mNewEmail;

    public ChangePersoDataResultWrapper(AbstractProcess process) {
        // state 2: process finished
        if (process.getState() == 2) {
            mSuccess = true;

            mResultCode = process.getResultId();
            // Result ids other than these three store neither value.
            switch (mResultCode) {
                case SET_PASSWD_RESULT:
                case CHANGE_PASSWD_RESULT:
                    mNewPassword = (String) process.getParams().get("password");
                    break;
                case CHANGE_EMAIL_RESULT:
                    mNewEmail = (String) process.getParams().get("email");
                    break;
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType dataType) {
        if (dataType instanceof UserDataType) {
            UserDataType user = (UserDataType) dataType;
            // For unsuccessful results, other result ids and non-user data, the object passes
            // through unchanged; the same reference is always returned.
            if (isSuccess()) {
                switch (mResultCode) {
                    case SET_PASSWD_RESULT:
                    case CHANGE_PASSWD_RESULT:
                        user.setPasswd(mNewPassword);
                        break;
                    case CHANGE_EMAIL_RESULT:
                        user.setEmail(mNewEmail);
                        break;
                }
            }
        }
        return dataType;
    }
}
