/*
 * Polls a "demo" folder on external storage every ten seconds on a background thread and turns
 * each .json file there into a wallet product entry. Each file holds a flat JSON string map.
 * checkForDemoProduct either reuses the product already tagged with that file name, skipping it
 * when its local meta version is unchanged, or creates a new one under the first wallet. It then
 * merges the map into the product's params and, for non-SE products, loads a properties profile
 * through readCard; in MPP mode readMppCard WhiteBox-encrypts the card file and key tokens and
 * stores them. After saving, it records a process and sends a state-changed broadcast. start must
 * be called for any polling to happen.
 */
package com.ixnebex.mobilewallet.service.demo;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.data.CBPKeysetData;
import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.OperationBroadcastSender;
import com.ixnebex.mobilewallet.types.data.ClientDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.utilx.HexString;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.smartcard.utils.TlvObject;
import ru.telvilor.innovation.tsm.smartcard.utils.TlvTag;
import ru.evritro.tools.transfer.TransferDigitizedCardFileHex;
import ru.evritro.tools.transfer.TransferRecordHex;
import ru.evritro.whitebox.WhiteBox;

public class DemoCardGenerator {

    private static final String CLASS_TAG = "DemoCardGenerator";

    public static final String KEY_PIN = "pin";
    public static final String KEY_DEMO = "demo";
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_MODE = "mode";
    private static final String KEY_GSON_CARD_FILE = "gsonCardFile";
    private static final String KEY_GSON_SUKS = "gsonSUKs";
    private static final String KEY_PROFILE_NAME = "profileName";
    private static final String KEY_LOCAL_META_VERSION = "localMetaVersion";
    private static final String KEY_EXPIRE_DATE = "expireDate";
    private static final String VALUE_PIN_EMPTY = "";

    private static final String DEMO_CARDS_LOCATION = KEY_DEMO;
    private static final String CARD_FILE_FORMAT = ".json";
    private static final String KEY_SHOWCASE_OFFER_DESCRIPTOR = "showcaseOfferDescriptor";

    /**
     * 10 seconds expressed in milliseconds (10000), the pause between two scans of the demo
     * folder.
     */
    private static final long CHECK_CARDS_TIMEOUT = TimeUnit.SECONDS.toMillis(10L);

    /**
     * Hex strings built from SFI 20 and record number 1; printCardInfo compares them with each
     * record's SFI and record number strings to find the record to log.
     */
    private static final String SFI_CARD_INFO = HexString.hexify(20);
    private static final String RECORD_CARD_INFO = HexString.hexify(1);
    private static final String INFO_DELIMITER = "======================";
    /**
     * EMV tags for the primary account number (5A) and the application expiration date (5F24),
     * looked up inside the selected record.
     */
    private static final String TAG_PAN = "5A";
    private static final String TAG_EXPIRY_DATE = "5F24";

    /**
     * Created in the constructor but run only by start(); as with any Thread, a second start()
     * call throws IllegalThreadStateException.
     */
    private Thread mDemoCardsChecker;
    private Context mContext;
    private ServiceContentInterface mContentInterface;
    /**
     * A value of 0 means no wallet has been resolved yet. It is filled lazily from the first
     * wallet once that wallet's state is 2, then reused for every later file.
     */
    private int mWalletEntityId;
    /**
     * Counts products saved during one scan; the checker loop logs it and then resets it to 0.
     */
    private int mCardsAdded;
    /**
     * Reset to empty for every file and overwritten by readCard on success, then stored in the
     * product params under "pin".
     */
    private String mPin;

    public DemoCardGenerator(Context context) {
        // Polls the demo cards directory until the thread is interrupted
        this.mDemoCardsChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(CLASS_TAG, "checkDemoThreadStarted");
                    // The loop only ends through InterruptedException. An interrupt raised while a
                    // scan is running is still seen, because Thread.sleep throws at once when the
                    // interrupt flag is already set.
                    while (true) {
                        checkDemoCardsDir();
                        Logger.d(CLASS_TAG, "demo cards add result: " + mCardsAdded);
                        // Reset after logging so each log line reports the count of one scan only.
                        mCardsAdded = 0;
                        Thread.sleep(CHECK_CARDS_TIMEOUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        this.mContext = context;
        this.mContentInterface = new ServiceContentInterface(context);
    }

    /**
     * Begins the periodic scans; the constructor alone does not start the thread.
     */
    public void start() {
        mDemoCardsChecker.start();
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a missing "demo" param
     * or any other text gives false.
     */
    public static boolean isDemoProduct(ProductInfoType product) {
        return Boolean.parseBoolean(product.getParam(KEY_DEMO));
    }

    /**
     * Skips the whole scan unless external storage is mounted and <external>/demo is a readable
     * directory. list() returns null on an I/O error. The suffix check is case-sensitive, so
     * "card.JSON" is ignored.
     */
    private void checkDemoCardsDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File externalDir = Environment.getExternalStorageDirectory();
            File demoDir = new File(externalDir, DEMO_CARDS_LOCATION);
            if (demoDir.exists() && demoDir.canRead() && demoDir.isDirectory()) {
                String[] fileNames = demoDir.list();
                if (fileNames != null) {
                    for (String fName : fileNames) {
                        if (fName.endsWith(CARD_FILE_FORMAT)) {
                            checkForDemoProduct(demoDir, fName);
                        }
                    }
                }
            }
        }
    }

    private void checkForDemoProduct(File demoDir, String fName) {
        File productFile = new File(demoDir, fName);
        if (productFile.exists() && productFile.canRead()) {
            try {
                // The whole file is read into a string before parsing, and the stream is closed in
                // the finally block even if reading fails.
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(productFile));
                String fakeProductString;
                try {
                    fakeProductString = readFromStream(bis);
                } finally {
                    bis.close();
                }
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                // The JSON must be a flat object of string values; anything else fails to parse
                // and lands in the catch below, so that file is skipped.
                Map<String, String> params = GsonInstance.getGson().fromJson(fakeProductString, type);
                if (mWalletEntityId == 0) {
                    List<WalletDataType> allWallets = BaseWalletService.getAllWallets();
                    // Only the first wallet is checked. If its state is not 2, the id stays 0, the
                    // file is ignored this round and retried on the next scan.
                    if (allWallets.size() > 0) {
                        WalletDataType walletDataType = allWallets.get(0);
                        if (walletDataType.getWalletState() == 2) {
                            mWalletEntityId = walletDataType.getEntityId();
                        }
                    }
                }
                if (mWalletEntityId != 0) {
                    // Default action for a newly created product; it is switched to the
                    // check-state action when an existing product for this file is found.
                    String action = "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE";
                    // Candidates are fetched by the showcase offer descriptor, then matched on the
                    // file name that an earlier run stored in the "file_name" param.
                    List<ProductInfoType> products = mContentInterface.getProductsByComplexId(params.get(KEY_SHOWCASE_OFFER_DESCRIPTOR));
                    ProductInfoType product = null;
                    for (ProductInfoType pr : products) {
                        if (fName.equals(pr.getParam(KEY_FILE_NAME))) {
                            // A missing localMetaVersion makes Long.parseLong throw, which the
                            // catch below logs. When the versions match (file 3, product 3) the
                            // file is skipped so it is not reapplied every ten seconds; file
                            // version 4 against product 3 updates the product.
                            long localMetaVersion = Long.parseLong(params.get(KEY_LOCAL_META_VERSION));
                            if (localMetaVersion == pr.getLocalMetaVersion()) {
                                return;
                            }
                            product = pr;
                            action = "com.ixnebex.mobilewallet.ACTION_CHECK_STATE";
                            break;
                        }
                    }
                    if (product == null) {
                        // New product with a random UUID, created in the ACTIVE state under the
                        // resolved wallet.
                        product = mContentInterface.createProductEntity(mWalletEntityId, UUID.randomUUID().toString(), params.get(KEY_SHOWCASE_OFFER_DESCRIPTOR), null, ProductState.ACTIVE);
                    }
                    String expDate = params.get(KEY_EXPIRE_DATE);
                    // A missing or empty expireDate is stored as 0; non-numeric text throws and
                    // skips the file.
                    product.setExpireDate(TextUtils.isEmpty(expDate) ? 0 : Long.parseLong(expDate));
                    // Copies every file entry into the product params. This must happen before
                    // readCard, which takes the profile file name from the "profileName" param.
                    product.addParams(params);
                    // Cleared here so a PIN from the previous file never carries over when
                    // readCard is skipped or fails.
                    mPin = VALUE_PIN_EMPTY;
                    if (!product.isSeProduct()) {
                        // When the card profile cannot be read, nothing is saved, counted or
                        // broadcast for this file.
                        if (!readCard(demoDir, product)) {
                            return;
                        }
                    }
                    // Added after the file params, so these values are the ones stored. The "demo"
                    // flag is what isDemoProduct checks, and "file_name" lets the next scan find
                    // this product again.
                    product.addParam(KEY_PIN, mPin);
                    product.addParam(KEY_DEMO, true);
                    product.addParam(KEY_FILE_NAME, fName);
                    mContentInterface.updateData(product);
                    mCardsAdded++;
                    sendOperationStateChangeBroadcast(product, action);
                }
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "read fake bank card from: " + productFile + "failed");
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Looks up the operation for this action and product. An id of -1 means it is not stored yet,
     * so updateData saves it and its returned id is used. A process with state 2 and a fresh UUID
     * is then recorded with the product params plus "extra_state_changed"=true, and the entity,
     * operation and client it belongs to supply the broadcast fields.
     */
    private void sendOperationStateChangeBroadcast(ProductInfoType product, String action) {
        Logger.d(CLASS_TAG, "sendOperationStateChageBroadcast:");

        String processUid = UUID.randomUUID().toString();
        ClientEntityOperationDataType operation = mContentInterface.getOperation(action, product.getEntityId());
        if (operation.getId() == -1) {
            operation.setId(mContentInterface.updateData(operation));
        }

        int operationId = operation.getId();
        Map<String, String> params = product.getParams();
        params.put("extra_state_changed", String.valueOf(true));
        int state = 2;
        int processId = mContentInterface.addProcess(processUid, state, operationId);
        mContentInterface.addProcessData(operationId, processUid, params);

        Logger.d(CLASS_TAG, "sendOperationStateChageBroadcast: processId=%d", processId);

        ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(operationId);
        ClientEntityOperationDataType operationDataType = mContentInterface.getOperation(operationId);
        ClientDataType clientDataType = new ClientDataType(mContext, clientEntityDataType.getClientId());
        OperationBroadcastSender.sendOperationStateChangedBroadcast(mContext, clientEntityDataType.getId(),
                clientEntityDataType.getEntityId(), clientEntityDataType.getClientId(), operationDataType.getAction(),
                clientDataType.getPackageName(),
                processUid, state, params, processUid);
    }

    /**
     * Loads a properties file whose name is the product's "profileName" param, from the same demo
     * folder. It returns true only after an MPP profile is stored; an unsupported mode or any
     * exception returns false.
     */
    private boolean readCard(File demoDir, ProductInfoType product) {
        File f = new File(demoDir, product.getParam(KEY_PROFILE_NAME));
        Properties properties = new Properties();
        try {
            FileInputStream inputStream = new FileInputStream(f);
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
            // A missing "mode" key defaults to SIMPLE, and Mode.find maps unknown names to SIMPLE
            // too, so only an exact "MPP" proceeds.
            Mode mode = Mode.find(properties.getProperty(KEY_MODE, Mode.SIMPLE.getName()));
            if (mode == Mode.MPP) {
                readMppCard(product, properties);
            } else {
                Logger.d(CLASS_TAG, "unsupported mode: " + mode.getName());
                return false;
            }
        } catch (Exception e) {
            Logger.e(CLASS_TAG, "fail to read card");
            Logger.printStackTrace(e);
            return false;
        }
        // The PIN is taken only after a successful read; a missing "pin" key leaves it empty.
        mPin = properties.getProperty(KEY_PIN, VALUE_PIN_EMPTY);
        return true;
    }

    /**
     * The card file JSON is encrypted with WhiteBox as bytes in the platform default charset, and
     * the profile size records the plaintext byte length. The same JSON is parsed again only so
     * printCardInfo can log it.
     */
    private void readMppCard(ProductInfoType product, Properties properties) throws Exception {
        String cardFile = properties.getProperty(KEY_GSON_CARD_FILE);
        CBPProfileData profile = mContentInterface.getMCBPProfile(product.getServiceReference());
        byte[] result = cardFile.getBytes();
        byte[] encryptedResult = WhiteBox.encrypt(mContext, result, AndroidUtil.getInstanceIdentifierMessageDigest(mContext));
        profile.setEncryptedCardProfile(encryptedResult);
        profile.setProfileSize(result.length);
        profile.setServiceReference(product.getServiceReference());

        TransferDigitizedCardFileHex cardFileClient = GsonInstance.getGson().fromJson(cardFile, TransferDigitizedCardFileHex.class);
        printCardInfo(cardFileClient);

        String SUKs = properties.getProperty(KEY_GSON_SUKS);
        String[] list = GsonInstance.getGson().fromJson(SUKs, String[].class);
        // "gsonSUKs" must be a non-empty JSON array of hex strings; a missing key or an empty
        // array aborts before anything is stored.
        if (list == null || list.length == 0) {
            throw new Exception("no tokens available");
        }
        CBPKeysetListDataType keyset = new CBPKeysetListDataType();
        // One timestamp is shared as the creation time of every keyset built in this call.
        long time = System.currentTimeMillis();
        for (String token : list) {
            CBPKeysetData keysetData = new CBPKeysetData();
            byte[] tokenBytes = HexString.parseHexString(token);
            byte[] encryptedKeyset = WhiteBox.encrypt(mContext, tokenBytes, AndroidUtil.getInstanceIdentifierMessageDigest(mContext));
            for (int i = 0; i < 5; i++) {
                keysetData.setKeysetSize(tokenBytes.length);
                keysetData.setEncryptedKeyset(encryptedKeyset);
                keysetData.setCreationTime(time);
                keysetData.setServiceReference(product.getServiceReference());
                keyset.add(keysetData);
            }
        }
        // Profile and keysets are written only after every token has been encrypted, so an
        // exception earlier in this method stores neither.
        mContentInterface.updateData(profile);
        mContentInterface.updateListData(keyset);
    }

    /**
     * Stops at the first record whose SFI and record number match, whether or not its TLV data
     * parses. It logs the PAN and expiry found inside the first top-level TLV object, between
     * delimiter lines.
     */
    private void printCardInfo(TransferDigitizedCardFileHex cardFileClient) throws Exception {
        TransferRecordHex[] records = cardFileClient.getDC_CP_MPP().getContactlessPaymentData().getRecords();
        for (TransferRecordHex record : records) {
            if (SFI_CARD_INFO.equals(record.getSFI())
                    && RECORD_CARD_INFO.equals(record.getRecordNumber())) {
                List<TlvObject> tlvObjects = TlvObject.parse(TlvTag.TagFormat.EMV, record.getRecordValue());
                if (tlvObjects != null && !tlvObjects.isEmpty()) {
                    TlvObject tlvObjectPan = tlvObjects.get(0).lookupTlvObject(TlvTag.parse(TlvTag.TagFormat.EMV, TAG_PAN));
                    TlvObject tlvObjectExpiry = tlvObjects.get(0).lookupTlvObject(TlvTag.parse(TlvTag.TagFormat.EMV, TAG_EXPIRY_DATE));
                    log(INFO_DELIMITER);
                    log("PAN: " + tlvObjectPan.getValueAsHexString());
                    log("Expiration Date: " + tlvObjectExpiry.getValueAsHexString());
                    log(INFO_DELIMITER);
                }
                break;
            }
        }
    }

    private void log(String msg) {
        Logger.d(CLASS_TAG, msg);
    }

    /**
     * Reads in 1 MiB chunks and decodes each chunk with the platform default charset. A read
     * failure is logged and rethrown as a new IOException that wraps the cause.
     */
    private String readFromStream(InputStream is) throws IOException {
        int read = 0;
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[1024 * 1024];
        try {
            while ((read = is.read(buf, 0, buf.length)) != -1) {
                sb.append(new String(buf, 0, read));
            }
            return sb.toString();
        } catch (IOException ex) {
            Logger.e(CLASS_TAG, "read from stream failed");
            throw new IOException("read fake bank card failed", ex);
        }
    }

    /**
     * Maps the "mode" property text to a handling path; find returns SIMPLE for null or
     * unrecognised names, since no name equals null.
     */
    private enum Mode {
        SIMPLE("SIMPLE"),
        MPP("MPP");
        private String mName;

        Mode(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public static Mode find(String name) {
            for (Mode m : Mode.values()) {
                if (m.getName().equals(name)) {
                    return m;
                }
            }
            return SIMPLE;
        }
    }
}
