/*
 * Holds one wallet product record: it reads the record from the product content provider and
 * writes it back as ContentValues. Each constructor builds a SQL selection from a slot, entity,
 * service reference, service id or complex id, queries CONTENT_URI and copies the first matching
 * row into fields through init(Cursor). getContentValues maps the same column names the other way.
 * Many extra attributes live in a string-to-string meta map that is stored as JSON in the
 * meta_info column; typed getters and setters parse and format its values. The nested ProductType
 * maps a service id to a product category.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.types.ServiceType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.mobilewallet.utils.TimeFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public  class ProductInfoType extends ServiceType {

	public static final int DEFAULT_SERVICE_SELECTS_COUNT = 3;

	public static final String ANIMATION_DURATION = "350";

	/**
	 * Keys from here on name entries in the meta map, which is persisted as JSON in the meta_info
	 * column.
	 */
	public static final String KEY_SESSION_ID = "sessionId";

	public static final String KEY_CAPTCHA = "captchaImage";
	public static final String KEY_CAPTCHA_SESSION_ID = "captchaSessionId";
	public static final String KEY_CAPTCHA_ID = "captchaId";

	public static final String KEY_START_DATE = "startDate";
	public static final String KEY_EXPIRE_DATE = "expireDate";
	public static final String KEY_DEPLOY_TIME = "deployTime";
	
	public static final String KEY_ASK_FOR_CARD_PROFILE = "askForCardProfile";
	
	public static final String KEY_CURRENT_UPDATE_ID = "currentUpdateId";
	public static final String KEY_PREVIOUS_UPDATE_ID = "previousUpdateId";

	public static final String KEY_RESTORATION_SERVICE_REFERENCE = "restorationServiceReference";
	public static final String KEY_SERVICE_REFERENCE = "serviceReference";

	public static final String KEY_CARD_TYPE_ID = "cardTypeId";

	public static final String KEY_SERVICE_ID = "serviceId";

	public static final String KEY_EXTENDED_IDENTIFICATION = "extendedIdentification";

	public static final String KEY_BONUS_SCORE_REQUESTED = "bonusScoreRequested";

	public static final String KEY_UPDATE_OFFER_INFO = "updateOfferInfo";

	public static final String KEY_INTERNET_BANKING_URL = "internetBankingUrl";

	public static final String KEY_LAST_BALANCE_UPDATE_TIME = "keyLastBalanceUpdateTime";
	public static final String KEY_LAST_STATUS_UPDATE_TIME = "keyLastStatusUpdateTime";

	public static final String KEY_USER_SE_ACCESS_LOCKED = "user_se_access_locked";
	public static final String KEY_PENDING_UPDATE = "pendingUpdate";

	private static final String KEY_REMOTE_META_VERSION = "remoteMetaVersion";
	private static final String KEY_LOCAL_META_VERSION = "localMetaVersion";

	private static final String KEY_REFILL = "is_refill";
	private static final String KEY_REISSUE = "is_reissue";

	private static final String KEY_AVAILABLE_UPDATES = "available_updates";
	private static final String KEY_PREVIOUS_STATE = "previous_state";

	private static final String KEY_HAS_CBP_PROFILE = "hasCBPProfile";
	
	private static final String KEY_IS_SE_PRODUCT = "isSeProduct";
	
	private static final Uri CONTENT_URI = ProductColumns.CONTENT_URI;
	private static final String CLASS_TAG = "ProductInfoType";

	private String mComplexId;
	private String mServiceReference;

	/**
	 * -1 until a row supplies slot_id.
	 */
	private int mSlotId = -1;
	
	/**
	 * -1 means no row id is known yet; while it stays -1, getContentValues leaves the _id column
	 * out of the values.
	 */
	private int mProductId = -1;
	private String mServiceSpecifiedId;
	private String mServiceIssueRequestId;

	private int mEntityId;

	/**
	 * Persisted in the expiration_date column. This is separate from the expireDate meta entry
	 * read by getExpireDate.
	 */
	private long mExpiration;

	/**
	 * Persisted in selection_count and raised by one on each selected() call.
	 */
	private int mSelectionCounter;

	/**
	 * Both states stay DEFAULT unless a row is loaded; they are stored as integer codes in the
	 * state and last_state columns.
	 */
	private ProductState mState = ProductState.DEFAULT;
    private ProductState mLastState = ProductState.DEFAULT;
	private boolean mShowTutorial = true;
	private boolean mShowP2PTutorial = true;

	/**
	 * Free-form attributes. deserialize replaces the whole map when meta_info is non-empty, and
	 * serialize writes it back.
	 */
	private Map<String, String> mMetaMap = new HashMap<String, String>();

	public ProductInfoType ()
	{

	}

	/**
	 * Loads the row whose slot_id equals slotId. If no row matches, only the slot id is set and
	 * every other field keeps its default.
	 */
	public ProductInfoType(int slotId, Context ctx) {
		mSlotId = slotId;
		String where = "slot_id" + "=" + slotId;
		init(where, ctx);
	}

	/**
	 * Loads the row whose entity_id equals entityId. If none matches, only the entity id is set.
	 */
	public ProductInfoType(Context ctx, int entityId) {
		mEntityId = entityId;
		String where = "entity_id" + "=" + entityId;
		init(where, ctx);
	}

	/**
	 * The service reference takes priority over the service id, and a service id of -1 is not
	 * used. With neither, the selection stays null, so the query is unfiltered and the first row
	 * the provider returns is loaded.
	 */
	public ProductInfoType(Context ctx, long serviceId, String serviceIssueRequestId, String serviceReference) {
		mServiceId = serviceId;
		mServiceReference = serviceReference;

		String where = null;

		if (mServiceReference != null){
			where = "service_reference" + "=" + DatabaseUtils.sqlEscapeString(serviceReference);
		} else if (serviceId != -1L){
			where = "service_id" + "=" + serviceId;
		}

		init(where, ctx);
	}

	/**
	 * Uses the same lookup order as the constructor above, but falls back to complex_id instead of
	 * a service id. It throws IllegalArgumentException when both the reference and the complex id
	 * are null.
	 */
	public ProductInfoType(Context ctx, String complexId, String serviceReference){
		mComplexId = complexId;
		mServiceReference = serviceReference;
		
		String where;
		// DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any embedded
		// quote, so the value forms a single SQL string literal.
		if (mServiceReference != null){
			where = "service_reference" + "=" + DatabaseUtils.sqlEscapeString(serviceReference);
		}else if (complexId != null){
			where = "complex_id" + "=" + DatabaseUtils.sqlEscapeString(complexId);
		} else {
			throw new IllegalArgumentException("service id or slot id must not bee null");
		}

		init(where, ctx);
	}

	/**
	 * Reads the row at the cursor's current position without moving or closing the cursor; the
	 * caller keeps ownership of it.
	 */
	public ProductInfoType(Cursor c) {
		init(c);
	}

	/**
	 * Queries, moves to the first row, copies it and closes the cursor. An empty result leaves
	 * moveToFirst past the end, so init(Cursor) changes nothing.
	 */
	private void init(String where, Context ctx){
		Cursor c = ctx.getContentResolver().query(CONTENT_URI,
				null, where, null, null);
		c.moveToFirst();
		init(c);
		c.close();
	}

	/**
	 * Copies each persisted column into its field and does nothing when the cursor is past its
	 * last row. Columns are found by name, so the provider's column order does not matter.
	 */
	private void init(Cursor c){
		if(!c.isAfterLast()) {
			
			setSlotId(c.getInt(c.getColumnIndex("slot_id")));
			setProductId(c.getInt(c.getColumnIndex("_id")));
			setServiceReference(c.getString(c.getColumnIndex("service_reference")));

			setServiceIssueRequestId(c.getString(c.getColumnIndex("serviceIssueRequestId")));

			setComplexId(c.getString(c.getColumnIndex("complex_id")));
			// Must run after setComplexId, because it derives the service id and the
			// service-specific id from that value.
			parseComplexId();

			setExpirationNotifyDate(c.getLong(c
					.getColumnIndex("expiration_date")));
			setSelectionCounter(c.getInt(c
					.getColumnIndex("selection_count")));
			// Runs before any meta param is read. An empty meta_info keeps the params already in
			// the map instead of clearing them.
			deserialize(c.getString(c.getColumnIndex("meta_info")));
			setState(ProductState.find(c.getInt(c.getColumnIndex("state"))));
			// The flags are stored as 1 or 0; any value other than 1 reads as false.
			setShowTutorial(c.getInt(c.getColumnIndex("show_tutorial")) == 1);
			setShowP2PTutorial(c.getInt(c.getColumnIndex("show_p2p_tutorial")) == 1);
            setLastState(ProductState.find(c.getInt(c.getColumnIndex("last_state"))));

			setEntityId(c.getInt(c.getColumnIndex("entity_id")));
		}
	}

	/**
	 * Splits the complex id on '$'. The first part becomes the service id, the second becomes the
	 * service-specific id, and any further parts are ignored. For example, "42$abc" gives 42 and
	 * "abc", while "42" sets only the service id. A non-numeric first part makes Long.valueOf
	 * throw NumberFormatException.
	 */
	private void parseComplexId() {
		String complexId = getComplexId();
		if (!TextUtils.isEmpty(complexId)){
			String[] splitedIds = complexId.split("\\$");
			if (splitedIds.length > 0){
				setServiceId(Long.valueOf(splitedIds[0]));
			}
			if (splitedIds.length > 1){
				setServiceSpecifiedId(splitedIds[1]);
			}
		}
	}

	public Uri getContentUri() {
		return CONTENT_URI;
	}

	/**
	 * Mirrors init(Cursor) column by column, so saving these values and reloading the row restores
	 * the same fields; the meta map goes in as its JSON text.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("slot_id", getSlotId());
		values.put("service_reference",
				getServiceReference());
		values.put("serviceIssueRequestId", getServiceIssueRequestId());
		values.put("complex_id", getComplexId());
		// _id is added only once a row id is known.
		if (mProductId != -1) {
			values.put("_id", getProductId());
		}
		values.put("expiration_date",
				getExpirationNotifyDate());
		values.put("selection_count", getSelectionCounter());
		values.put("meta_info", serialize());
		values.put("state", getState().getCode());
		values.put("show_tutorial", shouldShowTutorial() ? 1 : 0);
		values.put("show_p2p_tutorial", shouldShowP2PTutorial() ? 1 : 0);
        values.put("last_state", getLastState().getCode());
		values.put("entity_id", getEntityId());

		return values;
	}

	public void setEntityId(int entityId) {
		mEntityId = entityId;
	}

	public int getEntityId(){
		return mEntityId;
	}

	public int getSlotId() {
		return mSlotId;
	}

	public int getProductId() {
		return mProductId;
	}

	public String getServiceIssueRequestId() {
		return mServiceIssueRequestId;
	}

	public void setServiceIssueRequestId(String serviceIssueRequestId) {
		this.mServiceIssueRequestId = serviceIssueRequestId;
	}

	public void setSlotId(int slotId) {
		mSlotId = slotId;
	}

	public void setServiceId(long serviceId) {
		mServiceId = serviceId;
	}

	public void setProductId(int productId) {
		mProductId = productId;
	}

	public void setServiceReference(String serviceReference) {
		mServiceReference = serviceReference;
	}

	public String getServiceReference() {
		return mServiceReference;
	}

	public boolean shouldShowTutorial() {
		return mShowTutorial;
	}
	
	public void setShowTutorial(boolean showTutorial) {
		mShowTutorial = showTutorial;
	}

	public boolean shouldShowP2PTutorial() {
		return mShowP2PTutorial;
	}

	public void setShowP2PTutorial(boolean showTutorial) {
		mShowP2PTutorial = showTutorial;
	}
	
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("getId(): " + getProductId()).append("\n");
		stringBuilder.append("getServiceId(): " + getServiceId()).append("\n");
		stringBuilder.append("getServiceReference(): " + getServiceReference()).append("\n");
		stringBuilder.append("getSlotId(): " + getSlotId()).append("\n");
		stringBuilder.append("getServiceIssueRequestId(): " + getServiceIssueRequestId());
		stringBuilder.append("\n" + "getState(): " + getState());

		return stringBuilder.toString();
	}

	public String getComplexId(){
		return mComplexId;
	}

	public String getServiceSpecifiedId(){
		return mServiceSpecifiedId;
	}

	public void setComplexId(String complexId){
		mComplexId = complexId;
	}

	public void setServiceSpecifiedId(String serviceSpecifiedId){
		mServiceSpecifiedId = serviceSpecifiedId;
	}

	public String getIdentifier() {
		return null;
	}

	public ProductState getState(){
		return mState;
	}

	public boolean isActive() {
		return mState == ProductState.ACTIVE;
	}

	public boolean isBlocked() {
		return mState == ProductState.BLOCKED
				|| mState == ProductState.BLOCKED_CLOSED
				|| mState == ProductState.BLOCKED_EXPIRED
				|| mState == ProductState.BLOCKED_FRAUD
				|| mState == ProductState.BLOCKED_LOST
				|| mState == ProductState.BLOCKED_OFFER_EXPIRED;
	}

	public int getProductMetaContractState() {
		return mState.asProductMetaContractState();
	}

	/**
	 * Reloads every field from the row whose _id equals mProductId, so local changes not yet saved
	 * are overwritten. The meta map is replaced only if the stored meta_info is non-empty.
	 */
	public void update(Context ctx){
		String where = "_id" + "=" + mProductId;
		Cursor c = ctx.getContentResolver().query(CONTENT_URI,
				null, where, null, null);
		c.moveToFirst();
		init(c);
		c.close();
	}

	public void setState(ProductState state){
		mState = state;
	}

	/**
	 * Changes only the in-memory counter; it persists once getContentValues is written.
	 */
	public void selected(){
		setSelectionCounter(getSelectionCounter() + 1);
	}

	public void showedTutorial(){
		setShowTutorial(false);
	}

	/**
	 * Produces a JSON object of string pairs, which deserialize reads back.
	 */
	protected String serialize(){
		return GsonInstance.getGson().toJson(mMetaMap);
	}

	public void addParams(Map<String, String> params){
		mMetaMap.putAll(params);
	}

	/**
	 * Returns the live map, so edits made through it are included in the next serialize.
	 */
	public Map<String, String> getParams(){
		return mMetaMap;
	}

	public void addParam(String key, String value) {
		mMetaMap.put(key, value);
	}

	/**
	 * An empty or null string keeps the current map. JSON "null" makes Gson return null, which is
	 * then replaced by an empty map so later map calls never see null.
	 */
	protected void deserialize(String meta){
		if (!TextUtils.isEmpty(meta)){
			Type type = new TypeToken<HashMap<String, String>>() {}.getType();
			mMetaMap = GsonInstance.getGson().fromJson(meta, type);
		}

		if (mMetaMap == null){
			mMetaMap = new HashMap<String, String>();
		}
	}

	public int getSelectionCounter() {
		return mSelectionCounter;
	}

	public void setSelectionCounter(int selectionCounter) {
		this.mSelectionCounter = selectionCounter;
	}

	public void setExpirationNotifyDate(long expiration) {
		mExpiration = expiration;
	}

	public long getExpirationNotifyDate() {
		return mExpiration;
	}
	
	/**
	 * Dates are kept as decimal strings in the meta map; a missing or empty entry reads as 0.
	 */
	public long getExpireDate(){
		return getParamLong(KEY_EXPIRE_DATE);
	}

	public long getStartDate(){
		return getParamLong(KEY_START_DATE);
	}


	public String getFormattedExpireDate(String patern) {
		return TimeFormatUtils.getUTCFormattedDate(patern, getExpireDate());
	}

	/**
	 * Stores the long as decimal text; for example, 1500 becomes "1500".
	 */
	public void setExpireDate(long value){
		addParam(KEY_EXPIRE_DATE, value);
	}

	public void setStartDate(long value){
		addParam(KEY_START_DATE, value);
	}

	public String getParam(String key){
		return mMetaMap.get(key);
	}
	
	/**
	 * A missing or empty value gives 0, and any other non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	protected long getParamLong(String key){
		String value = getParam(key);
		return (TextUtils.isEmpty(value)) ? 0L : Long.parseLong(value);
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
	 * gives false.
	 */
	protected boolean getParamBoolean(String key){
		return Boolean.parseBoolean(getParam(key));
	}

	public void addParam(String key, long value) { addParam(key, Long.toString(value)); }

	public void addParam(String key, boolean value) { addParam(key, Boolean.toString(value)); }

	public boolean hasParam(String key){
		return mMetaMap.containsKey(key);
	}

	public void setPendingUpdate(String value){
		addParam(KEY_PENDING_UPDATE, value);
	}

	public String getPendingUpdate(){
		return getParam(KEY_PENDING_UPDATE);
	}

	/**
	 * A pending update counts as present only when its value is non-empty.
	 */
	public boolean hasPendingUpdate(){
		return !TextUtils.isEmpty(getPendingUpdate());
	}

	public void setLastBalanceUpdateTime(long time) { addParam(KEY_LAST_BALANCE_UPDATE_TIME, time); }

	/**
	 * Only a missing key gives 0 here; an empty or non-numeric value makes Long.valueOf throw.
	 */
	public long getLastStatusUpdateTime() {
		String time = getParam(KEY_LAST_STATUS_UPDATE_TIME);
		return time == null ? 0 : Long.valueOf(time);
	}

	public void setLastStatusUpdateTime(long time) { addParam(KEY_LAST_STATUS_UPDATE_TIME, time); }

	public long getLastBalanceUpdateTime() {
		String time = getParam(KEY_LAST_BALANCE_UPDATE_TIME);
		return time == null ? 0 : Long.valueOf(time);
	}

	public void setRefill(boolean refill) { addParam(KEY_REFILL, refill); }

	/**
	 * True only when the stored text is "true" in any letter case; a missing or empty entry gives
	 * false.
	 */
	public boolean isRefill() {
		boolean result = false;
		String refill = getParam(KEY_REFILL);
		if (!TextUtils.isEmpty(refill)) {
			try {
				result = Boolean.valueOf(refill);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public void setReissue(boolean reissue) { addParam(KEY_REISSUE, reissue); }

	/**
	 * Follows the same rule as isRefill, reading the reissue key.
	 */
	public boolean isReissue() {
		boolean result = false;
		String refill = getParam(KEY_REISSUE);
		if (!TextUtils.isEmpty(refill)) {
			try {
				result = Boolean.valueOf(refill);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Возвращает время активации слота.
	 * Если время не определено, возвращается -1
	 */
	public long getDeployTime() {
		// Returns -1 both when the key is missing and when its value is not a valid long; the
		// unparsable value is logged at debug level.
		if (mMetaMap.containsKey(KEY_DEPLOY_TIME)) {
			try {
				return Long.parseLong(mMetaMap.get(KEY_DEPLOY_TIME));
			} catch (NumberFormatException ex) {
				Logger.d(CLASS_TAG, "Can't parse deployTime value: " + mMetaMap.get(KEY_DEPLOY_TIME));
			}
		}
		return -1;
	}

	public void setCaptcha(String value) {
		addParam(KEY_CAPTCHA, value);
	}

	public String getCaptcha() {
		return getParam(KEY_CAPTCHA);
	}

	public void setCaptchaId(String value) {
		addParam(KEY_CAPTCHA_ID, value);
	}

	public String getCaptchaId() {
		return getParam(KEY_CAPTCHA_ID);
	}

	public void setCaptchaSessionId(String value) {
		addParam(KEY_CAPTCHA_SESSION_ID, value);
	}

	public String getCaptchaSessionId() {
		return getParam(KEY_CAPTCHA_SESSION_ID);
	}

	/**
	 * Хранится в формате Base64
	 */
	public Bitmap getCaptchaImage() {
		Bitmap image = null;
		if (!TextUtils.isEmpty(getCaptcha())) {
			byte[] decodedString = Base64.decode(getCaptcha(), Base64.DEFAULT);
			image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
		return image;
	}


	public String getInternetBankingUrl() {
		return getParam(KEY_INTERNET_BANKING_URL);
	}

	public ProductState getLastState() {
		return mLastState;
	}

	public void setLastState(ProductState state) {
		mLastState = state;
	}

	/**
	 * Stores the set as a JSON array string inside the meta map, so it ends up as JSON text nested
	 * within meta_info.
	 */
	public void setAvailableUpdates(Set<String> updatesIds){
		mMetaMap.put(KEY_AVAILABLE_UPDATES, GsonInstance.getGson().toJson(updatesIds));
	}

	/**
	 * Builds a new set on every call, so edits to it are stored only if passed back to
	 * setAvailableUpdates. A missing or empty entry gives an empty set.
	 */
	public Set<String> getAvailableUpdates(){
		Set<String> updatesIds;
		String avaiableUpdates = mMetaMap.get(KEY_AVAILABLE_UPDATES);
		if (!TextUtils.isEmpty(avaiableUpdates)){
			Type type = new TypeToken<HashSet<String>>() {}.getType();
			updatesIds = GsonInstance.getGson().fromJson(avaiableUpdates, type);
		} else {
			updatesIds = new HashSet<String>();
		}

		return updatesIds;
	}

	public void setRestorationServiceReference(String value){
		mMetaMap.put(KEY_RESTORATION_SERVICE_REFERENCE, value);
	}

	public String getRestorationServiceReference(){
		return getParam(KEY_RESTORATION_SERVICE_REFERENCE);
	}

	/**
	 * Builds a new map from the nested JSON on each call; a missing or empty entry gives an empty
	 * map.
	 */
	public Map<String, String> getUpdateOfferInfo(){
		Map<String, String> updateOfferInfo;
		String strUpdateOfferInfo = mMetaMap.get(KEY_UPDATE_OFFER_INFO);
		if (!TextUtils.isEmpty(strUpdateOfferInfo)){
			Type type = new TypeToken<HashMap<String, String>>() {}.getType();
			updateOfferInfo = GsonInstance.getGson().fromJson(strUpdateOfferInfo, type);
		} else {
			updateOfferInfo = new HashMap<String, String>();
		}

		return updateOfferInfo;
	}

	/**
	 * Stored as JSON text inside the meta map, which getUpdateOfferInfo parses back.
	 */
	public void setUpdateOfferInfo(Map<String, String> updateOfferInfo){
		addParam(KEY_UPDATE_OFFER_INFO, GsonInstance.getGson().toJson(updateOfferInfo));
	}

	/**
	 * False when absent; otherwise true only for the text "true" in any letter case.
	 */
	public boolean hasCBPProfile(){
		String strHasCBPProfile = mMetaMap.get(KEY_HAS_CBP_PROFILE);
		return (strHasCBPProfile == null) ? false : Boolean.valueOf(strHasCBPProfile);
	}

	/**
	 * Falls back to the current state when no previous state is stored. Because of that fallback,
	 * isJustActivated stays false until setPreviousState records a state.
	 */
	public ProductState getPreviousState() {
		String value = getParam(KEY_PREVIOUS_STATE);
		ProductState previousState = mState;
		if (!TextUtils.isEmpty(value)) {
			previousState = ProductState.find(Integer.parseInt(value));
		}
		return previousState;
	}

	public void setPreviousState(ProductState previousState) {
		// Stored as the state's integer code in decimal text and mapped back through
		// ProductState.find.
		addParam(KEY_PREVIOUS_STATE, previousState.getCode());
	}

	/**
	 * True only when the current state is ACTIVE and the recorded previous state is something
	 * else, for example BLOCKED; with no recorded state the fallback makes this false.
	 */
	public boolean isJustActivated() {
		return mState == ProductState.ACTIVE && getPreviousState() != ProductState.ACTIVE;
	}

	public boolean requiresMobilePin() {
		return false;
	}

	/**
	 * Decided solely by a non-empty appletAid param.
	 */
	public static boolean isMifare(ProductInfoType product) {
		return !TextUtils.isEmpty(product.getParam("appletAid"));
	}

	/**
	 * Any activationApdu entry counts, even an empty string; only a missing key gives false.
	 */
	public static boolean isCard(ProductInfoType product) {
		return product.getParam("activationApdu") != null;
	}
	
	/**
	 * False when the key is absent; otherwise true only for "true" in any letter case.
	 */
	public boolean askForCardProfile() {
		if (hasParam(KEY_ASK_FOR_CARD_PROFILE)) {
			return Boolean.parseBoolean(getParam(KEY_ASK_FOR_CARD_PROFILE));
		}
		return false;
	}

	/**
	 * Follows the same rule as askForCardProfile, reading the isSeProduct key.
	 */
	public boolean isSeProduct() {
		if (hasParam(KEY_IS_SE_PRODUCT)) {
			return Boolean.parseBoolean(getParam(KEY_IS_SE_PRODUCT));
		}
		return false;
	}
	/**
	 * Product categories with numeric codes. find scans all values and throws
	 * IllegalArgumentException for an unlisted code such as 2.
	 */
	public enum ProductType {
		TYPE_UNKNOWN(0),

		/** Любые банковские карты */
		TYPE_BANK_CARD(1),

		/** Транспортные карты */
		TYPE_TRANSPORT(6),

		TYPE_LOYALTY_CARD(8);

		private int mCode;

		private ProductType(int code){
			mCode = code;
		}

		public int getCode() {
			return mCode;
		}

		public static ProductType find(int code) {
			for (ProductType type : values()) {
				if (type.getCode() == code) {
					return type;
				}
			}
			throw new IllegalArgumentException("unknown code:" + code);
		}

		/**
		 * Определяет тип продукта по serviceId
		 */
		public static ProductType getTypeByServiceId(long serviceId){
			// Tests the service-id checks in a fixed order and returns the category of the first
			// that matches, or TYPE_UNKNOWN when none does. The order decides the result only when
			// an id passes more than one check.
			return (isTCSCard(serviceId)) ?
					ProductType.TYPE_BANK_CARD : (
					(isRSBCard(serviceId)) ?
							ProductType.TYPE_BANK_CARD : (
							(isBSPBCard(serviceId)) ?
									ProductType.TYPE_BANK_CARD : (
									(isShtrihMTransportCard(serviceId)) ?
											ProductType.TYPE_TRANSPORT : (
											(isUMTransportCard(serviceId)) ?
													ProductType.TYPE_TRANSPORT : (
													(isSPBMTransportCard(serviceId)) ?
															ProductType.TYPE_TRANSPORT : (
															(isRFPL(serviceId)) ?
																	ProductType.TYPE_LOYALTY_CARD : (
																	(isCommonAvantage(serviceId)) ?
																			ProductType.TYPE_LOYALTY_CARD : (
																			(isExpressCard(serviceId)) ?
																					ProductType.TYPE_TRANSPORT : (
																					(isBrizTransportCard(serviceId)) ?
																							ProductType.TYPE_TRANSPORT :
																							ProductType.TYPE_UNKNOWN)))))))));
		}
	}

	/**
	 * A later getter then sees the key as missing and returns its default.
	 */
	public void removeParam(String key) {
		mMetaMap.remove(key);
	}

	/**
	 * A missing or unparsable value gives 0, so a product with no stored versions reads as version
	 * 0.
	 */
	public long getLocalMetaVersion() {
		long version = 0;

		try {
			if (hasParam(KEY_LOCAL_META_VERSION)) {
				version = Long.valueOf(getParam(KEY_LOCAL_META_VERSION));
			}
		} catch (NumberFormatException ignored) {

		}

		return version;
	}

	/**
	 * Uses the same parsing and 0 default as getLocalMetaVersion.
	 */
	public long getRemoteMetaVersion() {
		long version = 0;

		try {
			if (hasParam(KEY_REMOTE_META_VERSION)) {
				version = Long.valueOf(getParam(KEY_REMOTE_META_VERSION));
			}
		} catch (NumberFormatException ignored) {

		}

		return version;
	}

	public void setRemoteMetaVersion(long version) {
		addParam(KEY_REMOTE_META_VERSION, version);
	}

	public void setLocalMetaVersion(long version) {
		addParam(KEY_LOCAL_META_VERSION, version);
	}

}
