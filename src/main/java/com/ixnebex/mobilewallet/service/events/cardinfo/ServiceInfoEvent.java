/*
 * Sends a service operation request to the wallet-admin service-operation endpoint and turns the
 * reply into a content response code. The constructor serialises the request to JSON as the body
 * and builds a parameter map of identifiers. execute posts the body and passes a non-null reply to
 * checkResponse, then to checkIdentification. checkResponse sets the code from the reply's type
 * and code, and throws IOException for combinations it does not accept. checkIdentification runs
 * second, so an error code or error message in the reply parameters overrides what checkResponse
 * set.
 */
package com.ixnebex.mobilewallet.service.events.cardinfo;

import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.info.ServiceInfoOperation;
import ru.telvilor.innovation.tsm.backend.api.model.service.info.ServiceInfoRequest;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.IssueErrorCode;

public class ServiceInfoEvent extends Event {
	private static final String CLASS_TAG = "ServiceInfoEvent";
	
	private static final String PUT_URL = "/wallet-admin/api/wallet/service/operation";
	private final String CODE_WORD = "codeWord";
	private static final String KEY_FIELD_NAME = "fieldName";
	private static final String KEY_ERROR_CODE = "errorCode";
	private static final String KEY_ERROR_MESSAGE = "errorMessage";
	private static final String KEY_DATA_INVALID_CAPTCHA = "captchaImage";
	private static final String KEY_DATA_INN_INVALID = "tinNumber";
	
	/**
	 * Stays SERVICE_INFO unless a reply check replaces it. A common OK reply leaves it unchanged.
	 */
	private ContentResponseCode mCode = ClientStatusCode.SERVICE_INFO;
	
	/**
	 * Supplied by the caller and returned unchanged by getResultCode. It may be null.
	 */
	private ServiceResultId mInfoResult = null;
	
	public ServiceInfoEvent(final long serviceId, final int productId, final String serviceReference, final String keyWord, final ServiceRequestDataType data, final String operation, final ServiceResultId infoResult, final boolean isNeedSave) {
		ServiceInfoOperation operationObj = null;
		try {
			operationObj = ServiceInfoOperation.getByName(operation);
		} catch (final IllegalArgumentException e) {
			// unknown operation name: the request is sent without an operation
		}
		
		Logger.d(CLASS_TAG, "service info request: operation="+operation+"; infoResult="+infoResult);
		this.mInfoResult = infoResult;
		
		// The code word is sent only when it is non-empty, both as the codeWord field and as a
		// request parameter. Any extra request data adds its own parameters after that.
		final ServiceInfoRequest request = new ServiceInfoRequest();
		request.setServiceReference(serviceReference);
		request.setOperation(operationObj);
		if (!TextUtils.isEmpty(keyWord)) {
			request.setCodeWord(keyWord);
			request.addParam(this.CODE_WORD, keyWord);
		}
		if (data != null) {
			data.putParams(request);
		}
		
		// The body is fixed at construction time, so later changes to data or the code word have
		// no effect on the request. It is encoded with the platform default charset.
		super.setData(GsonInstance.getGson().toJson(request).getBytes());
		
		// For example, productId 7 and serviceId 42 give product_id=7 and serviceId=42, alongside
		// serviceReference and the save flag.
		final Map<String, String> params = new HashMap<>();
		params.put("serviceReference", serviceReference);
		params.put("product_id", Integer.toString(productId));
		params.put("serviceId", Long.toString(serviceId));
		params.put("extra_need_update_product", String.valueOf(isNeedSave));
		super.setParams(params);
		
		Logger.d(CLASS_TAG, "params: "+params.toString());
	}

	@Override
	public ContentResponseCode getResponseCode() {
		return this.mCode;
	}
	
	protected void setResponseCode(final ContentResponseCode code) {
		this.mCode = code;
	}
	
	@Override
	public ServerResponse execute() throws Exception {
		// The URL must be set before sending, because the base request reads POST_URL.
		super.POST_URL = super.getUrl(PUT_URL);
		
		// A null reply skips both checks, so mCode keeps its current value.
		final ServerResponse resp = sendCardInfoRequest();
		
		if (resp != null) {
			// checkResponse may throw before checkIdentification runs. Otherwise the error
			// parameters get the last word on mCode.
			this.checkResponse(resp);
			this.checkIdentification(resp);
		}
		
		return resp;
	}
	
	/**
	 * An errorCode parameter takes precedence over errorMessage. SERVICE_OFFER_EXPIRED and
	 * SERVICE_OFFER_IS_OVER map to permanently unavailable, and DATA_INVALID is resolved by field
	 * name. Any other known or unparseable code becomes UNKNOWN_ERROR. A message without a code
	 * also gives UNKNOWN_ERROR, and when neither is present mCode is left unchanged.
	 */
	private void checkIdentification(final ServerResponse response) {
		final String errorCode = response.getParams().get(KEY_ERROR_CODE);
		if (!TextUtils.isEmpty(errorCode)) {
			try {
				final IssueErrorCode code = IssueErrorCode.valueOf(errorCode);
				switch (code) {
				case SERVICE_OFFER_EXPIRED:
				case SERVICE_OFFER_IS_OVER:
					setResponseCode(ServiceResponseCode.SERVICE_PERMANENTLY_UNAVAILABLE);
					break;
				case DATA_INVALID:
					setResponseCode(this.getResponseCodeByFieldName(response));
					break;
				 default:
					 setResponseCode(CommonContentResponseCode.UNKNOWN_ERROR);
					 break;
				}
			} catch (final IllegalArgumentException e) {
				Logger.e(CLASS_TAG, "invalid error code: "+errorCode);
				setResponseCode(CommonContentResponseCode.UNKNOWN_ERROR);
			}
		} else if (!TextUtils.isEmpty(response.getParams().get(KEY_ERROR_MESSAGE))) {
			setResponseCode(CommonContentResponseCode.UNKNOWN_ERROR);
		}
	}

	/**
	 * "captchaImage" gives CAPTCHA_INVALID and "tinNumber" gives INN_INVALID. An empty or any
	 * other field name gives INCONSISTENT_USER_DATA.
	 */
	private ContentResponseCode getResponseCodeByFieldName(final ServerResponse response) {
		final String fieldName = response.getParams().get(KEY_FIELD_NAME);
		if (TextUtils.isEmpty(fieldName)) return WalletRegistrationContentResponseCode.INCONSISTENT_USER_DATA;
		
		ContentResponseCode code;
		switch (fieldName) {
		case KEY_DATA_INVALID_CAPTCHA:
			code = ClientStatusCode.CAPTCHA_INVALID;
			break;
		case KEY_DATA_INN_INVALID:
			code = ClientStatusCode.INN_INVALID;
			break;
		default:
			code = WalletRegistrationContentResponseCode.INCONSISTENT_USER_DATA;
		}
		return code;
	}
	
	/**
	 * The reply type selects which code family to decode the reply code with. A type outside the
	 * four handled ones throws IOException, which fails execute.
	 */
	private void checkResponse(final ServerResponse resp) throws IOException {
		final TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
		switch (type) {
		case APPLICATION_INFO:
			this.checkApplicationInfo(ApplicationInfoContentResponseCode.find(resp.getResponseCode()));
			break;
		case SERVICE:
			this.checkServiceOffersCode(ServiceResponseCode.find(resp.getResponseCode()));
			break;
		case PERSONAL_DATA:
			this.checkPersonalData(PersonalDataContentResponseCode.find(resp.getResponseCode()));
			break;
		case COMMON:
			this.checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
			break;
		default:
			throw new IOException("unknown answer type: "+type);
		}
	}
	
	/**
	 * OK keeps the current code. The three blocking codes are stored so callers can see why the
	 * operation was refused, and any other common code throws.
	 */
	private synchronized void checkCommon(final CommonContentResponseCode code) throws IOException {
		switch (code) {
		case OK: {
			break;
		}
		case WALLET_TEMPORARY_BLOCKED:
		case OPERATION_LIMIT_EXCEED:
		case OPERATION_BLOCKED:
			this.mCode = code;
			break;
		default:
			throw new IOException("unknown common answer code: "+code);
		}
	}

	/**
	 * Only SECRET_INVALID is accepted and stored. Every other personal-data code throws
	 * IOException.
	 */
	private void checkPersonalData(final PersonalDataContentResponseCode code) throws IOException {
		switch (code) {
		case SECRET_INVALID:
			this.mCode = code;
			break;
		default:
			throw new IOException("unknown common answer code: "+code);
		}
	}

	/**
	 * Only the two unavailability codes are accepted, and anything else throws.
	 */
	private void checkServiceOffersCode(final ServiceResponseCode code) throws IOException {
		switch (code) {
		case SERVICE_TEMPORARY_UNAVAILABLE:
		case SERVICE_PERMANENTLY_UNAVAILABLE:
			this.mCode = code;
			break;
		default:
			throw new IOException("unknown service answer code: "+code);
		}
	}

	/**
	 * SERVICE_INFO marks a successful info reply and is stored. Other application-info codes
	 * throw.
	 */
	private synchronized void checkApplicationInfo(final ApplicationInfoContentResponseCode code) throws IOException {
		switch (code) {
		case SERVICE_INFO:
			this.mCode = code;
			break;
		default:
			throw new IOException("unknown app info answer code: "+code);
		}
	}

	/**
	 * Delegates directly to the base class send, using the URL and body prepared earlier.
	 */
	private ServerResponse sendCardInfoRequest() throws Exception {
		return super.sendRequest();
	}
	
	@Override
	public ServiceResultId getResultCode() {
		return this.mInfoResult;
	}
}
