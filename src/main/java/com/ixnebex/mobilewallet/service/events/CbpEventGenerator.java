/*
 * Maps a ClientStatusCode to a secure-session event for one wallet entity, then stamps the event
 * with this generator's operation id and wallet entity id. Only HCE_REGISTRATION,
 * AUTHORIZE_SECURE_SESSION and GCM_SYNC produce an event; any other code returns null without
 * stamping. The HCE registration path reads the entity's secure session data from WalletService
 * and resolves the client's package through ServiceContentInterface. The authorize path uses the
 * id stored by setSessionId, so that call must come first, or the event is built with a null
 * session id.
 */
package com.ixnebex.mobilewallet.service.events;

import android.content.Context;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.AuthorizeSecureSessionEvent;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.HceRegistrationEvent;

public class CbpEventGenerator {

    private int mWalletEntityId;
    private int mOperationId;
    private ServiceContentInterface mContentInterface;
    private Context mContext;
    /**
     * Null until setSessionId is called; only the AUTHORIZE_SECURE_SESSION branch reads it.
     */
    private String mSessionId;


    public CbpEventGenerator(int walletEntityId, int operationId, Context context) {
        this.mWalletEntityId = walletEntityId;
        this.mOperationId = operationId;
        this.mContentInterface = new ServiceContentInterface(context);
        mContext = context;
    }

    public Event createCbpEvent(ClientStatusCode clientStatusCode) {
        Event event;
        switch (clientStatusCode) {
            case HCE_REGISTRATION:
                event = createHceRegistrationEvent();
                break;
            case AUTHORIZE_SECURE_SESSION:
                event = createAuthorizeSecureSessionEvent();
                break;
            case GCM_SYNC:
                event = createRegisterAgentEvent();
                break;
            default:
                // Unhandled codes leave here directly, so the operation and entity ids below are
                // never applied to a null event.
                return null;
        }
        if (event != null) {
            event.setOperationId(mOperationId);
            event.setWalletEntityId(mWalletEntityId);
        }
        return event;
    }

    private Event createRegisterAgentEvent() {
        // Registers under this app's own package name, whereas HCE registration uses the package
        // of the client bound to the entity.
        BaseAgentRegistrationEvent baseAgentRegistrationEvent = new BaseAgentRegistrationEvent(mContext.getPackageName());
        return baseAgentRegistrationEvent;
    }

    private Event createAuthorizeSecureSessionEvent() {
        AuthorizeSecureSessionEvent authorizeSecureSessionEvent = new AuthorizeSecureSessionEvent(mSessionId);
        return authorizeSecureSessionEvent;

    }

    private Event createHceRegistrationEvent() {
        // Secure session data must already exist for this entity, because getRgk is called on the
        // result without a check.
        CBPSecureSessionDataType secureSessionData = WalletService.getSecureSessionData(mWalletEntityId);
        // Two lookups: entity id to client id, then client id to package name; the package is
        // passed to the event along with the RGK.
        int clientId = mContentInterface.getClientIdByEntityId(mWalletEntityId);
        String packageName = mContentInterface.getPackageByClientId(clientId);
        HceRegistrationEvent hceRegistrationEvent = new HceRegistrationEvent(secureSessionData.getRgk(), packageName);
        return hceRegistrationEvent;
    }

    public void setSessionId(String id) {
        mSessionId = id;
    }
}
