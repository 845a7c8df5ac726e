/*
 * Read-only Android content provider answering queries on four URIs under one authority. The agent
 * URI returns the wallet database version at once, with no checks. Every other URI is first
 * checked against the authorization agent. Then, one request at a time under a semaphore, it
 * grants read/write on the base URIs, resolves the client from the client_id selection argument,
 * and routes to an entity, operation or authentication helper that fills a MatrixCursor.
 * Permissions are revoked and the lock released in finally. Insert, update and delete change
 * nothing.
 */
package com.evritro.wallet.sdk.service.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.SparseArray;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.authorization.AuthorizationManager;
import com.ixnebex.mobilewallet.content.WalletContentProvider;
import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.evritro.wallet.sdk.service.content.utils.AuthorizationValidator;
import com.evritro.wallet.sdk.service.content.utils.ClientDataAccessor;
import com.evritro.wallet.sdk.service.content.utils.EntityContentFactory;
import com.evritro.wallet.sdk.service.content.utils.PermissionManager;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;
import com.evritro.wallet.sdk.service.content.utils.WalletDataAccessor;
import com.evritro.wallet.sdk.service.content.utils.helpers.AuthenticationContentHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.ContentHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.EntityContentHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.OperationContentHelper;

import java.util.concurrent.Semaphore;

/**
 * Content provider that implements MobileWallet API.
 */
public class MWAPIContentProvider extends ContentProvider {
  public static final String LOG_TAG = "MWAPIContentProvider";

  public final static String AND_PREFIX = " AND ";

  public static final String AUTHORITY = "com.evritro.walletagent.mwapicontentprovider";

  public static final Uri ENTITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entity");

  public static final Uri OPERATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/operation");

  public static final Uri AGENT_INFO_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/agent");

  public static final Uri AUTHENTICATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/authentication");

  /**
   * The match codes only need to differ from each other and from UriMatcher.NO_MATCH, since query
   * switches on the value match() returns.
   */
  private static final int ENTITY = 3;

  private static final int OPERATION = 4;

  private static final int AGENT_INFO = 5;

  private static final int AUTHENTICATION_INFO = 6;

  /**
   * Static and filled once in the static block, so match() yields one of the four codes or
   * NO_MATCH for any other path.
   */
  private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * One permit, so within this instance only one query runs between granting and revoking the
   * base-URI permissions; an overlapping request's revoke in finally would otherwise cut access
   * another request is still using.
   */
  private Semaphore mSemaphore = new Semaphore(1);

  /**
   * Incremented only while the semaphore is held and read here only for the log line.
   */
  public static long sRequestCounter;

  static {
    sUriMatcher.addURI(AUTHORITY, "entity", ENTITY);
    sUriMatcher.addURI(AUTHORITY, "operation", OPERATION);
    sUriMatcher.addURI(AUTHORITY, "agent", AGENT_INFO);
    sUriMatcher.addURI(AUTHORITY, "authentication", AUTHENTICATION_INFO);
  }

  @Override
  public boolean onCreate() {
    Logger.d(LOG_TAG, "onCreate");
    // Returns true so the platform treats the provider as loaded; all helpers and accessors are
    // built per query instead.
    return true;
  }

  /**
   * Blocks until the single permit is free; an interrupt is rethrown unchanged, and query turns it
   * into a null result.
   */
  private void lock() throws InterruptedException {
    try {
      mSemaphore.acquire();
    } catch (InterruptedException e) {
      throw e;
    }
  }

  private void unlock() {
    mSemaphore.release();
  }

  @Override
  public Cursor query(final Uri uri, final String[] projection, final String selection,
      final String[] selectionArgs, final String sortOrder) {

    // The agent URI is answered before authorization and without locking, so any caller can read
    // the version.
    int uriType = sUriMatcher.match(uri);
    if (uriType == AGENT_INFO) {
      return getAgentInfo();
    }

    boolean isAuthorized = AuthorizationValidator.isAuthorised(selection,
        selectionArgs, AuthorizationManager.getInstance(getContext()).getAuthorizationAgent());
    Logger.d(LOG_TAG, "query: isAuthorized=%b, uri=%s", isAuthorized, uri);

    // Unauthorized callers get null rather than an empty cursor.
    if (!isAuthorized) {
      return null;
    }

    final PermissionManager permissionManager =
        new PermissionManager(getContext());

    // Tracks whether acquire succeeded, so finally revokes and releases only when this call holds
    // the permit; releasing after a failed acquire would add a second permit.
    boolean locked = false;
    try {
      lock();
      locked = true;
      sRequestCounter++;
      Logger.d(LOG_TAG, "request number: " + sRequestCounter);

      // grant permission to read/write whole provider
      permissionManager.grantRWPermissions(PermissionManager.BASE_URIS);

      // Null when the selection has no client_id placeholder; each branch then returns an empty
      // cursor with its column layout.
      final ClientDataAccessor clientDataAccessor =
          createClientDataAccessor(selection, selectionArgs, permissionManager);

      switch (uriType) {
        case ENTITY:
          return getEntities(selection, selectionArgs, clientDataAccessor, permissionManager);

        case OPERATION:
          return getOperations(selection, selectionArgs, clientDataAccessor, permissionManager);

        case AUTHENTICATION_INFO:
          return getAuthenticationInfo(selection, selectionArgs, clientDataAccessor, permissionManager);

        // A URI that matched nothing still got the lock and grants, and finally undoes both before
        // the null is returned.
        default:
          return null;
      }
    } catch (InterruptedException e) {
      return null;
    } finally {
      if (locked) {
        // revoke permission to read/write whole provider
        permissionManager.revokeRWPermissions(PermissionManager.BASE_URIS);
        unlock();
      }
    }
  }

  private Cursor getAuthenticationInfo(String selection, String[] selectionArgs, ClientDataAccessor clientDataAccessor,
      PermissionManager permissionManager) {
    
    // Built before the client check, so a missing client still yields a cursor with columns, using
    // the entity column layout.
    MatrixCursor result = EntityContentHelper.createEmptyCursor();
    if (clientDataAccessor != null) {
      final ContentHelper contentHelper = createAuthenticationContentHelper(selection, selectionArgs, clientDataAccessor.getId());
      fillCursor(permissionManager, result, contentHelper);
    }
    return result;
  }

  private Cursor getAgentInfo() {
    // A single row with one "version" column.
    MatrixCursor result = new MatrixCursor(new String[]{"version"});
    Object[] values = new Object[]{WalletContentProvider.DATABASE_VERSION};
    result.addRow(values);
    return result;
  }

  private Cursor getEntities(final String selection, final String[] selectionArgs,
      final ClientDataAccessor clientDataAccessor, final PermissionManager permissionManager) {
    MatrixCursor result = EntityContentHelper.createEmptyCursor();
    if (clientDataAccessor != null) {
      final ContentHelper contentHelper = createEntityContentHelper(selection, selectionArgs, clientDataAccessor.getId());
      fillCursor(permissionManager, result, contentHelper);
    }
    return result;
  }

  private Cursor getOperations(final String selection, final String[] selectionArgs,
      final ClientDataAccessor clientDataAccessor, final PermissionManager permissionManager) {
    // Operations use their own column layout, unlike the entity and authentication branches.
    MatrixCursor result = OperationContentHelper.createEmptyCursor();
    if (clientDataAccessor != null) {
      final ContentHelper contentHelper = createOperationContentHelper(selection, selectionArgs, clientDataAccessor.getId());
      fillCursor(permissionManager, result, contentHelper);
    }
    return result;
  }

  private void fillCursor(final PermissionManager permissionManager, MatrixCursor result,
      final ContentHelper contentHelper) {
    // The helper runs its own query; a null cursor leaves result empty.
    Cursor cursor = contentHelper.getCursor();
    if (cursor != null) {
      // Rows are read and the source cursor closed before any extra-data provider is touched.
      final SparseArray<Object[]> rows = contentHelper.createRowsByCursor(cursor);
      cursor.close();

      // grant access to extra data providers
      try {
        // Extra-data permissions are held only while fulfilling the result; finally revokes them
        // even if fulfilling throws.
        permissionManager.grantExtraDataPermisions(contentHelper.getExtrasRequiredUris());
        contentHelper.fulfilResultCursor(result, rows);
      } finally {
        // revoke access to extra data providers
        permissionManager.revokeExtraDataPermisions(contentHelper.getExtrasRequiredUris());
      }
    }
  }

  private ClientDataAccessor createClientDataAccessor(String selection, String[] selectionArgs,
      final PermissionManager permissionManager) {
    final int clientArgNum = SelectionUtils.getArgumentIndex(selection, BaseContract.CLIENT_ID);
    // Reads selectionArgs at the placeholder's index, so the caller must supply an argument at
    // that position.
    return (clientArgNum == -1) ? null : new ClientDataAccessor(getContext().getContentResolver(),
        selectionArgs[clientArgNum], permissionManager.getPackageName());
  }

  private EntityContentHelper createEntityContentHelper(final String selection, final String[] selectionArgs, int clientId) {
    // The wallet accessor is keyed by wallet_entity_id, which is null when the selection lacks it.
    final WalletDataAccessor walletDataAccessor = createWalletDataAccessor(selection, selectionArgs, clientId);

    final EntityContentFactory factory = new EntityContentFactory(getContext()
        .getContentResolver(), clientId, walletDataAccessor.getId());
    // _id defaults to -1 when absent.
    factory.setInstanceId(SelectionUtils.readValueFromSelection(selection, selectionArgs,
            BaseContract.ID, -1));

    // there is where force_creation syntetic parameter is being applied if present
    factory.setForceCreation(isForceCreationRequired(selection, selectionArgs));

    factory.setEntityId(SelectionUtils.readValueFromSelection(selection, selectionArgs,
        BaseContract.ENTITY_ID, null));
    // entity_type is read as an int, -1 when absent, and mapped through EntityType.fromValue to
    // pick the helper.
    EntityType entityType = EntityType.fromValue(SelectionUtils.readValueFromSelection(selection,
        selectionArgs, "entity_type", -1));

    return factory.getEntityContentHelper(entityType);
  }

  private AuthenticationContentHelper createAuthenticationContentHelper(String selection, String[] selectionArgs,
      int clientId) {
    WalletDataAccessor walletDataAccessor = createWalletDataAccessor(selection, selectionArgs, clientId);
    AuthenticationContentHelper helper = new AuthenticationContentHelper(getContext()
        .getContentResolver(), clientId, walletDataAccessor.getId());
    // Same _id and entity_id defaults as the entity path, but no force-creation or entity-type
    // handling.
    helper.setInstanceId(SelectionUtils.readValueFromSelection(selection, selectionArgs,
        BaseContract.ID, -1));
    helper.setEntityId(SelectionUtils.readValueFromSelection(selection, selectionArgs,
        BaseContract.ENTITY_ID, null));
    return helper;
  }

  private WalletDataAccessor createWalletDataAccessor(String selection,
      String[] selectionArgs, int clientId) {
    // Null when wallet_entity_id is not in the selection.
    String categoryEntityId = SelectionUtils.readValueFromSelection(selection, selectionArgs,
        BaseContract.WALLET_ENTITY_ID, null);
    WalletDataAccessor walletDataAccessor =
        new WalletDataAccessor(getContext().getContentResolver(), clientId, categoryEntityId);
    return walletDataAccessor;
  }

  private OperationContentHelper createOperationContentHelper(final String selection,
      final String[] selectionArgs, int clientId) {
    // Operation queries reuse the entity helper, so the client, wallet, _id, entity_id,
    // entity_type and force_creation filters apply here too.
    EntityContentHelper entityContentHelper =
        createEntityContentHelper(selection, selectionArgs, clientId);
    OperationContentHelper operationContentHelper =
        new OperationContentHelper(getContext().getContentResolver(), entityContentHelper);
    operationContentHelper.setUid(SelectionUtils.readValueFromSelection(selection, selectionArgs,
        "operation_uid", null));
    operationContentHelper.setAction(SelectionUtils.readValueFromSelection(selection, selectionArgs,
        "operation_action", null));
    // expected_state is -1 when absent, passed through unchanged.
    int expectedState = SelectionUtils.readValueFromSelection(selection, selectionArgs,
        "expected_state", -1);
    operationContentHelper.setExpectedState(expectedState);
    return operationContentHelper;
  }

  /**
   * True only when three checks pass in order: entity_id is in the selection, expected_state
   * shares a bit with DEFAULT, and force_creation parses as true.
   */
  private boolean isForceCreationRequired(String selection, String[] selectionArgs) {
    // we support synthetic parameter force_creation in entities query
    boolean forceCreation = false;

    // firstly we look for entity_id parameter
    // we will consider only entity_id based query
    final int entityIdArgNum = SelectionUtils.getArgumentIndex(selection, BaseContract.ENTITY_ID);
    if (entityIdArgNum != -1) {
      // next, we look for default expected state
      // we will consider only default expected state
      int expectedState = SelectionUtils.readValueFromSelection(selection, selectionArgs,
          "expected_state", -1);
      // Bitmask test: a missing expected_state reads as -1, all bits set, so it passes whenever
      // DEFAULT's state is nonzero; a value of 0 always fails.
      if ((ExpectedProductState.DEFAULT.getState() & expectedState) != 0) {
        // finally we look for force_creation parameter
        int argNum = SelectionUtils.getArgumentIndex(selection, "force_creation");
        if (argNum != -1) {
          // parse the argument BOOL value
          forceCreation = Boolean.valueOf(selectionArgs[argNum]);
        }
      }
    }
    return forceCreation;
  }

  @Override
  public String getType(Uri uri) {
    // The same type is reported for every URI.
    return "text";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Writes are not supported: insert returns no URI, and delete and update report zero rows.
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
