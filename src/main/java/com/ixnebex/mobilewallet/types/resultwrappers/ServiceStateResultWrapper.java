/*
 * Turns the outcome of a service process into a product state change. The constructor dispatches
 * on the process state. State 0 maps the result id, and any issue error or billing status, to a
 * product state. State 2 marks success, keeps the parameters, and maps the reported service state
 * and reason. State 1 recognises the termination and issue-timeout codes. updateData applies that
 * state to a ProductInfoType, recording the previous and last states, and on success merges the
 * parameters and the remote meta version. ServiceIssueResultWrapper calls it after making its own
 * changes.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.ServiceStateMapper;

import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.model.service.issue.IssueErrorCode;
import ru.telvilor.innovation.tsm.backend.api.model.service.purchase.BillingTransactionStatus;

public class ServiceStateResultWrapper implements ResultWrapper {

    public static final String KEY_SERVICE_STATE = "serviceState";
    public static final String KEY_SERVICE_STATE_REASON = "serviceStateReason";
    public static final String KEY_META_VERSION = "serviceMetaVersion";
    public static final String KEY_ISSUE_ERROR_REASON = "errorReason";
    public static final String KEY_SERVICE_REFERENCE = "serviceReference";
    private static final String KEY_TRANSACTION_STATUS = "transactionStatus";

    private boolean mSuccess;
    /**
     * Set only on success and null otherwise; updateData checks for null before merging.
     */
    private Map<String, String> mProcessParams;
    /**
     * Stays null when no branch picks a state, such as state 1 with another code, or success
     * without both a state and a reason. updateData then does not change the product state.
     */
    private ProductState mProductState;
    /**
     * Kept separately because the state-0 path in updateData runs even when mProductState is null.
     */
    private int mProcessState;

    public ServiceStateResultWrapper(AbstractProcess progress) {
        //progress state checking for handling a fail issue process
        mProcessState = progress.getState();
        // Any state other than 0, 1 or 2 leaves every field at its default, so the wrapper reports
        // failure and updateData changes nothing.
        if (progress.getState() == 0) {
            handleStateDefault(progress);
        } else if (progress.getState() == 2) {
            handleStateSuccess(progress);
        } else if (progress.getState() == 1) {
            handleStateProgress(progress);
        }
    }

    private void handleStateProgress(AbstractProcess progress) {
        // Only these two client codes set a state; any other code in state 1 leaves mProductState
        // null.
        if (progress.getCode() == ClientStatusCode.TERMINATE_PRODUCT) {
            mProductState = ProductState.TERMINATED;
        } else if (progress.getCode() == ClientStatusCode.CARD_ISSUE_TIMEOUT) {
            mProductState = ProductState.WAITING_ISSUE_TIMEOUT;
        }
    }

    private void handleStateSuccess(AbstractProcess progress) {
        mProcessParams = progress.getParams();
        // Success needs only state 2; a missing state or reason just leaves mProductState null.
        mSuccess = true;
        Map<String, String> params = progress.getParams();

        String stateStr = params.get(KEY_SERVICE_STATE);
        if (stateStr != null) {
            // Both values must be decimal integers, otherwise Integer.valueOf throws
            // NumberFormatException and construction fails.
            int state = Integer.valueOf(stateStr);
            String reasonStr = params.get(KEY_SERVICE_STATE_REASON);
            if (reasonStr != null) {
                int reason = Integer.valueOf(reasonStr);
                // The pair is mapped as a whole by ServiceStateMapper; a state that comes without
                // a reason is ignored.
                mProductState = getSuccessStateByStateAndReason(state, reason);
            }
        }
    }

    private void handleStateDefault(AbstractProcess progress) {
        // Activation and blocking results yield DEFAULT, which makes updateData restore the last
        // state. The issue-type results derive a state from the error parameters. Any other result
        // id leaves the state null.
        switch (progress.getResultId()) {

            case CARD_ACTIVATION_RESULT:
                mProductState = ProductState.DEFAULT;
                break;
            case CARD_BLOCKING_RESULT:
                mProductState = ProductState.DEFAULT;
                break;

            case CARD_ISSUE_RESULT:
            case RECOVER_SERVICE_INSTANCE:
            case REPLACE_APPLET_RESULT:
            case REISSUE_SERVICE_RESULT:
            case UPDATE_ISSUE_RESULT:
            case SERVICE_UPDATE_RESULT:
                mProductState = getFailIssueState(progress);
                break;
            default:
        }
    }

    /**
     * This method returns new {@link ProductState}
     * if the card issuing process has finished incorrect by some reason
     *
     * @param progress process for handling
     * @return new {@link ProductState} which corresponds
     */
    private ProductState getFailIssueState(AbstractProcess progress) {
        // The issue error reason takes priority, and the billing status is consulted only when the
        // reason maps to DEFAULT. For example, no errorReason with transactionStatus
        // PAYMENT_CHANNEL_NOT_ENOUGH_MONEY gives NOT_ENOUGH_MONEY.
        String errorReason = progress.getParams().get(KEY_ISSUE_ERROR_REASON);
        ProductState newState = getStateByIssueErrorReason(errorReason);
        if (newState == ProductState.DEFAULT) {
            String transactionStatus = progress.getParams().get(KEY_TRANSACTION_STATUS);
            newState = getStateByTransactionStatus(transactionStatus);
        }
        return newState;
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof ProductInfoType) {
            ProductInfoType product = (ProductInfoType) data;
            // For a process in state 0, a DEFAULT outcome rolls the product back to its last
            // recorded state. The cardTypeId and sessionId parameters are removed whatever the
            // outcome.
            if (mProcessState == 0) {
                if (mProductState == ProductState.DEFAULT) {
                    product.setState(product.getLastState());
                }
                product.removeParam("cardTypeId");
                product.removeParam("sessionId");
            } else if (mProductState != null) {
                // The previous state is recorded even for EXTERNAL products, whose current state
                // is then left unchanged.
                product.setPreviousState(product.getState());
                if (product.getState() != ProductState.EXTERNAL) {
                    if (mProductState == ProductState.TERMINATED) {
                        // Termination resets both the current and the last state to DEFAULT,
                        // clears the service reference, and removes cardTypeId, sessionId and
                        // bonusScoreRequested.
                        product.setState(ProductState.DEFAULT);
                        product.setLastState(ProductState.DEFAULT);
                        product.setServiceReference(null);
                        product.removeParam("cardTypeId");
                        product.removeParam("sessionId");
                        product.removeParam("bonusScoreRequested");
                    } else {
                        product.setState(mProductState);
                    }
                }
            }
            if (isSuccess()) {
                // Runs after the state change, so lastState captures the new state. mSuccess is
                // never true in the state-0 branch, so a rollback does not overwrite lastState.
                product.setLastState(product.getState());
                if (mProcessParams != null) {
                    product.addParams(mProcessParams);
                    if (mProcessParams.containsKey(KEY_META_VERSION)) {
                        try {
                            // A non-numeric serviceMetaVersion is ignored, and the product keeps
                            // its previous remote meta version.
                            long metaVersion = Long.valueOf(mProcessParams.get(KEY_META_VERSION));
                            product.setRemoteMetaVersion(metaVersion);
                        } catch (NumberFormatException e) {
                            //keep last value
                        }
                    }
                }
            }
        }
        return data;
    }

    private ProductState getStateByTransactionStatus(String status) {
        ProductState newState;
        if (status == null) {
            newState = ProductState.DEFAULT;
        } else {
            // An unknown status name makes valueOf throw IllegalArgumentException, which
            // propagates out of the constructor.
            BillingTransactionStatus transactionStatus = BillingTransactionStatus.valueOf(status);
            switch (transactionStatus) {
                // Only a lack of funds and an unexpected commission change the state; every other
                // status yields DEFAULT.
                case OK:
                    newState = ProductState.DEFAULT;
                    break;
                case OTHER: //fall through
                case OPERATION_LIMIT:
                    newState = ProductState.DEFAULT;
                    break;
                case PAYMENT_CHANNEL_NOT_ENOUGH_MONEY:
                    newState = ProductState.NOT_ENOUGH_MONEY;
                    break;
                case COMMISSION_NOT_AS_EXPECTED:
                    newState = ProductState.INVALID_COMISSION;
                    break;
                default:
                    newState = ProductState.DEFAULT;
            }
        }
        return newState;
    }

    /**
     * This method returns new {@link ProductState}
     * if the card issuing process has finished incorrect by {@link IssueErrorCode}
     *
     * @param errorReason string contains String value {@link IssueErrorCode}
     * @return new {@link ProductState} which corresponds
     */
    private ProductState getStateByIssueErrorReason(String errorReason) {
        ProductState newState;
        if (errorReason == null) {
            newState = ProductState.DEFAULT;
        } else {
            try {
                // An unrecognised reason string is caught below and treated as DEFAULT, as are
                // valid codes not listed in the switch.
                IssueErrorCode code = IssueErrorCode.valueOf(errorReason);
                switch (code) {
                    case SERVICE_OFFER_EXPIRED:
                        newState = ProductState.OFFER_EXPIRED;
                        break;
                    case SERVICE_OFFER_IS_OVER:
                        newState = ProductState.OFFER_IS_OVER;
                        break;
                    case ALREADY_REGISTERED:
                        newState = ProductState.ALREADY_REGISTERED;
                        break;
                    case AUTH_ERROR:
                        newState = ProductState.AUTH_ERROR;
                        break;
                    case NOT_VALID_CLIENT:
                        newState = ProductState.NOT_VALID_CLIENT;
                        break;
                    default:
                        newState = ProductState.DEFAULT;
                }
            } catch (IllegalArgumentException e) {
                newState = ProductState.DEFAULT;
            }
        }
        return newState;
    }

    private ProductState getSuccessStateByStateAndReason(int state, int stateReason) {
        return ServiceStateMapper.getProductStateByStateAndReason(state, stateReason);
    }

    /**
     * Null unless the process finished in state 2.
     */
    protected Map<String, String> getProcessParams() {
        return mProcessParams;
    }
}
