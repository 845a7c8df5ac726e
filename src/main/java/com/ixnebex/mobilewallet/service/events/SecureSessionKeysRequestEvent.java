/*
 * Base for events that need secure session keys for their wallet entity. execute asks the meta
 * endpoint for them only when the stored secure session data lacks mkConf. It then Base64-decodes
 * cmsmpaId, mkConf and mkMac and saves them through WalletService. When keys already exist,
 * nothing is sent and null is returned.
 */
package com.ixnebex.mobilewallet.service.events;

import android.util.Base64;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.WalletService;

public abstract class SecureSessionKeysRequestEvent extends Event {

    private static final String PUT_URL       = "/wallet-admin/api/wallet/meta/get";
    private static final String KEYS          = "cmsmpaId@mkConf@mkMac";

    @Override
    public ServerResponse execute() throws Exception {
        CBPSecureSessionDataType ss = WalletService.getSecureSessionData(getWalletEntityId());
        ServerResponse resp = null;
        if (ss.getCmsMkConf() == null) {
            POST_URL = getUrl(PUT_URL);
            // The body is swapped for the list of key names and restored after parsing, so the
            // subclass's own payload is intact for its later request.
            byte[] saveData = getData();
            setData(KEYS.getBytes());

            // super.sendRequest is called explicitly, so a subclass override of sendRequest is not
            // used for this key fetch.
            resp = super.sendRequest();
            parseResponse(resp);
            setData(saveData);
        }
        return resp;
    }

    private void parseResponse(ServerResponse resp) {
        // The session data is read again from WalletService and the updated object is written back
        // whole.
        CBPSecureSessionDataType ss = WalletService.getSecureSessionData(getWalletEntityId());

        byte[] cmsmpaId = Base64.decode((String) resp.getParams().get("cmsmpaId"), Base64.DEFAULT);
        byte[] mkConf = Base64.decode((String) resp.getParams().get("mkConf"), Base64.DEFAULT);
        byte[] mkMac = Base64.decode((String) resp.getParams().get("mkMac"), Base64.DEFAULT);

        ss.setCmsMpaId(cmsmpaId);
        ss.setCmsMkConf(mkConf);
        ss.setCmsMkMak(mkMac);

        WalletService.updateSecureSessionData(ss);
    }
}
