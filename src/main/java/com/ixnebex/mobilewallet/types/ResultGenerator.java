/*
 * Maps a finished process to the wrapper that reads its result. createResultWrapper switches on
 * the process's result id, and several ids share one wrapper class. One group also checks the
 * process's response code. It returns null for NO_RESULT and for every id without a case, so
 * callers must check for null before use.
 */
package com.ixnebex.mobilewallet.types;

import android.content.Context;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.resultwrappers.CardProfileProvisionResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ChangeMobilePinProofResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ChangePersoDataResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ComissionResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.DefaultSyncResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.DeviceInfoResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.MockResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.OfferOperationResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ProofResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ServiceInfoResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ServiceIssueResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.ServiceStateResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.SpIdentificationResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.SukProvisionResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.WalletActivationResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.WalletBlockingStateResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.WalletMetaResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.recovery.RecoverServiceInstanceWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.recovery.ServiceRecoveryListResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers.ConfirmResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers.LoginResultWrapper;
import com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers.SmsValidationResultWrapper;

import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;

public class ResultGenerator {

	/**
	 * The context is ignored and the generator keeps no state, so one instance can serve any
	 * number of processes.
	 */
	public ResultGenerator(Context context) {
		// Default, do nothing
	}

	public ResultWrapper createResultWrapper(AbstractProcess service) {
		ResultWrapper result = null;
		switch (service.getResultId()) {
		
		//success activation, update user info
		case SYNCHRONIZATION_RESULT:
		case WALLET_RESTORATION_RESULT:
		case WALLET_ACTIVATION_RESULT:
			// Synchronization, restoration and activation share this branch; an OFFLINE_META_INFO
			// response code sends them to the issue wrapper instead of the activation wrapper, so
			// a restoration that reports that code is handled like a card issue.
			result = (service.getCode() == ApplicationInfoContentResponseCode.OFFLINE_META_INFO) ? new ServiceIssueResultWrapper(service)
					: new WalletActivationResultWrapper(service);
			break;
		case SERVICE_RECOVERY_LIST:
			result = new ServiceRecoveryListResultWrapper(service);
			break;
		case TOKENS_RESULT:
			result = new SukProvisionResultWrapper(service);
			break;
		case RECOVER_SERVICE_INSTANCE:
			result = new RecoverServiceInstanceWrapper(service);
			break;

		case CBP_SEND_DEVICE_INFO_RESULT:
			result = new DeviceInfoResultWrapper(service);
			break;

		case CHANGE_MOBILE_PIN_RESULT:
		case RESET_MOBILE_PIN_RESULT:
			result = new ChangeMobilePinProofResultWrapper(service);
			break;

		case WALLET_META_RESULT:
			result = new WalletMetaResultWrapper(service);
			break;
		
		case SP_IDENTIFICATION:
			result = new SpIdentificationResultWrapper(service);
			break;
		// All password, secret word and counter operations go through the same personal-data
		// wrapper.
		case CHANGE_PASSWD_RESULT:
		case CHANGE_SECRET_RESULT:
		case SET_PASSWD_RESULT:
		case SET_SECRET_RESULT:
		case REMIND_PASSWD_RESULT:
		case REMIND_SECRET_RESULT:
		case RESET_COUNTER_RESULT:
			result = new ChangePersoDataResultWrapper(service);
			break;

		case CHECK_SECRET_RESULT:
			result = new DefaultSyncResultWrapper(service);
			break;

		// Product termination and service state results are read by the state wrapper, which card
		// activation and blocking also use below.
		case PRODUCT_TERMINATION_RESULT:
		case SERVICE_STATE_RESULT:
			result = new ServiceStateResultWrapper(service);
			break;
		case REQUEST_CPLC_RESULT:
			result = new MockResultWrapper(service);
			break;
		case REQUEST_PROFILE:
			result = new CardProfileProvisionResultWrapper(service);
			break;
		case SERVICE_INFO_RESULT:
			result = new ServiceInfoResultWrapper(service);
			break;
		// Issue, reissue, issue update and applet replacement share the issue wrapper, the same
		// one the activation group falls back to on offline meta info.
		case CARD_ISSUE_RESULT:
		case REISSUE_SERVICE_RESULT:
		case UPDATE_ISSUE_RESULT:
		case REPLACE_APPLET_RESULT:
			result = new ServiceIssueResultWrapper(service);
			break;
		case CARD_ACTIVATION_RESULT:
		case CARD_BLOCKING_RESULT:
			result = new ServiceStateResultWrapper(service);
			break;
		// Same wrapper as SERVICE_INFO_RESULT.
		case SERVICE_NEED_UPDATE_RESULT:
			result = new ServiceInfoResultWrapper(service);
			break;
		case REQUEST_COMISSION_RESULT:
			result = new ComissionResultWrapper(service);
			break;
		case CONFIRM_RESULT:
			result = new ConfirmResultWrapper(service);
			break;
		case LOGIN_RESULT:
			result = new LoginResultWrapper(service);
			break;
		// Starting registration and resending the SMS both lead to SMS validation.
		case START_REGISTRATION_RESULT:
		case RESEND_SMS_RESULT:
			result = new SmsValidationResultWrapper(service);
			break;
		case WALLET_BLOCKING_RESULT:
			result = new WalletBlockingStateResultWrapper(service);
			break;
		// Wipe and MPA initialization results both go to the proof wrapper.
		case CBP_WIPE_RESULT:
		case CBP_INITIALIZE_MPA_RESULT:
			result = new ProofResultWrapper(service);
			break;
		case OFFER_OPERATION_RESULT:
			result = new OfferOperationResultWrapper(service);
			break;
		// Ids with no case, such as BAD_REQUEST_RESULT, FEEDBACK_RESULT or PAYMENT_RESULT, land
		// here with NO_RESULT and yield null.
		case NO_RESULT:
		default:
			result = null;
			break;
		}

		return result;
	}

}
