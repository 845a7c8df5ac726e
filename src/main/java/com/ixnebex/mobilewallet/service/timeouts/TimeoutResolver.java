/*
 * Routes a lookup to the timeout enum for the given type and returns whatever that enum's find
 * returns; for process and transport steps, that is null when no step matches.
 */
package com.ixnebex.mobilewallet.service.timeouts;

import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns.TimeoutType;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class TimeoutResolver {

    public static Timeout find(TimeoutType type, ContentResponseCode code, ServiceResultId result){
        Timeout timeout;
        // Switching on a null type throws NullPointerException, and any TimeoutType constant
        // without a case here reaches the default and throws IllegalArgumentException.
        switch (type) {
            case PROCESS:
                timeout = ProcessTimeout.find(code, result);
                break;
            case BANK_CARD:
                timeout = BankCardProcessTimeout.find(code, result);
                break;
            case COUPON:
                timeout = CouponProcessTimeout.find(code, result);
                break;
            case TRANSPORT:
                timeout = TransportProcessTimeout.find(code, result);
                break;
            case LOYALTY:
                timeout = LoyaltyProcessTimeout.find(code, result);
                break;
            default:
                throw new IllegalArgumentException("unknown timeout type: " + type);
        }
        return timeout;
    }
}
