/*
 * Turns a numeric response type plus event code into a ContentResponseCode, or lists every known
 * code. findBy first maps the type number to a TSMContentResponseType constant. It then hands the
 * event code to the find method of that category's code class, so the number is only meaningful
 * inside its category. The ClientResponse overload feeds the same lookup from a response object.
 * The class holds no state, so all of its methods are static.
 */
package ru.telvilor.innovation.tsm.backend.api.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationIssueContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationStateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.BillingResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.GiftMoneyResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.HCEWalletResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SecureElementContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceTerminateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SimMigrationContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemPingPesponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.PlasticUpdateResponseCode;

public class ContentResponseCodeResolver {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private ContentResponseCodeResolver() {}

    /**
     * The lookup takes two steps. For example, a responseType that TSMContentResponseType.find
     * maps to SMS sends eventCode to SmsContentResponseCode.find, so equal event codes under
     * different types resolve to different constants. What comes back for an unknown eventCode
     * depends on each category's own find.
     */
    public static ContentResponseCode findBy(int responseType, int eventCode) {
        // The switch covers eighteen categories. Adding a TSMContentResponseType constant needs a
        // case here, or lookups for it fall through to the exception.
        switch (TSMContentResponseType.find(responseType)) {
            case REGISTRATION: {
                return WalletRegistrationContentResponseCode.find(eventCode);
            }
            case APPLICATION_ISSUE:{
                return ApplicationIssueContentResponseCode.find(eventCode);
            }
            case COMMON:{
                return CommonContentResponseCode.find(eventCode);
            }
            case PERSONAL_DATA:{
                return PersonalDataContentResponseCode.find(eventCode);
            }
            case SIM_MIGRATION:{
                return SimMigrationContentResponseCode.find(eventCode);
            }
            case SMS:{
                return SmsContentResponseCode.find(eventCode);
            }
            case APPLICATION_STATUS:{
                return ApplicationStateContentResponseCode.find(eventCode);
            }
            case APPLICATION_INFO:{
                return ApplicationInfoContentResponseCode.find(eventCode);
            }
            case SECURE_ELEMENT: {
                return SecureElementContentResponseCode.find(eventCode);
            }
            case SYSTEM_PING : {
                return SystemPingPesponseCode.find(eventCode);
            }
            case BILLING: {
                return BillingResponseCode.find(eventCode);
            }
            case GIFT_MONEY:{
                return GiftMoneyResponseCode.find(eventCode);
            }
            case SERVICE_TERMINATION:{
                return ServiceTerminateContentResponseCode.find(eventCode);
            }
            case SERVICE:{
                return ServiceResponseCode.find(eventCode);
            }
            case SYSTEM:{
                return SystemResponseCode.find(eventCode);
            }
            case HCE_WALLET:{
                return HCEWalletResponseCode.find(eventCode);
            }
            case WALLET:{
                return WalletContentResponseCode.find(eventCode);
            }
            case PLASTIC_UPDATE: {
                return PlasticUpdateResponseCode.find(eventCode);
            }
            // This branch is reached only by constants that have no case above. The message
            // reports the raw number the caller passed.
            default:
                throw new IllegalArgumentException("Invalid responseType: " + responseType);
        }
    }

    /**
     * The lookup reads the type and code from the response, so clientResponse must not be null.
     * Calling its getters on null throws a NullPointerException before any lookup happens.
     */
    public static ContentResponseCode findBy(ClientResponse clientResponse) {
        return findBy(clientResponse.getResponseType(), clientResponse.getResponseCode());
    }

    /**
     * Builds a new list on every call, so callers may modify it without affecting later calls.
     * Entries are grouped by category in the order the classes are added below.
     */
    public static List<ContentResponseCode> values() {
        // Codes from different categories can share a numeric code, and the list keeps all of
        // them. A consumer indexing by getCode() alone would therefore collide; keying by
        // getType() together with getCode() keeps them apart.
        List<ContentResponseCode> values = new ArrayList<>();

        // Each addAll appends the full constant set of one category, as returned by its values().
        values.addAll(Arrays.asList(WalletRegistrationContentResponseCode.values()));
        values.addAll(Arrays.asList(ApplicationIssueContentResponseCode.values()));
        values.addAll(Arrays.asList(CommonContentResponseCode.values()));
        values.addAll(Arrays.asList(PersonalDataContentResponseCode.values()));
        values.addAll(Arrays.asList(SimMigrationContentResponseCode.values()));
        values.addAll(Arrays.asList(SmsContentResponseCode.values()));
        values.addAll(Arrays.asList(ApplicationStateContentResponseCode.values()));
        values.addAll(Arrays.asList(ApplicationInfoContentResponseCode.values()));
        values.addAll(Arrays.asList(SecureElementContentResponseCode.values()));
        values.addAll(Arrays.asList(SystemPingPesponseCode.values()));
        values.addAll(Arrays.asList(BillingResponseCode.values()));
        values.addAll(Arrays.asList(GiftMoneyResponseCode.values()));
        values.addAll(Arrays.asList(ServiceTerminateContentResponseCode.values()));
        values.addAll(Arrays.asList(ServiceResponseCode.values()));
        // The list stops at fifteen categories. The HCEWalletResponseCode,
        // WalletContentResponseCode and PlasticUpdateResponseCode constants, which findBy can
        // return, are not added.
        values.addAll(Arrays.asList(SystemResponseCode.values()));

        return values;
    }
}
