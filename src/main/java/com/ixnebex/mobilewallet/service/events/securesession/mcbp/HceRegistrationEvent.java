/*
 * Activates HCE for one wallet. It posts the package name, the wallet id, the fixed
 * "registrationCode" value, the RGK given to the constructor and a hex MD5 fingerprint of the app
 * as JSON. It then parses the two master keys from the reply and stores them in the wallet's
 * secure-session record. Any reply other than a common OK throws IOException, so keys are written
 * only after success.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.utilx.HexStuff;

import java.io.IOException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes.HceRegistrationRequest;
import ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes.HceRegistrationResponse;

public class HceRegistrationEvent extends Event {
    private static final String PUT_URL = "/wallet-admin/cms/api/mcbp/api/1/0/activate";
    private ContentResponseCode mCode;
    private String mRgk;
    private String mPackageName;

    public HceRegistrationEvent(String rgk, String packageName) {
        mCode = ClientStatusCode.HCE_REGISTRATION;
        mRgk = rgk;
        mPackageName = packageName;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        HceRegistrationRequest request = new HceRegistrationRequest(mPackageName, getWalletId(),
                "registrationCode", mRgk, HexStuff.bytesToHexString(AndroidUtil.getMD5Fingerprint()));
        setData(GsonInstance.getGson().toJson(request).getBytes());
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        // checkResponse never returns false: it returns true for a common OK and throws otherwise,
        // so this branch runs on every normal return.
        if (checkResponse(response)) {
            CBPSecureSessionDataType data = WalletService.getSecureSessionData(getWalletEntityId());
            HceRegistrationResponse res = (HceRegistrationResponse) response.getMessage();
            // parse mk here
            byte[] mkConf = CbpUtils.parseMasterKey(data, res.getMobileKeys().getMkConf());
            byte[] mkMac = CbpUtils.parseMasterKey(data, res.getMobileKeys().getMkMac());
            data.setCmsMkConf(mkConf);
            data.setCmsMkMak(mkMac);
            WalletService.updateSecureSessionData(data);
        }
        return response;
    }

    /**
     * Only the COMMON response type is accepted. Its code then goes to checkCommon, where only OK
     * passes; every other type or code throws IOException.
     */
    private boolean checkResponse(ServerResponse response) throws IOException {
        TSMContentResponseType commonType = TSMContentResponseType.find(response
                .getResponseType());
        switch (commonType) {
            case COMMON:
                CommonContentResponseCode common = CommonContentResponseCode.find(response
                        .getResponseCode());
                return checkCommon(common);
            default:
                throw new IOException("unknown answer type: " + commonType);
        }
    }

    private boolean checkCommon(CommonContentResponseCode common) throws IOException {
        switch (common) {
            case OK:
                return true;
            default:
                throw new IOException("unknown common answer code: " + common);
        }
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.HCE_REGISTRATION_RESULT;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return HceRegistrationResponse.class;
    }

}
