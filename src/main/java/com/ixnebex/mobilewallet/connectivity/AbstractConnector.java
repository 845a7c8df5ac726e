/*
 * Base for connectors that turn a request into a response, holding the URL prefixes, header names
 * and shared headers. getBaseHeaders reads the wallet service's current state on each call, so the
 * token header carries whatever token the last login stored there.
 */
package com.ixnebex.mobilewallet.connectivity;

import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.web.Api;

public abstract class AbstractConnector<Request extends SimpleRequest, Response extends SimpleResponse> {
    public static final String PUBLIC_PREFIX = "/wallet-admin/api/public/";
    public static final String PRIVATE_PREFIX = "/wallet-admin/api/wallet/";

    public static final String WALLET_TOKEN = "wallet-token";
    public static final String WALLET_ID = "wallet-id";
    private static final Header CONNECTION_TYPE_HEADER = new Header( "Content-Type", "application/json" );
    public static final String DEBUG_HEADER_NAME = "debug-version";
    private static final Header DEBUG_VERSION_HEADER = new Header( DEBUG_HEADER_NAME, Boolean.TRUE.toString() );

    /**
     * Read once when the class loads, from the API library, so the header value is fixed for the
     * life of the process.
     */
    public static final String API_VERSION = Api.getVersion();
    public static final String API_VERSION_HEADER_NAME = "api-version";
    public static final Header API_VERSION_HEADER = new Header( API_VERSION_HEADER_NAME, API_VERSION );

    /**
     * Returns a new list on each call. Content-Type is always added. The token header and, in
     * debug builds, the debug header follow only when a service state exists, so with no state the
     * list holds Content-Type alone.
     */
    public static List<Header> getBaseHeaders() {
        final List<Header> result = new ArrayList<Header>();
        result.add( CONNECTION_TYPE_HEADER );

        final ServiceStateType serviceStateType = BaseWalletService.getServiceState();
        if ( serviceStateType != null ) {
            if (serviceStateType.getWalletToken() != null) {
                result.add(new Header( WALLET_TOKEN , serviceStateType.getWalletToken() ));
            } else {
                // An empty token still sends the header, and the authorizing connector treats an
                // empty value as a reason to log in.
                result.add(new Header( WALLET_TOKEN , "" ));
            }

            BaseWalletService service = BaseWalletService.getInstance();
            if ( AndroidUtil.isDebugVersion( service )) {
                result.add( DEBUG_VERSION_HEADER );
            }
        }

        return result;
    }

    public abstract Response execute( final Request request ) throws Exception;

    public abstract void release() throws IOException;
}
