/*
 * Loads provider rows into a typed in-memory list. The constructor and update run the same query
 * with the stored filter and order, and turn each row into an item through createValueByCursor.
 * update clears the list first, so it is rebuilt rather than appended to. Subclasses define item
 * identity with compare and merging with updateValue.
 */
package com.ixnebex.mobilewallet.types;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataType<T extends DataType> implements DataType {
	protected List<T> mValues = new ArrayList<T>();

	private String mFilter;
	private String mOrder;

	public ListDataType(Context ctx, String filter, String order) {
		mFilter = filter;
		mOrder = order;
		Cursor c = ctx.getContentResolver()
				.query(getContentUri(), null, filter, null, order);
		// The cursor starts before the first row, so init needs this move to read a valid
		// position; on an empty result isAfterLast is already true and the list stays empty.
		c.moveToFirst();
		init(c);
		c.close();
	}

	private void init(Cursor c) {
		while (!c.isAfterLast()) {
			T value = createValueByCursor(c);
			mValues.add(value);
			c.moveToNext();
		}
	}

	public ListDataType() {
		// default constructor
	}

	/**
	 * At most one match is replaced, and the merged item goes to the end of the list, so list
	 * order is not kept.
	 */
	public void add(T value) {
		for (T c : mValues) {
			if (compare(c, value)) {
				value = updateValue(value, c);
				mValues.remove(c);
				break;
			}
		}
		mValues.add(value);
	}

	public List<T> getValues() {
		return mValues;
	}

	public List<T> getFilteredValues() {
		List<T> values = new ArrayList<T>();
		for (T value : mValues) {
			if (valid(value)) {
				values.add(value);
			}
		}
		return values;
	}

	protected boolean valid(T value) {
		return true;
	}

	@Override
	public void update(Context ctx) {
		mValues.clear();
		Cursor c = ctx.getContentResolver().query(getContentUri(), null,
				mFilter, null, mOrder);
		c.moveToFirst();
		init(c);
		c.close();
	}

	public ContentValues[] getAllContentValues() {
		ContentValues[] valuesList = new ContentValues[mValues.size()];
		for (int i = 0; i < mValues.size(); i++) {
			valuesList[i] = mValues.get(i).getContentValues();
		}
		return valuesList;
	}

	public ContentValues getContentValues() {
		return null;
	}

	protected abstract boolean compare(T v1, T v2);

	protected abstract T createValueByCursor(Cursor c);

	protected abstract T updateValue(T oldValue, T newValue);

	public String getClearFilter() {
		return mFilter;
	}

	public ArrayList<ContentProviderOperation> getRemoveOperations() {
		return new ArrayList<ContentProviderOperation>();
	}
}
