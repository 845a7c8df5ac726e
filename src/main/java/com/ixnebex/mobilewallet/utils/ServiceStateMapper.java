/*
 * Maps a numeric backend service state and reason code to the app's product state. Delivered and
 * active map one to one, and suspended picks a blocked variant from the reason. Terminated becomes
 * blocked-reissued only when the reason is reissued. Any other state, or a suspended reason
 * without a case, leaves the result null, so callers must handle null.
 */
package com.ixnebex.mobilewallet.utils;

import com.ixnebex.mobilewallet.types.data.products.ProductState;

import ru.telvilor.innovation.tsm.backend.api.content.values.ServiceStateReasonValue;
import ru.telvilor.innovation.tsm.backend.api.content.values.ServiceStateValue;

public class ServiceStateMapper {

    public static ProductState getProductStateByStateAndReason(int state, int reason) {
        ProductState productState = null;
        final ServiceStateValue serviceState = ServiceStateValue.find(state);
        switch (serviceState) {
            case DELIVERED:
                productState = ProductState.ISSUED;
                break;
            case SUSPENDED:
                // The reason is looked up only for suspended and terminated states and is ignored
                // for the rest; for example, state SUSPENDED with reason FRAUD gives
                // BLOCKED_FRAUD.
                ServiceStateReasonValue stateReason = ServiceStateReasonValue.find(reason);
                switch (stateReason) {
                    case NONE:
                        productState = ProductState.BLOCKED;
                        break;
                    case FRAUD:
                        productState = ProductState.BLOCKED_FRAUD;
                        break;
                    case OFFER_EXPIRED:
                        productState = ProductState.BLOCKED_OFFER_EXPIRED;
                        break;
                    case LOST:
                        productState = ProductState.BLOCKED_LOST;
                        break;
                    case EXPIRED:
                        productState = ProductState.BLOCKED_EXPIRED;
                        break;
                    case CLOSED:
                        productState = ProductState.BLOCKED_CLOSED;
                        break;
                    case REISSUED:
                        productState = ProductState.BLOCKED_REISSUED;
                        break;
                }
                break;
            case ACTIVE:
                productState = ProductState.ACTIVE;
                break;
            case TERMINATED:
                ServiceStateReasonValue serviceStateReason = ServiceStateReasonValue.find(reason);
                // A terminated service with reason reissued is reported as BLOCKED_REISSUED, the
                // same value a suspended reissued one gets.
                productState = serviceStateReason == ServiceStateReasonValue.REISSUED ?
                        ProductState.BLOCKED_REISSUED :
                        ProductState.TERMINATED;
                break;
        }
        return productState;
    }
}
