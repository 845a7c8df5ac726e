package com.evritro.wallet.sdk.responsecontracts.usage.serviceinfo;

/**
 * Keys of the captcha for SP identification response.
 */
public class MWAPICaptchaForSpIdentificationResponseContract {
    /**
     * captchaImage(String) params for CaptchaForSpIdentificationResponse.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String KEY_CAPTCHA = "captchaImage";

    /**
     * captchaSessionId(String) params for
     * CaptchaForSpIdentificationResponse.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String KEY_CAPTCHA_SESSION_ID = "captchaSessionId";

    /**
     * captchaId(String) params for CaptchaForSpIdentificationResponse.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String KEY_CAPTCHA_ID = "captchaId";
}
