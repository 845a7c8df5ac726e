/*
 * Turns a server debug request into an event that runs or reports a diagnostic action. The params
 * map's dumpType chooses the action. "client" and "log" return their own events; every other type
 * yields a text result from DumpUtils, which createEvent wraps. That wrapper is a local-file event
 * in dump-test mode, a verified dump event when mVerified is set, and a plain DumpRequestEvent
 * otherwise. "list" runs several sub-dumps and joins their texts into one result. The JSON-string
 * overload parses additionalData into that params map first and sets the operation id.
 */
package com.ixnebex.mobilewallet.service.events;

import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;

public class DumpEventGenerator {

    /**
     * Read once from MWConfig when the class is initialised, so it stays fixed for as long as the
     * class stays loaded.
     */
    public static final boolean DUMP_TEST;

    static {
        DUMP_TEST = MWConfig.getInstance().isDumpTestModeOn();
    }

    /**
     * String constants so they can serve as switch case labels; each must equal the dumpType text
     * the server sends.
     */
    private interface DumpTypes {
        String SELECT = "select";
        String DELETE = "delete";
        String UPDATE = "update";
        String UPDATE_META = "updateMeta";
        String SELECT_CBP = "selectCbp";
        String DELETE_CBP = "deleteCbp";
        String SE_INFO = "seInfo";
        String APDUS = "apdus";
        String VALIDATOR = "validator";
        String DEVICE = "device";
        String INFO = "info";
        String LOG = "log";
        String CLIENT = "client";
        String LIST = "list";
    }

    /**
     * Keys looked up in the request's params map; only the ones an action needs are read.
     */
    private static final String DUMP_TYPE = "dumpType";
    private static final String TABLE_WHERE = "tableWhere";
    private static final String TABLE_META = "tableMeta";
    private static final String CERT = "cert";
    private static final String TABLE_NAME = "tableName";
    private static final String RELOAD_CACHE = "reloadCache";
    private static final String APDUS_LIST = "apdusList";
    private static final String DATA = "data";
    private static final String ACTION_NAME = "actionName";
    private static final String LIST_VALUES = "listValues";

    /**
     * Chooses DumpVerifiedRequestEvent over DumpRequestEvent in createEvent, and is passed on to
     * SendLogsEvent.
     */
    private boolean mVerified;

    public DumpEventGenerator(boolean verified) {
        this.mVerified = verified;
    }

    /**
     * Parses additionalData as a flat JSON object of strings, e.g. {"dumpType":"seInfo"}. It wraps
     * that map in a DEBUG_REQUEST VerifiableClientResponse carrying the wallet alias and the task,
     * then dispatches as if the server had sent it.
     */
    public Event createDumpRequestEvent(String task, String additionalData,
                                        int operationId, DumpUtils dumpUtils) {
        final Map<String, String> dumpMap = GsonInstance.getGson().fromJson(
                additionalData, new TypeToken<HashMap<String, String>>() {
                }.getType());

        final ServerResponse resp = new ServerResponse(
                new VerifiableClientResponse(WalletService.getServiceState()
                        .getWalletsAlias(), task, task,
                        SystemResponseCode.DEBUG_REQUEST, dumpMap));

        final Event ev = createDumpRequestEvent(resp, dumpUtils);
        // The result can be null (a client dump in test mode), so the operation id is set only on
        // a real event.
        if (ev != null) {
            ev.setOperationId(operationId);
        }
        return ev;
    }

    public Event createDumpRequestEvent(ServerResponse response,
                                        DumpUtils dumpUtils) {
        final Map<String, String> params = response.getParams();
        String dumpType = params.get(DUMP_TYPE);

        // A missing or empty dumpType still answers with an empty plain DumpRequestEvent, whatever
        // DUMP_TEST or mVerified hold.
        if (TextUtils.isEmpty(dumpType)) {
            return new DumpRequestEvent("", "",
                    response.getVerificationUid(), response.getSessionId());
        }

        String result;
        switch (dumpType) {
            // Client and log requests return their events directly and skip createEvent.
            case DumpTypes.CLIENT:
                return createClientDumpEvent(params, response, dumpUtils);
            case DumpTypes.LOG:
                return createSendLogEvent(params, response, dumpUtils);
            case DumpTypes.LIST:
                result = createListResult(params, dumpUtils);
                break;
            default:
                result = getDumpValue(dumpType, params, dumpUtils);
        }

        return createEvent(response, result);
    }

    /**
     * listValues holds a JSON array of objects, each with its own dumpType and parameters.
     * Example: [{"dumpType":"seInfo"},{"dumpType":"x"}] gives "list:\nresult[0]=seInfo:\n<SE
     * info>\nresult[1]=x:\nunknownDumpType: x\n". Nested list, client or log entries become
     * unknown types, because getDumpValue has no cases for them.
     */
    private String createListResult(Map<String, String> params,
                                    DumpUtils dumpUtils) {
        final String listValues = params.get(LIST_VALUES);
        final ArrayList<HashMap<String, String>> dumpList = (ArrayList<HashMap<String, String>>) GsonInstance
                .getGson().fromJson(listValues,
                        new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());

        final StringBuilder builder = new StringBuilder();
        builder.append("list:\n");

        for (int i = 0; i < dumpList.size(); i++) {
            final HashMap<String, String> dumpMap = dumpList.get(i);
            String dumpType = dumpMap.get(DUMP_TYPE);
            builder.append("result[" + i + "]=");
            builder.append(dumpType);
            builder.append(":\n");
            builder.append(getDumpValue(dumpType, dumpMap, dumpUtils));
            builder.append("\n");
        }

        return builder.toString();
    }

    private String getDumpValue(String dumpType, Map<String, String> params,
                                DumpUtils dumpUtils) {
        // Switching on a null String throws NullPointerException, so a list entry must name its
        // dumpType; top-level requests were already filtered by isEmpty.
        switch (dumpType) {
            case DumpTypes.SELECT:
                return createSelectResult(params, dumpUtils);
            case DumpTypes.DELETE:
                return createDeleteResult(params, dumpUtils);
            case DumpTypes.SELECT_CBP:
                return createSelectCbpResult(params, dumpUtils);
            case DumpTypes.UPDATE:
                return createUpdateResult(params, dumpUtils);
            case DumpTypes.UPDATE_META:
                return createUpdateMetaResult(params, dumpUtils);
            case DumpTypes.DELETE_CBP:
                return createDeleteCbpResult(params, dumpUtils);
            case DumpTypes.SE_INFO:
                return createSeInfoResult(params, dumpUtils);
            case DumpTypes.APDUS:
                return createApdusResult(params, dumpUtils);
            case DumpTypes.VALIDATOR:
                return createValidatorResult(params, dumpUtils);
            case DumpTypes.INFO:
                return createInfoResult(params, dumpUtils);
            case DumpTypes.DEVICE:
                return createDeviceResult(params, dumpUtils);
            default:
                // Unknown types produce text rather than an exception, so the server still
                // receives a reply naming the type.
                return "unknownDumpType: " + dumpType;
        }
    }


    private String createValidatorResult(Map<String, String> params, DumpUtils dumpUtils) {
        return dumpUtils.getValidatorResult();
    }

    private String createDeviceResult(Map<String, String> params, DumpUtils dumpUtils) {
        return "deviceInfo: " + dumpUtils.getDeviceInfo();
    }

    /**
     * The log upload takes the optional cert param and the verified flag; no text result is built.
     */
    private Event createSendLogEvent(Map<String, String> params,
                                     ServerResponse response, DumpUtils dumpUtils) {
        final String cert = params.get(CERT);
        return new SendLogsEvent(response.getVerificationUid(),
                response.getSessionId(), cert, mVerified);
    }

    /**
     * tableMeta is a JSON object of column to value. reloadCache is true only for the text "true"
     * in any case; a missing value counts as false.
     */
    private String createUpdateResult(Map<String, String> params,
                                      DumpUtils dumpUtils) {
        final String tableName = params.get(TABLE_NAME);
        final String where = params.get(TABLE_WHERE);
        final String jsonMeta = params.get(TABLE_META);
        final Map<String, String> metaMap = GsonInstance.getGson().fromJson(
                jsonMeta, new TypeToken<HashMap<String, String>>() {
                }.getType());
        final boolean reloadCache = Boolean.parseBoolean(params
                .get(RELOAD_CACHE));
        return dumpUtils.update(tableName, where, metaMap, reloadCache);
    }

    private String createDeleteCbpResult(Map<String, String> params,
                                         DumpUtils dumpUtils) {
        final String tableName = params.get(TABLE_NAME);
        final String where = params.get(TABLE_WHERE);
        final boolean reloadCache = Boolean.parseBoolean(params
                .get(RELOAD_CACHE));
        return dumpUtils.deleteCbp(tableName, where, reloadCache);
    }

    private String createSelectCbpResult(Map<String, String> params,
                                         DumpUtils dumpUtils) {
        final String tableName = params.get(TABLE_NAME);
        final String where = params.get(TABLE_WHERE);
        return dumpUtils.selectCbp(tableName, where);
    }

    /**
     * Broadcasts data under the given action name together with the session id. In test mode no
     * reply event is made; otherwise a verification event with a dummy code answers the server.
     */
    private Event createClientDumpEvent(Map<String, String> params,
                                        ServerResponse response, DumpUtils dumpUtils) {
        final String data = params.get(DATA);
        final String actionName = params.get(ACTION_NAME);
        final String sessionId = response.getSessionId();
        dumpUtils.sendBroadcast(data, actionName, sessionId);

        return DUMP_TEST ? null : new VerificationEvent(ClientStatusCode.DUMMY_RESPONSE_CODE, response.getVerificationUid(), response.getSessionId());
    }

    private String createInfoResult(Map<String, String> params,
                                    DumpUtils dumpUtils) {
        // Joins agent info and clients info into one two-line text.
        final String sgInfo = dumpUtils.getAgentInfo();
        final String clientsInfo = dumpUtils.getClientsInfo();
        return "agentInfo: " + sgInfo + "\nclientsInfo: " + clientsInfo;
    }

    /**
     * Same as an update but without a table name; the where clause and meta map alone select what
     * changes.
     */
    private String createUpdateMetaResult(Map<String, String> params,
                                          DumpUtils dumpUtils) {
        final String where = params.get(TABLE_WHERE);
        final String jsonMeta = params.get(TABLE_META);
        final Map<String, String> metaMap = GsonInstance.getGson().fromJson(
                jsonMeta, new TypeToken<HashMap<String, String>>() {
                }.getType());
        final boolean reloadCache = Boolean.parseBoolean(params
                .get(RELOAD_CACHE));
        return dumpUtils.updateMeta(where, metaMap, reloadCache);
    }

    /**
     * Precedence is DUMP_TEST first, then mVerified, then the plain event.
     */
    private Event createEvent(ServerResponse response, String result) {
        return DUMP_TEST ? new DumpTestEvent(result,
                response.getVerificationUid(), response.getSessionId())
                : mVerified ? new DumpVerifiedRequestEvent(result,
                response.getSessionId(), response.getSessionId())
                : new DumpRequestEvent(result, response.getSessionId(),
                response.getVerificationUid(), response.getSessionId());
    }

    /**
     * Parameters as for delete-cbp; reloadCache follows the same parseBoolean rule.
     */
    private String createDeleteResult(Map<String, String> params,
                                      DumpUtils dumpUtils) {
        final String tableName = params.get(TABLE_NAME);
        final String where = params.get(TABLE_WHERE);
        final boolean reloadCache = Boolean.parseBoolean(params
                .get(RELOAD_CACHE));
        return dumpUtils.delete(tableName, where, reloadCache);
    }

    private String createSeInfoResult(Map<String, String> params,
                                      DumpUtils dumpUtils) {
        return dumpUtils.getSeInfo();
    }

    /**
     * apdusList is a JSON array of strings, e.g. ["00A40400"], handed to DumpUtils as a String[].
     */
    private String createApdusResult(Map<String, String> params,
                                     DumpUtils dumpUtils) {
        final String apdusArray = params.get(APDUS_LIST);
        final String[] apdus = GsonInstance.getGson().fromJson(apdusArray,
                String[].class);
        return dumpUtils.executeApdus(apdus);
    }

    /**
     * Passes the table name and where clause through unchanged; DumpUtils produces the text.
     */
    private String createSelectResult(Map<String, String> params,
                                      DumpUtils dumpUtils) {
        final String tableName = params.get(TABLE_NAME);
        final String where = params.get(TABLE_WHERE);
        return dumpUtils.select(tableName, where);
    }

}
