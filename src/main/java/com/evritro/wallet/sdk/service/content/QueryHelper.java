package com.evritro.wallet.sdk.service.content;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryHelper {

  public final static String AND = " AND ";

  public final static String COMMA = ",";

  public final static String EQUALS_WITH_ARGUMENT_PLACEHOLER = " = ?";

  /**
   * Counts the two auth placeholders, token and api_key.
   */
  public final static int AUTH_COLLUMNS_COUNT = 2;

  /**
   * Captures the column before each "= ?" term, with optional spaces. For example, "token = ? AND
   * api_key=?" gives [token, api_key]; terms with literal values are skipped.
   */
  private final static String SELECTION_COLLUMN_NAMES_REGEXP = "([\\w_]+)[\\s]*=[\\s]*\\?";

  /***
   * get standard selection string with authorization parameters
   * @return selection string format "collumn1 = ?, collumn2 = ?, ..."
   */
  public static StringBuilder getSelectionWithAuthColumns() {
    // Produces "token = ?,api_key = ?", so arguments must be supplied as token first, then
    // api_key.
    StringBuilder stringBuilder = new StringBuilder();

    stringBuilder.append(BaseContract.TOKEN);
    stringBuilder.append(EQUALS_WITH_ARGUMENT_PLACEHOLER);
    stringBuilder.append(COMMA);
    stringBuilder.append(BaseContract.API_KEY);
    stringBuilder.append(EQUALS_WITH_ARGUMENT_PLACEHOLER);

    return stringBuilder;
  }

  /***
   * get auth collumn names from selection args
   * @return list of collumnNames
   */
  public static List<String> parseAuthColumns(String selection) {
    // Returns every column paired with "?" in selection order, not only the auth ones. The
    // selection must be non-null, and an empty one gives an empty list.
    Pattern pattern = Pattern.compile(SELECTION_COLLUMN_NAMES_REGEXP); // TODO compilation may be moved to static code
    Matcher matcher = pattern.matcher(selection);

    ArrayList<String> result = new ArrayList<String>();
    while (matcher.find()) {
      String column  = matcher.group(1);
      result.add(column);
    }

    return result;
  }

  /***
   * build selection string joining "column = ?" conditions with AND
   * @param columns column names
   * @return selection string
   */
  public static StringBuilder buildSelection(String ... columns) {

    // For ("a","b") this gives "a = ? AND b = ?". Every term gets a trailing " AND ", and the last
    // one is cut below.
    StringBuilder stringBuilder = new StringBuilder();
    for (String collumnName : columns) {
      stringBuilder.append(collumnName);
      stringBuilder.append(EQUALS_WITH_ARGUMENT_PLACEHOLER);
      stringBuilder.append(QueryHelper.AND);
    }

    // The guard stops an empty call from cutting five characters that were never appended; no
    // columns gives "".
    if (columns.length > 0) {
      stringBuilder =
          stringBuilder.replace(
              stringBuilder.length() - QueryHelper.AND.length(), stringBuilder.length(),
              "");
    }

    return stringBuilder;
  }
}
