/*
 * Lists meta keys for a wallet entity: registration, email and MSISDN validation status, SMS code,
 * client email and SP identification readiness.
 */
package com.evritro.wallet.sdk.service.content.contracts;

import com.evritro.wallet.sdk.service.content.MetaContract;

public interface WalletEntityMetaContract extends MetaContract {

    String IS_REGISTRED = "w3Registered";

    String EMAIL_VALIDATION_STATUS = "w3emailValidationStatus";

    String MSISDN_VALIDATION_STATUS = "w3msisdnValidationStatus";

    String SMS_CODE = "sms_code";

    String CLIENT_EMAIL = "client_email";

    // Indicates whether SP identification is ready
    String SP_IDENTIFICATION_READY = "is_sp_identification_ready";

}
