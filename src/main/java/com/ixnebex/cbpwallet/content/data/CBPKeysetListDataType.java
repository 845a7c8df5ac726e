/*
 * Keeps an in-memory list of keyset rows, either all of them or only those for one service
 * reference, requested in ascending _id order. getOldest removes the head of the list and records
 * its id in a used list. update reloads the list through the base class and then empties the used
 * list, so the used ids cover only the items taken since the last reload. getSelectionString turns
 * a list of ids into a where clause. getClearFilter returns either no filter or one on _id=-1,
 * depending on a flag, and the list also carries a secure session object for callers.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPKeysetsColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

import java.util.ArrayList;
import java.util.List;

public class CBPKeysetListDataType extends ListDataType<CBPKeysetData> {

    private CBPSecureSessionDataType mSecureSession;
    /**
     * Ids handed out by getOldest since the last update, in the order they were taken.
     */
    private List<Integer> mUsed = new ArrayList<>();
    private boolean mIsClearAllFilter;

    public CBPKeysetListDataType() {
    }

    public CBPKeysetListDataType(Context ctx) {
        super(ctx, null, new StringBuilder().append("_id").append(" ASC").toString());
    }

    public CBPKeysetListDataType(Context ctx, String serviceReference) {
        // sqlEscapeString quotes and escapes the reference. A null reference becomes the text null
        // through String.valueOf, so it matches rows holding that string, not rows where the
        // column is SQL NULL.
        super(ctx, new StringBuilder()
                        .append("service_reference=").append(DatabaseUtils.sqlEscapeString(String.valueOf(serviceReference))).toString(),
                new StringBuilder().append("_id").append(" ASC").toString()

        );
    }

    @Override
    public Uri getContentUri() {
        return CBPKeysetsColumns.CONTENT_URI;
    }

    @Override
    public void update(Context ctx) {
        super.update(ctx);
        mUsed.clear();
    }

    @Override
    public String getClearFilter() {
        // With the flag false the filter is _id=-1, which only matches a row stored with that id.
        // With the flag true the method returns null.
        return mIsClearAllFilter ? null : new StringBuilder().
                append("_id").append("=-1").toString();
    }

    public CBPKeysetData getOldest() {
        // An empty list returns null instead of letting remove(0) throw.
        if (mValues.isEmpty()) {
            return null;
        }

        // Removing shifts the remaining items forward, so repeated calls walk the list from the
        // front. A taken item is not handed out again until update reloads the list.
        CBPKeysetData result = mValues.remove(0);

        mUsed.add(result.getId());

        return result;
    }

    public int getCount() {
        return mValues.size();
    }

    public void setClearAllFilter(boolean isClearAllFilter) {
        mIsClearAllFilter = isClearAllFilter;
    }

    @Override
    protected CBPKeysetData createValueByCursor(Cursor c) {
        return new CBPKeysetData(c);
    }

    @Override
    protected CBPKeysetData updateValue(CBPKeysetData oldValue, CBPKeysetData newValue) {
        return newValue;
    }

    @Override
    protected boolean compare(CBPKeysetData leftValue, CBPKeysetData rightValue) {
        // This always returns false, so no two keysets are ever reported as the same item by this
        // method.
        return false;
    }

    public void setSecureSession(CBPSecureSessionDataType secureSession) {
        mSecureSession = secureSession;
    }

    public CBPSecureSessionDataType getSecureSession() {
        return mSecureSession;
    }

    /**
     * This changes the caller's list: it removes the last element and builds "col IN (a,b,...)"
     * from what remains. For example, ids [3,7,9] leave the list as [3,7] and the result is "_id
     * IN (3,7)". An empty list, or a one-element list that becomes empty after the removal, gives
     * col=-1.
     */
    public static String getSelectionString(String columnName, List<Integer> values) {
        String selection;

        if (values.isEmpty()) {
            selection = new StringBuilder().append(columnName)
                    .append("=-1")
                    .toString();
        } else {
            // the last id is dropped from the list and left out of the selection
            values.remove(values.size() - 1);
            if (values.isEmpty()) {
                selection = new StringBuilder().append(columnName)
                        .append("=-1")
                        .toString();
            } else {
                StringBuilder sb = new StringBuilder()
                        .append(columnName)
                        .append(" IN (");

                // The list is non-empty here, so the loop runs at least once. A comma goes after
                // every element except the last, which gets the closing parenthesis.
                for (int i = 0; i < values.size(); i++) {
                    sb.append(values.get(i));
                    if (i == values.size() - 1) {
                        sb.append(")");
                    } else {
                        sb.append(',');
                    }
                }
                selection = sb.toString();
            }
        }
        return selection;
    }

    public List<Integer> getUsed() {
        return mUsed;
    }
}
