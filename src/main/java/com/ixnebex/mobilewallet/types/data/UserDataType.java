/*
 * Holds one user's profile row from the user-data content provider. The plain columns (names,
 * email, phone, birthday, sim id, password, gender) map to fields. The passport and inn entries
 * live in a string map that is turned into JSON with Gson, encoded with the token from
 * ServiceStateType.getTempToken, and stored in the single meta_info column. Loading runs from a
 * constructor or update into init, which reads the cursor's current row and reverses that
 * pipeline. Saving runs saveToDb, which takes getContentValues, adds freshly encoded meta text and
 * inserts.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.UserDataColumns;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.mobilewallet.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UserDataType implements DataType {
    private static final Uri CONTENT_URI = UserDataColumns.CONTENT_URI;
	private static final String TAG = UserDataType.class.getSimpleName();
	// Keys of the meta info map
	private static final String KEY_INN = "inn";
    /**
     * The key strings, not the constant names, are what end up in the stored JSON, so changing a
     * value makes entries saved earlier invisible to the matching getter.
     */
    private static final String KEY_PASSPORT_NUMBER = "passport_number";
    private static final String KEY_PASSPORT_ISSUE_DATE = "passport_issue_date";

    private static final String KEY_PASSPORT_ISSUER_NAME = "passport_issuer_name";
    private static final String KEY_PASSPORT_AUTHORITY_CODE = "passport_authority_code";
    private static final String KEY_PASSPORT_LOCATION_IDEX = "passport_location_index";
    private static final String KEY_PASSPORT_LOCATION_REGION = "passport_location_region";
    private static final String KEY_PASSPORT_LOCATION_CITY = "passport_location_city";
    private static final String KEY_PASSPORT_LOCATION_STREET = "passport_location_street";
    private static final String KEY_PASSPORT_LOCATION_HOUSE = "passport_location_housing";
    private static final String KEY_PASSPORT_LOCATION_BUILDING = "passport_location_building";
    private static final String KEY_PASSPORT_LOCATION_APARTMENT = "passport_location_apartment";
	
	
	// For update records of already created
	private int mId = -1;
	// User phone number (MSISDN)
	private String mMSISDN;
	
	// Enum field for user gender
    public enum Gender {
    	/**
    	 * getValue strings are what the gender column holds, and fromString maps them back.
    	 */
    	MALE("male"), UNKNOWN("unknown"), FEMALE("female");
 
    	private final String mValue;
    	
    	Gender(String value) {
    		this.mValue = value;
    	}
    	
    	public String getValue() {
    		return mValue;
    	}
    	
        /**
         * Matches case-insensitively, so "Female" gives FEMALE; null or any unmatched text such as
         * "f" falls through to UNKNOWN.
         */
        public static Gender fromString(String aStringValue) {
        	for (Gender val : Gender.values()) {
        		if (val.getValue().equalsIgnoreCase(aStringValue))
        			return val;
        	}
        	
        	return UNKNOWN;
        }
    }
    
    /**
     * Base fields
     */
	public static final String KEY_SECOND_NAME = "second_name";
	public static final String KEY_NAME = "name";
	public static final String KEY_MIDDLE_NAME = "middle_name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_SIM_ID = "sim_id";
	public static final String KEY_PASSWORD = "password";
 
	/**
	 * Encoded meta text as last read from or written to the row; getContentValues writes it only
	 * when it is non-empty, so an object built in memory carries no meta_info until saveToDb
	 * encodes the map.
	 */
	private String mEncryptedMetaInfo;
	/**
	 * Backs the passport and inn accessors; starts empty and is replaced as a whole when init
	 * decodes stored meta info.
	 */
	private HashMap<String, String> mMetaMap = new HashMap<String, String>();
	/**
	 * Owning entity of the row; the Context constructor selects by it and getContentValues always
	 * writes it.
	 */
	private int mEntityId;
	private Gender mGender = Gender.UNKNOWN;

    private String mName;
    private String mEmail;
    private String mPasswd;
	/**
	 * A Long so that null can mean no birthday; it is kept as decimal text in the birthday column.
	 */
	private Long mBirthDay;
    private String mSecondName;
    private String mMiddleName;
    private String mSimId;
	
	/**
	 * Builds an empty object without touching the database, so mId stays -1.
	 */
	public UserDataType(int entityId) {
        this.mEntityId = entityId;
    }

    /**
     * Loads the row whose entity_id matches; when none does, init skips everything and only
     * mEntityId is set.
     */
    public UserDataType(int entityId, Context context) {
    	this.mEntityId = entityId;
    	String selection = "entity_id=" + this.mEntityId;
    	Cursor cursor = context.getContentResolver().query(
    		UserDataColumns.CONTENT_URI, null, selection, null, null);

    	// On an empty result moveToFirst returns false and leaves the cursor after the last row,
    	// which is the case init checks before reading.
    	cursor.moveToFirst();
    	init(cursor, context);
    	
    	cursor.close();
    }

	/**
	 * Copies only the email, password and msisdn extras; absent keys give null, and every other
	 * field keeps its default, gender being UNKNOWN.
	 */
	public UserDataType(int entityId, Bundle extras) {
		this.mEntityId = entityId;
		
        mEmail = extras.getString("email");
        mPasswd = extras.getString("password");
        mMSISDN = extras.getString("msisdn");
	}

	/**
	 * Column names differ from field names in places (mName goes to first_name, mPasswd to
	 * passwd). Null string fields are put as null values, while a null birthday is left out; for
	 * example mBirthDay 1500 is written as "1500".
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
        values.put("first_name", this.mName);
        values.put("second_name", this.mSecondName);
        if(this.mBirthDay != null){
        	String bday = Long.toString(this.mBirthDay);
        	values.put("birthday", bday);
        }
        values.put("email", this.mEmail);
        values.put("middle_name", this.mMiddleName);
        values.put("msisdn", this.mMSISDN);
        values.put("sim_id", this.mSimId);
        values.put("passwd", this.mPasswd);
        values.put("entity_id", this.mEntityId);

        // A fresh object has no _id here, so an insert lets the provider assign one.
        if (this.mId != -1) {
        	values.put("_id", this.mId);
        }
        
        values.put("gender", this.mGender.getValue());
        
        // Nothing is derived from mMetaMap here; saveToDb encodes the map and overrides this value
        // itself.
        if (!TextUtils.isEmpty(mEncryptedMetaInfo)) {
        	values.put("meta_info", mEncryptedMetaInfo);
        }
        
		return values;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getSecondName() {
		return mSecondName;
	}

	public void setSecondName(String second_name) {
		this.mSecondName = second_name;
	}

	public String getMiddleName() {
		return mMiddleName;
	}

	public void setMiddleName(String middle_name) {
		this.mMiddleName = middle_name;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	/**
	 * The phone accessors read and write the MSISDN field that the msisdn column stores.
	 */
	public String getPhone() {
		return mMSISDN;
	}

	public void setPhone(String phone) {
		this.mMSISDN = phone;
	}

	public Long getBirthDay() {
		return mBirthDay;
	}

	public void setBirthDay(Long birthDay) {
		this.mBirthDay = birthDay;
	}

	public String getSimId() {
		return mSimId;
	}

	public void setSimId(String simId) {
		this.mSimId = simId;
	}

	public Uri getContentUri() {
		return CONTENT_URI;
	}

	public String getPasswd() {
		return mPasswd;
	}

	public void setPasswd(String passwd) {
		this.mPasswd = passwd;
	}

	public void setEntityId(int entityId) {
		mEntityId = entityId;
	}

	/**
	 * Builds a multi-line, tab-indented dump of the plain fields and the decoded meta map; gender,
	 * the ids and the encoded meta text are not included.
	 */
	@Override
	public String toString() {
		String sEmail, sMiddleName, sName, sPasswd, sPhone, sSecondName, sSimId, sBirthDay, sMetaInfo;

		sEmail = "getEmail(): " + getEmail();
		sMiddleName = "getMiddleName():" + getMiddleName();
		sName = "getName(): " +getName();
		sPasswd = "getPasswd(): " + getPasswd();
		sPhone = "getPhone(): " + getPhone();
		sSecondName = "getSecondName(): " + getSecondName();
		sSimId = "getSimId(): " + getSimId();
		sBirthDay = "getBirthDay(): " + getBirthDay();
		sMetaInfo = "metaInfo: " + mMetaMap;
		
		return "UserData: \n"
				+ "\t" + sEmail + "\n"
				+ "\t" + sMiddleName + "\n"
				+ "\t" + sName + "\n"
				+ "\t" + sPasswd + "\n"
				+ "\t" + sPhone + "\n"
				+ "\t" + sSecondName + "\n"
				+ "\t" + sSimId + "\n"
				+ "\t" + sBirthDay + "\n"
				+ "\t" + sMetaInfo;
	}

	/**
	 * Re-reads the row selected by mId; on an object never loaded the selection is _id=-1.
	 */
	public void update(Context context) {
    	String selection = "_id=" + this.mId;
    	Cursor cursor = context.getContentResolver().query(
    		UserDataColumns.CONTENT_URI, null, selection, null, null);

    	cursor.moveToFirst();
    	init(cursor, context);
    	
    	cursor.close();
	}

	/**
	 * Reads only the row the cursor is on and does nothing when it is after the last row.
	 */
	private void init(Cursor mCursor, Context context) {
        // Initialization and filling fields from DB //
        if (!mCursor.isAfterLast()) {
            this.mName = mCursor.getString(mCursor.getColumnIndex("first_name"));
            this.mSecondName = mCursor.getString(mCursor.getColumnIndex("second_name"));
            this.mMiddleName = mCursor.getString(mCursor.getColumnIndex("middle_name"));
            this.mEmail = mCursor.getString(mCursor.getColumnIndex("email"));
            this.mMSISDN = mCursor.getString(mCursor.getColumnIndex("msisdn"));
            String genderString = mCursor.getString(mCursor.getColumnIndex("gender"));
            // A null or empty column gives UNKNOWN directly; other text goes through fromString,
            // which also falls back to UNKNOWN.
            if (TextUtils.isEmpty(genderString)) {
            	this.mGender = Gender.UNKNOWN;
            } else {
            	this.mGender = Gender.fromString(genderString);
            }
            // Long.valueOf throws NumberFormatException out of init for non-numeric text; a null
            // column leaves the previous mBirthDay in place.
            String Bdate = mCursor.getString(mCursor.getColumnIndex("birthday"));
            if(Bdate != null) {
                this.mBirthDay= Long.valueOf(Bdate);
            }
            this.mSimId= mCursor.getString(mCursor.getColumnIndex("sim_id"));
            this.mPasswd= mCursor.getString(mCursor.getColumnIndex("passwd"));
            this.mEntityId= mCursor.getInt(mCursor.getColumnIndex("entity_id"));
            // Recording the row id here is what makes later getContentValues and update address
            // this same row.
            this.mId = mCursor.getInt(mCursor.getColumnIndex("_id"));
            
            // Supplies the token that must match the one saveToDb used to encode the meta text.
            ServiceStateType walletData = new ServiceStateType(context);
            this.mEncryptedMetaInfo = mCursor.getString(mCursor.getColumnIndex("meta_info"));
            // A null or empty meta_info leaves mMetaMap as it was, which is empty for a new
            // object.
            if (!TextUtils.isEmpty(mEncryptedMetaInfo)) {
            	String decodedStrMetaInfo = null;
            	try {
					decodedStrMetaInfo = StringUtils.decode(mEncryptedMetaInfo, walletData.getTempToken());
				} catch (Exception e) {
					Logger.d(TAG, "init: can't decrypt info " + e);
					// Ends init early, after every plain field is set; the map stays unchanged
					// while mEncryptedMetaInfo keeps the stored text, so getContentValues still
					// writes it back.
					return;
				}
            	if (null == decodedStrMetaInfo) {
            		Logger.d(TAG, "init: can't decrypt info");
            	} else {
            		try {
            			// Replaces the whole map; a parse failure is caught below and the previous
            			// map is kept.
            			mMetaMap = deSerialize(decodedStrMetaInfo);

                		Logger.d(TAG, "init: meta info decrypted");
            		} catch (Exception e) {
                		Logger.d(TAG, "init: can't deserialize meta info");
            		}
            	}
            }
        }
	}

	/**
	 * The anonymous TypeToken subclass carries the generic HashMap<String, String> type, which a
	 * class literal cannot, so Gson builds a string map; {"inn":"1"} becomes one entry.
	 */
	protected static HashMap<String, String> deSerialize(String jsonS) {
		Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();
        Gson gson = GsonInstance.getGson();
        return gson.fromJson(jsonS, mapType);
	}

	/**
	 * Inverse of deSerialize, using the same shared Gson instance so both directions apply the
	 * same configuration.
	 */
	protected static String serialize(HashMap<String, String> metaInfo) {
        Gson gson = GsonInstance.getGson();
        return gson.toJson(metaInfo);
	}

	/**
	 * Always inserts rather than updates, with _id present when the object was loaded. Success
	 * means the id parsed from the returned URI, cast to int, is above zero.
	 */
	public static boolean saveToDb(Context context, UserDataType ud) {
		ServiceStateType walletData = new ServiceStateType(context);
        ContentValues values = ud.getContentValues();
        
        // Insert meta-info in special "meta_info" field
        HashMap<String, String> metaInfo = ud.getMetaInfo();
        // An empty map skips encoding, so values keep whatever meta_info getContentValues took
        // from a previously loaded row.
        if (!metaInfo.isEmpty()) {
        	// Serialize
        	String decodedMetaInfo = UserDataType.serialize(ud.getMetaInfo());
        	// Encrypt serialized meta-info
        	String tempToken = walletData.getTempToken();
        	String encryptedMetaInfo = null;
        	
        	try {
        		encryptedMetaInfo = StringUtils.encode(decodedMetaInfo, tempToken);
        	} catch (Exception e) {
        		Logger.d(TAG, "saveToDb: failed to encrypt meta info " + e);
        	}
        	
        	if (null != encryptedMetaInfo) {
        		Logger.d(TAG, "saveToDb: meta info encrypted");
        		// Store encrypted meta into user data
        		ud.setEncryptedMetaInfo(encryptedMetaInfo);
        		values.put("meta_info", encryptedMetaInfo);
        	} else {
        		Logger.d(TAG, "saveToDb: failed to encrypt meta info");
        	}
        }
        
        int userId = (int) ContentUris.parseId(context.getContentResolver().insert(ud.getContentUri(), values));

        return (userId > 0);
	}

	private void setEncryptedMetaInfo(String encodedMetaInfo) {
		this.mEncryptedMetaInfo = encodedMetaInfo;
	}

	/**
	 * Returns the live map rather than a copy, so a caller's edits flow straight into what
	 * saveToDb encodes.
	 */
	public HashMap<String, String> getMetaInfo() {
		return mMetaMap;
	}

	/**
	 * Gives 0 when the key is absent; a stored "1500" parses to 1500, while a null or non-numeric
	 * stored value makes Long.valueOf throw NumberFormatException.
	 */
	public long getPassportIssueDate() {
		long timestamp = 0L;

		if (mMetaMap.containsKey(KEY_PASSPORT_ISSUE_DATE))
			timestamp = Long.valueOf(mMetaMap.get(KEY_PASSPORT_ISSUE_DATE));
		
		return timestamp;
	}

	public void setPassportIssueDate(long passportIssueDate) {
		// Stored as decimal text, so 1500 becomes "1500" and reads back through
		// getPassportIssueDate.
		mMetaMap.put(KEY_PASSPORT_ISSUE_DATE, Long.toString(passportIssueDate));
	}

	public String getPassportNumber() {
		return mMetaMap.get(KEY_PASSPORT_NUMBER);
	}

	/**
	 * Putting null keeps the key present with a null value rather than removing it; the same holds
	 * for every map setter below.
	 */
	public void setPassportNumber(String passportNumber) {
		this.mMetaMap.put(KEY_PASSPORT_NUMBER, passportNumber);
	}

	public String getInn() {
		return mMetaMap.get(KEY_INN);
	}

	public void setInn(String mInn) {
		this.mMetaMap.put(KEY_INN, mInn);
	}

	public String getPassportIssuerName() {
		return mMetaMap.get(KEY_PASSPORT_ISSUER_NAME);
	}

	public void setPassportIssuerName(String passportIssuerName) {
		this.mMetaMap.put(KEY_PASSPORT_ISSUER_NAME, passportIssuerName);
	}

	public String getPassportAuthorityCode() {
		return mMetaMap.get(KEY_PASSPORT_AUTHORITY_CODE);
	}

	public void setPassportAuthorityCode(String authorityCode) {
		this.mMetaMap.put(KEY_PASSPORT_AUTHORITY_CODE, authorityCode);
	}

	public String getPassportLocationIndex() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_IDEX);
	}

	public void setPassportLocationIndex(String locationIndex) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_IDEX, locationIndex);
	}

	public String getPassportLocationRegion() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_REGION);
	}

	public void setPassportLocationRegion(String locationRegion) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_REGION, locationRegion);
	}

	public String getPassportLocationCity() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_CITY);
	}

	public void setPassportLocationCity(String locationCity) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_CITY, locationCity);
	}

	public String getPassportLocationStreet() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_STREET);
	}

	public void setPassportLocationStreet(String locationStreet) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_STREET, locationStreet);
	}

	public String getPassportLocationHouse() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_HOUSE);
	}

	public void setPassportLocationHouse(String locationHouse) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_HOUSE, locationHouse);
	}

	public String getPassportLocationBuilding() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_BUILDING);
	}

	public void setPassportLocationBuilding(String locationBuilding) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_BUILDING, locationBuilding);
	}

	public String getPassportLocationApartment() {
		return mMetaMap.get(KEY_PASSPORT_LOCATION_APARTMENT);
	}

	public void setPassportLocationApartment(String locationApartment) {
		this.mMetaMap.put(KEY_PASSPORT_LOCATION_APARTMENT, locationApartment);
	}

	public Gender getGender() {
		return mGender;
	}
	
	public void setGender(Gender gender) {
		mGender = gender;
	}
}
