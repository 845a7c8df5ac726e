/*
 * Gives read-only access to app settings loaded lazily from a config.properties file. The single
 * instance comes from getInstance, and init must supply an Android Context before any getter runs,
 * because getProperties uses that context to open the asset or file. Each getter reads one key
 * from the shared Properties object on its first call and converts it to a boolean, a port, or a
 * minute or second count turned into milliseconds. For most keys a missing or unparsable value
 * falls back to a fixed value, and the result is cached in a field that no code here clears. Edits
 * to the file are therefore seen only by a new process.
 */
package com.ixnebex.config;

import android.content.Context;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class MWConfig {
    public static final String CLASS_TAG = "MWConfig";

    /**
     * Name of both the bundled asset and the debug override file read by getProperties.
     */
    public static final String CONFIG_PROPERTIES = "config.properties";

    /**
     * These second counts are fallbacks for the wallet service timeout getters, which convert them
     * to milliseconds.
     */
    public static final long ONE_MINUTE_IN_SECONDS = 60;

    public static final long FIVE_MINUTES_IN_SECONDS = 5 * ONE_MINUTE_IN_SECONDS;

    public static final long ONE_HOUR_IN_SECONDS = 60 * ONE_MINUTE_IN_SECONDS;

    public static final long TEN_SECONDS = 10;
    /**
     * getTransportCardIssueTimeout returns this as the plain number 10, with no unit conversion.
     */
    public static final long DEFAULT_TRANSPORT_CARDISSUE_TIMEOUT = TEN_SECONDS;

    public static final String DEFAULT_INNER_HOST_NAME = "app-server.test.example";

    /**
     * Property keys in config.properties; each getter below looks up one of them.
     */
    public static final String SERVER_ADDRESS = "tsm_address";
    public static final String APDU_PORT = "apdu_port";
    public static final String EVENT_PORT = "event_port";
    public static final String UPDATER_ADDRESS = "updater_address";
    public static final String UPDATE_FREQUENCY = "update_frequency";
    public static final String GIFT_MONEY_UPDATE_FREQUENCY = "gift_money_update_frequency";
    public static final String WS_ACTIVE_TIMEOUT = "ws_active_timeout";
    public static final String WS_PASSIVE_TIMEOUT = "ws_passive_timeout";
    public static final String WS_LONG_PASSIVE_TIMEOUT = "ws_long_passive_timeout";
    public static final String WS_VERY_LONG_PASSIVE_TIMEOUT = "ws_very_long_passive_timeout";
    public static final String WS_MOCK_INSTALLED = "ws_mock_installed";
    private static final String ANALYTICS_IDENTITY_UPDATE_INTERVAL = "analytics_identity_update_interval";
    public static final String SDK_VERSION = "sdk_version";
    public static final String MCBP_ENABLED = "mcbp_enable";
    private static final String DEFAULT_AUTH = "auth";

    public static final String OPEARTIONS_UNAVAILABLE = "operations_unavailable";
    public static final String NO_GCM = "no_gcm";
    public static final String CERTIFICATE_FAILURE = "certificate_failure";
    public static final String FAKE_PAYMENT = "fake_payment";

    /**
     * Cached results: a null wrapper means the key has not been read yet, so each getter checks
     * for null before touching the Properties object.
     */
    private Boolean mOperationsUnavailable;
    private Long wsVeryLongPassiveTimeout;
    private Long paUpdateTimeout;
    private Long wsLongPassiveTimeout;
    private Long wsPassiveTimeout;
    private Long wsActiveTimeout;
    /**
     * Uses -1 instead of null to mean "not loaded yet". A parse failure leaves it at -1, so the
     * key is read again on every later call.
     */
    private long analyticsIdentityUpdateInterval = -1;
    private Long mSdkVersion;
    private Boolean mSsl;
    private Boolean mNoGcm;
    private Boolean mCertificateFailure;

    Boolean mFakePayment;

    public static final String TRANSPORT_CARD_ISSUE_TIMEOUT = "transport_card_issue_timeout";

    public static final boolean DEFAULT_MOCK_ENABLED = false;

    public static final int DEFAULT_MOCK_PORT = 9985;

    public static final int DEFAULT_APDU_PORT = 9954;

    public static final int DEFAULT_EVENT_PORT = 9956;

    public static final String MOCK_SIM_ID = "12345678900987654321";

    public static final boolean DEFAULT_WS_MOCK_INSTALLED = true;

    public static final boolean DEFAULT_MOCK_SMS = false;

    public static final boolean DEFAULT_MOCK_EMAIL = false;

    public static final String DEFAULT_MIFARE_ID = "0FC12548";

    /**
     * Returned by getSftpPort when sftp_port is missing or is not an integer.
     */
    private static final int DEFAULT_SFTP_PORT = -1;

    public static final String NEED_API_VERSION = "need_api_version";

    public static final String REMOVE_SE_PRODUCTS_ENABLED = "remove_se_products_enabled";

    public static final String LOGS_ENABLED = "logs_enabled";

    private String tsmAddress;
    private String apduHostName;
    private Integer apduPort;
    private Integer eventPort;
    private Long updateFrequency;
    private String updaterAddress;
    private Boolean mockSMS;
    private Boolean mockEmail;
    private Boolean mockSeEnabled;
    private Boolean mSkipHCEFeatureCheck;
    private Boolean auth;
    private Boolean dumpLocalMode;
    private Long gmUpdateFrequency;
    private Boolean needApiVersion;
    private Boolean mRemoveSeProductsEnabled;
    private Boolean logsEnabled;

    private Integer sftpPort;

    private String mMifareId;

    private static final String SKIP_HCE_FEATURE_CHECK = "skip_hce_feature_check";

    private static final String DUMP_LOCAL = "dump_local";
    private static final String SOCKET_EVENTS = "socket_events";

    private Boolean mSocketEvents;
    private static final Boolean DEFAULT_SOCKET_EVENTS = false;

    private Integer mockSePort;

    public static final String CUSTOM_FINGERPRINT = "custom_fingerprint";
    private static final String SSL = "ssl";

    private Context context;

    private Boolean wsMockInstalled;

    private Long mTransportCardIssueTimeout;

    /**
     * Minute fallback for the two update-frequency getters, which turn it into 86,400,000 ms.
     */
    public static final long DAY_IN_MINUTES = 24 * 60;

    public static final String SFTP_HOST = "sftp_host";

    public static final String SFTP_USER = "sftp_user";
    public static final String SFTP_PORT = "sftp_port";

    public static final String SE_MOCK_ENABLE = "se_mock_enable";
    public static final String MOCK_SMS = "mock_sms";
    public static final String MOCK_EMAIL = "mock_email";
    public static final String CERTIFICATE_FAILURE_VALUE = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
    public static final String MOCK_MIFARE_ID = "mifare_id";

    /**
     * Must run before the first getter, since getProperties uses this context to open the config.
     * The singleton keeps the reference for its whole lifetime.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Holder idiom: the JVM initialises this nested class only on the first getInstance call, so
     * the single MWConfig is created then and only once, even across threads.
     */
    private static class InstanceHolder {
        public static final MWConfig INSTANCE = new MWConfig();
    }

    public static MWConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MWConfig() {

    }

    /**
     * Loaded on first use by getProperties and shared by every getter. It stays null if the file
     * cannot be opened.
     */
    private Properties properties;

    /**
     * Reads the config once and returns the same object on later calls. If opening the stream
     * throws IOException, properties stays null, the error is logged and null is returned, so the
     * next call tries again. If load itself throws, the object assigned just before it is kept and
     * returned, possibly incomplete.
     */
    public Properties getProperties() {
        if (properties == null) {
            try {

                InputStream is;
                // Debug builds may override the bundled config with a file on external storage
                if (AndroidUtil.isDebugVersion(context)) {
                    File f = new File("/sdcard/" + CONFIG_PROPERTIES);
                    // When the external file is absent, debug builds use the same bundled asset as
                    // release builds.
                    if (f.exists()) {
                        is = new FileInputStream(f);
                    } else {
                        is = context.getAssets().open(CONFIG_PROPERTIES);
                    }
                } else {
                    is = context.getAssets().open(CONFIG_PROPERTIES);
                }

                properties = new Properties();
                // The finally block closes the stream whether or not loading succeeds, on both the
                // file path and the asset path.
                try {
                    properties.load(is);
                } finally {
                    is.close();
                }
                Logger.d(CLASS_TAG, "config.properties: " + properties);
            } catch (IOException e) {
                Logger.e(CLASS_TAG, "Cannot open " + CONFIG_PROPERTIES);
            }
        }
        return properties;
    }

    /**
     * Returns the raw tsm_address value. When the key is missing the field stays null, so every
     * call repeats the lookup and returns null again.
     */
    public String getTsmAddress() {
        if (tsmAddress != null) {
            return tsmAddress;
        } else {

            String str = getProperties().getProperty(SERVER_ADDRESS);
            tsmAddress = str;

            return tsmAddress;
        }
    }

    /**
     * Derives the host from the server address through UrlUtil.extractHostName and caches it once
     * non-null. It always follows tsm_address, so the two cannot be set apart in the config.
     */
    public String getHostName() {
        if (apduHostName != null) {
            return apduHostName;
        } else {
            apduHostName = UrlUtil.extractHostName(getTsmAddress());
            return apduHostName;
        }
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case and false for a missing key
     * or any other text. For example, "TRUE" gives true and "yes" gives false.
     */
    public boolean isMockSEEnabled() {
        if (mockSeEnabled != null) {
            return mockSeEnabled;
        } else {
            String str = getProperties().getProperty(SE_MOCK_ENABLE);
            try {
                mockSeEnabled = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse apdu port");
                mockSeEnabled = DEFAULT_MOCK_ENABLED;
            }

            return mockSeEnabled;
        }
    }

    /**
     * Same parsing as isMockSEEnabled, applied to mock_sms.
     */
    public boolean isMockSMS() {
        if (mockSMS != null) {
            return mockSMS;
        } else {
            String str = getProperties().getProperty(MOCK_SMS);
            try {
                mockSMS = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse apdu port");
                mockSMS = DEFAULT_MOCK_SMS;
            }

            return mockSMS;
        }
    }

    /**
     * Same parsing as isMockSEEnabled, applied to mock_email.
     */
    public boolean isMockEmail() {
        if (mockEmail != null) {
            return mockEmail;
        } else {
            String str = getProperties().getProperty(MOCK_EMAIL);
            try {
                mockEmail = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse apdu port");
                mockEmail = DEFAULT_MOCK_EMAIL;
            }

            return mockEmail;
        }
    }

    /**
     * Inverted default: the result is true unless the ssl key equals "false" ignoring case. A
     * missing key, or a value such as "no", therefore gives true.
     */
    public boolean isSsl() {
        if (mSsl != null) {
            return mSsl;
        } else {
            mSsl = !"FALSE".equalsIgnoreCase(getProperties().getProperty(SSL));

            return mSsl;
        }
    }

    /**
     * Reads socket_events with the same rule, true only for "true" in any letter case.
     */
    public boolean isSocketEvents() {
        if (mSocketEvents != null) {
            return mSocketEvents;
        } else {
            String str = getProperties().getProperty(SOCKET_EVENTS);
            try {
                mSocketEvents = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse socket events");
                mSocketEvents = DEFAULT_SOCKET_EVENTS;
            }

            return mSocketEvents;
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for a missing or non-numeric value such as null
     * or "abc". That selects 9954, which is cached just like a parsed port.
     */
    public int getApduPort() {
        if (apduPort != null) {
            return apduPort;
        } else {
            String str = getProperties().getProperty(APDU_PORT);
            try {
                apduPort = Integer.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse apdu port");
                apduPort = DEFAULT_APDU_PORT;
            }

            return apduPort;
        }
    }

    /**
     * Same pattern as getApduPort, using the event_port key with a fallback of 9956.
     */
    public int getEventPort() {
        if (eventPort != null) {
            return eventPort;
        } else {
            String str = getProperties().getProperty(EVENT_PORT);
            try {
                eventPort = Integer.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse apdu port");
                eventPort = DEFAULT_EVENT_PORT;
            }

            return eventPort;
        }
    }

    /**
     * A missing key leaves the field null, so the lookup is repeated on each call.
     */
    public String getUpdaterAddress() {
        if (updaterAddress != null) {
            return updaterAddress;
        } else {
            updaterAddress = getProperties().getProperty(UPDATER_ADDRESS);
            return updaterAddress;
        }
    }

    /**
     * The config value is in minutes and the cached result is in milliseconds. "30" gives 30 ×
     * 60,000 = 1,800,000 ms; a missing or bad value uses DAY_IN_MINUTES, 1440, which gives
     * 86,400,000 ms.
     */
    public long getUpdateFrequency() {
        if (updateFrequency != null) {
            return updateFrequency;
        } else {
            Long minutes;
            String str = getProperties().getProperty(UPDATE_FREQUENCY);
            try {
                minutes = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse update frequency");
                minutes = DAY_IN_MINUTES;
            }
            updateFrequency = TimeUnit.MINUTES.toMillis(minutes);
            return updateFrequency;
        }
    }

    /**
     * Uses the same minutes-to-milliseconds conversion and one-day fallback as getUpdateFrequency,
     * applied to gift_money_update_frequency.
     */
    public long getGiftMoneyUpdateFrequency() {
        if (gmUpdateFrequency != null) {
            return gmUpdateFrequency;
        } else {
            Long minutes;
            String str = getProperties().getProperty(GIFT_MONEY_UPDATE_FREQUENCY);
            try {
                minutes = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse gift money update frequency");
                minutes = DAY_IN_MINUTES;
            }
            gmUpdateFrequency = TimeUnit.MINUTES.toMillis(minutes);
            return gmUpdateFrequency;
        }
    }

    /**
     * True only when need_api_version reads "true" in any letter case; a missing key gives false.
     */
    public boolean needApiVersion() {
        if (needApiVersion != null) {
            return needApiVersion;
        } else {
            String str = getProperties().getProperty(NEED_API_VERSION);
            needApiVersion = Boolean.valueOf(str);
            if (needApiVersion == null) {
                return false;
            }

            return needApiVersion;
        }
    }

    /**
     * Same rule, applied to remove_se_products_enabled.
     */
    public boolean isRemoveSeProductsEnabled() {
        if (mRemoveSeProductsEnabled != null) {
            return mRemoveSeProductsEnabled;
        } else {
            String str = getProperties().getProperty(REMOVE_SE_PRODUCTS_ENABLED);

            mRemoveSeProductsEnabled = Boolean.valueOf(str);
            if (mRemoveSeProductsEnabled == null) {
                return false;
            }

            return mRemoveSeProductsEnabled;
        }
    }

    /**
     * Any exception while reading, including a failure of the property lookup itself, is swallowed
     * and reported as false. logsEnabled then stays null, so the read is tried again on the next
     * call.
     */
    public boolean logsEnabled() {
        boolean enabled = false;
        if (logsEnabled != null) {
            enabled = logsEnabled;
        } else {
            try {
                String str = getProperties().getProperty(LOGS_ENABLED);

                logsEnabled = Boolean.valueOf(str);
                if (logsEnabled != null) {
                    enabled = logsEnabled;
                }
            } catch (Exception e) {
            }

        }

        return enabled;
    }

    /**
     * The value is in seconds and is cached in milliseconds. "15" gives 15,000 ms; a missing or
     * bad value uses TEN_SECONDS, which gives 10,000 ms.
     */
    public long getWSActiveTimeout() {
        if (wsActiveTimeout != null) {
            return wsActiveTimeout;
        } else {
            Long seconds;
            String str = getProperties().getProperty(WS_ACTIVE_TIMEOUT);
            try {
                seconds = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse wallet service active timeout");
                seconds = TEN_SECONDS;
            }

            wsActiveTimeout = TimeUnit.SECONDS.toMillis(seconds);
            return wsActiveTimeout;
        }
    }

    /**
     * Converts seconds to milliseconds as getWSActiveTimeout does; the fallback
     * ONE_MINUTE_IN_SECONDS gives 60,000 ms.
     */
    public long getWSPassiveTimeout() {
        if (wsPassiveTimeout != null) {
            return wsPassiveTimeout;
        } else {
            Long seconds;
            String str = getProperties().getProperty(WS_PASSIVE_TIMEOUT);
            try {
                seconds = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse wallet service passive timeout");
                seconds = ONE_MINUTE_IN_SECONDS;
            }

            wsPassiveTimeout = TimeUnit.SECONDS.toMillis(seconds);
            return wsPassiveTimeout;
        }
    }

    /**
     * Same conversion; the fallback FIVE_MINUTES_IN_SECONDS, 300 s, gives 300,000 ms.
     */
    public long getWSLongPassiveTimeout() {
        if (wsLongPassiveTimeout != null) {
            return wsLongPassiveTimeout;
        } else {
            Long secs;
            String str = getProperties().getProperty(WS_LONG_PASSIVE_TIMEOUT);
            try {
                secs = Long.valueOf(str);

            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse wallet service long passive timeout");
                secs = FIVE_MINUTES_IN_SECONDS;
            }

            wsLongPassiveTimeout = TimeUnit.SECONDS.toMillis(secs);
            return wsLongPassiveTimeout;
        }
    }

    /**
     * A missing ws_mock_installed key yields false, since Boolean.valueOf maps null to false.
     */
    public boolean isWSMockInstalled() {
        if (wsMockInstalled != null) {
            return wsMockInstalled;
        } else {
            String str = getProperties().getProperty(WS_MOCK_INSTALLED);
            try {
                wsMockInstalled = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse wallet service long passive timeout");
                wsMockInstalled = DEFAULT_WS_MOCK_INSTALLED;
            }
            return wsMockInstalled;
        }
    }

    /**
     * Same conversion; the fallback ONE_HOUR_IN_SECONDS, 3600 s, gives 3,600,000 ms.
     */
    public long getWSVeryLongPassiveTimeout() {
        if (wsVeryLongPassiveTimeout != null) {
            return wsVeryLongPassiveTimeout;
        } else {
            Long secs;
            String str = getProperties().getProperty(WS_VERY_LONG_PASSIVE_TIMEOUT);
            try {
                secs = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse wallet service very long passive timeout");
                secs = ONE_HOUR_IN_SECONDS;
            }

            wsVeryLongPassiveTimeout = TimeUnit.SECONDS.toMillis(secs);
            return wsVeryLongPassiveTimeout;
        }
    }

    /**
     * Reads minutes and caches milliseconds, so "2" gives 120,000 ms. On a missing or bad value it
     * returns defaultValue unchanged and uncached. The caller's default is passed through in
     * whatever unit the caller uses, and the parse is tried again on the next call.
     */
    public long getAnalyticsIdentityUpdateInterval(long defaultValue) {
        if (analyticsIdentityUpdateInterval != -1) {
            return analyticsIdentityUpdateInterval;
        } else {
            Long minutes;
            String str = getProperties().getProperty(ANALYTICS_IDENTITY_UPDATE_INTERVAL);
            try {
                minutes = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse " + ANALYTICS_IDENTITY_UPDATE_INTERVAL);
                return defaultValue;
            }
            analyticsIdentityUpdateInterval = TimeUnit.MINUTES.toMillis(minutes);
            return analyticsIdentityUpdateInterval;
        }
    }

    /**
     * Not cached: each call reads custom_fingerprint from the Properties object and returns null
     * when the key is absent.
     */
    public String getCustomFingerprint() {
        return getProperties().getProperty(CUSTOM_FINGERPRINT);
    }

    /**
     * Like getCustomFingerprint, this and getSftpUser read the Properties object on every call and
     * may return null.
     */
    public String getSftpHost() {
        return getProperties().getProperty(SFTP_HOST);
    }

    public String getSftpUser() {
        return getProperties().getProperty(SFTP_USER);
    }

    /**
     * Falls back to -1 when sftp_port is missing or non-numeric. "22" gives 22, while a missing
     * key gives -1.
     */
    public int getSftpPort() {
        if (sftpPort != null) {
            return sftpPort;
        } else {
            String str = getProperties().getProperty(SFTP_PORT);
            try {
                sftpPort = Integer.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse sftp port");
                sftpPort = DEFAULT_SFTP_PORT;
            }

            return sftpPort;
        }
    }

    /**
     * Any value present under mifare_id is returned unchanged; only an absent key selects
     * DEFAULT_MIFARE_ID.
     */
    public String getMockMifareId() {
        if (mMifareId != null) {
            return mMifareId;
        } else {
            mMifareId = getProperties().getProperty(MOCK_MIFARE_ID);
            if (mMifareId == null) {
                mMifareId = DEFAULT_MIFARE_ID;
            }
            return mMifareId;
        }
    }

    /**
     * Same parsing, true only for "true" in any letter case; a missing skip_hce_feature_check key
     * returns false.
     */
    public boolean getSkipHCEFeatureCheck() {
        if (mSkipHCEFeatureCheck != null) {
            return mSkipHCEFeatureCheck;
        } else {
            String str = getProperties().getProperty(SKIP_HCE_FEATURE_CHECK);
            try {
                mSkipHCEFeatureCheck = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse skip hce feature check");
                mSkipHCEFeatureCheck = false;
            }

            return mSkipHCEFeatureCheck;
        }
    }

    /**
     * Reads the key "auth"; DEFAULT_AUTH holds the key name, not a default value.
     * Boolean.parseBoolean gives the same true-only-for-"true" result as Boolean.valueOf.
     */
    public boolean isAuthorized() {
        if (auth != null) {
            return auth;
        } else {
            String str = getProperties().getProperty(DEFAULT_AUTH);
            try {
                auth = Boolean.parseBoolean(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse default authorization");
                auth = false;
            }

            return auth;
        }
    }

    /**
     * dump_local is parsed the same way, so a missing key gives false.
     */
    public boolean isDumpTestModeOn() {
        if (dumpLocalMode != null) {
            return dumpLocalMode;
        } else {
            String str = getProperties().getProperty(DUMP_LOCAL);
            try {
                dumpLocalMode = Boolean.parseBoolean(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse dump local mode");
                dumpLocalMode = false;
            }

            return dumpLocalMode;
        }
    }

    /**
     * Parsed like isDumpTestModeOn, but nothing is logged on the catch path, unlike the other
     * boolean getters.
     */
    public boolean isOperationsUnavailable() {
        if (mOperationsUnavailable != null) {
            return mOperationsUnavailable;
        } else {
            String str = getProperties().getProperty(OPEARTIONS_UNAVAILABLE);
            try {
                mOperationsUnavailable = Boolean.parseBoolean(str);
            } catch (Exception e) {
                mOperationsUnavailable = false;
            }

            return mOperationsUnavailable;
        }
    }

    /**
     * Returns -1 when sdk_version is missing or is not a whole number. For example, "28" gives 28
     * and "3.1" gives -1.
     */
    public long getSdkVersion() {
        if (mSdkVersion != null) {
            return mSdkVersion;
        } else {
            String str = getProperties().getProperty(SDK_VERSION);
            try {
                mSdkVersion = Long.parseLong(str);
            } catch (Exception e) {
                mSdkVersion = -1L;
            }

            return mSdkVersion;
        }
    }

    /**
     * A missing no_gcm key gives false, and the result is cached for the life of the process.
     */
    public boolean isNoGcm() {
        if (mNoGcm != null) {
            return mNoGcm;
        } else {
            String str = getProperties().getProperty(NO_GCM);
            try {
                mNoGcm = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse no gcm");
                mNoGcm = false;
            }

            return mNoGcm;
        }
    }

    /**
     * A missing certificate_failure key gives false, and the result is cached like the other
     * flags.
     */
    public boolean isCertificateFailure() {
        if (mCertificateFailure != null) {
            return mCertificateFailure;
        } else {
            String str = getProperties().getProperty(CERTIFICATE_FAILURE);
            try {
                mCertificateFailure = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse no certificate_failure");
                mCertificateFailure = false;
            }

            return mCertificateFailure;
        }
    }

    /**
     * A missing fake_payment key gives false. The mFakePayment field is cached the same way as the
     * other flags.
     */
    public boolean isFakePayment() {
        if (mFakePayment != null) {
            return mFakePayment;
        } else {
            String str = getProperties().getProperty(FAKE_PAYMENT);
            try {
                mFakePayment = Boolean.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse no fake_payment");
                mFakePayment = false;
            }

            return mFakePayment;
        }
    }

    /**
     * Unlike the other duration getters, the parsed number is cached and returned with no TimeUnit
     * conversion. A missing or bad value gives 10, from DEFAULT_TRANSPORT_CARDISSUE_TIMEOUT.
     */
    public long getTransportCardIssueTimeout() {
        if (mTransportCardIssueTimeout != null) {
            return mTransportCardIssueTimeout;
        } else {
            Long minutes;
            String str = getProperties().getProperty(TRANSPORT_CARD_ISSUE_TIMEOUT);
            try {
                minutes = Long.valueOf(str);
            } catch (Exception e) {
                Logger.e(CLASS_TAG, "Cannot parse transport card issue timeout");
                minutes = DEFAULT_TRANSPORT_CARDISSUE_TIMEOUT;
            }

            mTransportCardIssueTimeout = minutes;
            return mTransportCardIssueTimeout;
        }
    }
}
