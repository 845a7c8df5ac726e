/*
 * Defines the product table, where each row is tied to a client_entity row, with its content URI,
 * MIME types, column names and CREATE statement. Unlike the other fields here, CREATE_TABLE is
 * written public, though interface fields are public static final either way.
 */
package com.ixnebex.mobilewallet.content.columns.entity.product;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface ProductColumns {
	
	public String TABLE_NAME = "product";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String ID = BaseColumns._ID;
	public static final String ENTITY_ID = "entity_id";
	public static final String COMPLEX_ID = "complex_id";
	public static final String SLOT_ID = "slot_id";
	public static final String SERVICE_ID = "service_id";
	/**
	 * This column name is camelCase, unlike the rest. SQLite matches identifiers without regard to
	 * case, so serviceissuerequestid also reaches it.
	 */
	public static final String SERVICE_ISSUE_REQUEST_ID = "serviceIssueRequestId";
	public static final String SERVICE_REFERENCE = "service_reference";
	public static final String SERVICE_SPECIFIED_ID = "service_specified_id";
	public static final String META_INFO = "meta_info";
	/**
	 * Declared LONG, which SQLite gives NUMERIC affinity.
	 */
	public static final String EXPIRATION_DATE = "expiration_date";
	public static final String SELECTION_COUNT = "selection_count";
	public static final String STATE = "state";
	public static final String SHOW_TUTORIAL = "show_tutorial";
	public static final String LAST_STATE = "last_state";
	public static final String SHOW_P2P_TUTORIAL = "show_p2p_tutorial";
	public static final String TYPE = "type";
	
	
	
	
	/**
	 * entity_id is declared last and references client_entity(_id), so deleting that entity row
	 * deletes its products when foreign keys are enabled. The constants' order differs from the
	 * table's column order, which matters only for positional reads.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ SLOT_ID + " INTEGER,"
			+ SERVICE_ID + " INTEGER,"
			+ SERVICE_ISSUE_REQUEST_ID + " TEXT, "  
			+ SERVICE_REFERENCE + " TEXT, " 
			+ COMPLEX_ID + " TEXT, "			
			+ SERVICE_SPECIFIED_ID + " TEXT, " 
			+ META_INFO + " TEXT, " 
			+ EXPIRATION_DATE + " LONG,"
			+ SELECTION_COUNT + " INTEGER,"
			+ STATE + " INTEGER,"
			+ SHOW_TUTORIAL + " INTEGER,"
			+ LAST_STATE + " INTEGER,"
			+ SHOW_P2P_TUTORIAL + " INTEGER,"
			+ TYPE +  " INTEGER, " 
			+ ENTITY_ID + " INTEGER, " 
			+ "FOREIGN KEY("+ENTITY_ID+") REFERENCES client_entity(_id) ON DELETE CASCADE" +
	");";

}
