/*
 * Extends confirmation handling with the client's email and email validation status, read from the
 * same process parameters. The email is read only on success, but the validation status is read
 * every time. For client state the status is always set and the email only on success, and then
 * the parent fills in the registration state and phone status. Every other data type goes straight
 * to the parent.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;

public class LoginResultWrapper extends ConfirmResultWrapper {

    public static final String KEY_CLIENT_EMAIL = "clientEmail";
    public static final String KEY_EMAIL_VALIDATION_STATUS = "w3emailValidationStatus";
    public static final String KEY_TINKOFF_IDENTIFIED = "tcsExtendedIdentification";

    private String mClientEmail;
    private String mEmailValidationStatus;

    public LoginResultWrapper(AbstractProcess process) {
        super(process);
        if (isSuccess()) {
            mClientEmail = (String) process.getParams().get(KEY_CLIENT_EMAIL);
        }
        mEmailValidationStatus = (String) process.getParams().get(KEY_EMAIL_VALIDATION_STATUS);
    }

    @Override
    public DataType updateData(DataType data) {

        if (data instanceof ClientStateType) {
            ClientStateType clientData = (ClientStateType) data;
            clientData.setEmailValidationStatus(mEmailValidationStatus);
            if (isSuccess()) {
                clientData.setClientEmail(mClientEmail);
            }
            return super.updateData(clientData);
        }
        return super.updateData(data);
    }

}
