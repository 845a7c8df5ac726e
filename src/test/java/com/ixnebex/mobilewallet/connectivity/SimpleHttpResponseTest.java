/*
 * Checks how SimpleHttpResponse turns a JSON body into a ServerResponse, and how
 * ContentResponseCodeResolver maps a response type and code pair to an enum constant. Each test
 * builds a body, parses it with parse, then checks the fields, the resolved constant and isError.
 * The tests show that one numeric code resolves to different constants under different response
 * types, and that a code the resolver rejects still leaves isError false.
 */
package com.ixnebex.mobilewallet.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCodeResolver;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

public class SimpleHttpResponseTest {

    /**
     * Every test goes through this helper, so the status is always 200. The body is turned into
     * bytes with the platform default charset.
     */
    private static ServerResponse parse(String body) {
        return new SimpleHttpResponse(200, body.getBytes()).getServerResponse();
    }

    @Test
    public void pushedEventResolvesToItsFamilyCode() {
        ServerResponse resp = parse("{\"sessionId\":\"s1\",\"responseType\":" + TSMContentResponseType.COMMON.getCode()
                + ",\"responseCode\":2002,\"params\":{\"clientMessage\":\"busy\"},"
                + "\"verificationUid\":\"v1\",\"walletUid\":\"w1\"}");

        assertEquals("s1", resp.getSessionId());
        assertEquals("v1", resp.getVerificationUid());
        assertEquals("w1", resp.getWalletUid());
        assertEquals("busy", resp.getParams().get("clientMessage"));
        // assertSame holds because the resolver hands back the enum constant itself. Under the
        // COMMON type, code 2002 gives PROCESS_ALREADY_STARTED, and this response counts as an
        // error.
        assertSame(CommonContentResponseCode.PROCESS_ALREADY_STARTED,
                ContentResponseCodeResolver.findBy(resp.getResponseType(), resp.getResponseCode()));
        assertTrue(resp.isError());
    }

    @Test
    public void sameNumberInAnotherFamilyIsAnotherCode() {
        ServerResponse resp = parse("{\"sessionId\":\"s2\",\"responseType\":" + TSMContentResponseType.SERVICE.getCode()
                + ",\"responseCode\":2012,\"params\":{\"recoveryMenu\":\"[]\"}}");

        // Under the SERVICE type, code 2012 gives RECOVERY_MENU, and this response does not count
        // as an error.
        assertSame(ServiceResponseCode.RECOVERY_MENU,
                ContentResponseCodeResolver.findBy(resp.getResponseType(), resp.getResponseCode()));
        assertFalse(resp.isError());
    }

    @Test
    public void unknownCodeIsRejectedByResolverAndIsNoError() {
        ServerResponse resp = parse("{\"sessionId\":\"s3\",\"responseType\":" + TSMContentResponseType.COMMON.getCode()
                + ",\"responseCode\":4242}");

        // findBy throws IllegalArgumentException for code 4242 under COMMON. fail() is reached
        // only if findBy returns normally.
        try {
            ContentResponseCodeResolver.findBy(resp.getResponseType(), resp.getResponseCode());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(resp.isError());
    }
}
