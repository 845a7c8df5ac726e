/*
 * Checks a content query's authorization by taking the token and API key from its selection and
 * asking an AuthorizationAgent whether the token is valid. Column names parsed from the selection
 * are matched by position to selectionArgs. The static check uses only the agent passed to it,
 * never the instance field.
 */
package com.evritro.wallet.sdk.service.content.utils;

import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.authorization.AuthorizationAgent;
import com.evritro.wallet.sdk.service.content.QueryHelper;

import java.util.List;

public class AuthorizationValidator {

    private static final String CLASS_TAG = "AuthorizationUtils";

    /**
     * Placeholder agent that logs and refuses both token and action checks.
     */
    private AuthorizationAgent mAuthorizationAgent = new AuthorizationAgent() {
        @Override
        public boolean isTokenValid(String apiKey, String token) {
            Logger.d(CLASS_TAG, "isTokenValid: agent is NOT yet initialized");
            return false;
        }

        @Override
        public boolean isActionAllowed(String apiKey, String action) {
            Logger.d(CLASS_TAG, "isActionAllowed: agent is NOT yet initialized");
            return false;
        }
    };

    public static boolean isAuthorised(String selection, String[] selectionArgs, AuthorizationAgent agent) {
        if (!TextUtils.isEmpty(selection) && selectionArgs != null &&
                selectionArgs.length >= 2) {

            List<String> authColumns = QueryHelper.parseAuthColumns(selection);

            // Fewer than two parsed columns cannot hold both token and api_key, so the check fails
            // with an error log.
            if (authColumns.size() < 2) {
                Logger.e(CLASS_TAG, "isAuthorised: auth columns missing in selection statement");
            } else {
                // The position of a column in the parsed list is taken as the index of its
                // argument, so token=? AND api_key=? reads the token from index 0.
                String token = selectionArgs[authColumns.indexOf("token")];
                String apiKey = selectionArgs[authColumns.indexOf("api_key")];
                Logger.d(CLASS_TAG, "isAuthorised: apiKey=%s", apiKey);

                return agent.isTokenValid(apiKey, token);
            }
        }

        return false;
    }
}
