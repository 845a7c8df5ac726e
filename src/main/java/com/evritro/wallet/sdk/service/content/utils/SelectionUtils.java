/*
 * Reads named arguments out of a SQL selection and its selectionArgs, and builds IN clauses. The
 * position of a column in the list QueryHelper.parseAuthColumns returns is taken as the index of
 * its argument.
 */
package com.evritro.wallet.sdk.service.content.utils;

import com.evritro.wallet.sdk.service.content.QueryHelper;

import java.util.List;

public class SelectionUtils {

    public static String readValueFromSelection(
            String selection, String[] selectionArgs, String argName, String defaultValue) {
        int argNum = getArgumentIndex(selection, argName);
        // A column absent from the selection yields defaultValue, and selectionArgs is not read.
        return argNum != -1 ? selectionArgs[argNum] : defaultValue;
    }

    public static int readValueFromSelection(
            String selection, String[] selectionArgs, String argName, int defaultValue) {
        int value = defaultValue;

        int argNum = getArgumentIndex(selection, argName);
        if (argNum != -1) {
            String stringValue = selectionArgs[argNum];
            // Values that fail to parse, are zero or negative, or equal defaultValue leave the
            // result at defaultValue; for example "7" with default -1 gives 7, while "0" gives -1.
            if (isIntValid(stringValue, defaultValue)) {
                value = Integer.valueOf(stringValue);
            }
        }

        return value;
    }

    public static int getArgumentIndex(String selection, String argName) {
        List<String> columns = QueryHelper.parseAuthColumns(selection);

        for (int i = 0; i < columns.size(); i++) {
            if (argName.equals(columns.get(i))) {
                return i;
            }
        }

        return -1;
    }

    public static boolean isIntValid(String stringValue, int defaultValue) {
        boolean valid = false;
        try {
            int intValue = Integer.parseInt(stringValue);
            if (intValue > 0 && intValue != defaultValue) {
                valid = true;
            }
        } catch (NumberFormatException nfe) {
        }

        return valid;
    }

    /**
     * Builds, for example, "id IN (3,5,9)" from column id and {3,5,9}; an empty array returns null
     * rather than an empty IN list.
     */
    public static String getSelectionString(String columnName, int[] instanceIds) {
        if (instanceIds.length == 0) {
            return null;
        }

        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(columnName).append(" IN (");

        for (int i = 0; i < instanceIds.length; i++) {
            selectionBuilder.append(instanceIds[i]);

            if (i == instanceIds.length - 1) {
                selectionBuilder.append(")");
            } else {
                selectionBuilder.append(',');
            }
        }

        return selectionBuilder.toString();
    }
}
