package com.ixnebex.mobilewallet.connectivity;

import android.text.TextUtils;
import android.util.Base64;

import com.ixnebex.config.MWConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * данный класс реализует пининг сертификатов серверов кошелька
 */
public class SimpleCertificatePinner {

    public static final String EVRITRO_HOST = "walletvendor.example";
    private static final String CERTIFICATE_PIN = "BDcaxW9kMs0JzW3LzT9zgbeY1hmpgphyX1bUV/qU+hI=";

    /**
     * Производит пининг сертификата
     *
     * @param host
     * @param certificates
     * @throws CertificateException в случае несоответствия сертификата
     */
    public static void pinCertificate(String host, Certificate[] certificates) throws CertificateException, NoSuchAlgorithmException {
        // An empty host, or one that does not end with EVRITRO_HOST, is not pinned and returns
        // without a check.
        if ((TextUtils.isEmpty(host)) || (!host.endsWith( EVRITRO_HOST ))) {
            return;
        }

        // With no certificates there is nothing to compare, so this also returns without an error.
        if ((certificates == null) || (certificates.length == 0)) {
            return;
        }

        boolean certificateMatched = false;
        // Passes if any certificate in the chain has a public key whose SHA-256 digest,
        // Base64-encoded without line breaks, equals the expected pin.
        for (Certificate certificate : certificates) {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            byte[] spki = certificate.getPublicKey().getEncoded();
            String publicKeyBase64 = Base64.encodeToString(digest.digest(spki), Base64.NO_WRAP);
            String expectedPin = CERTIFICATE_PIN;
            // When the config reports certificate failure, a different expected value replaces
            // CERTIFICATE_PIN for the comparison.
            if ( MWConfig.getInstance().isCertificateFailure())
                expectedPin = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
            if (expectedPin.equals(publicKeyBase64)) {
                certificateMatched = true;
                break;
            }
        }

        if (!certificateMatched) {
            throw new CertificateException("Certificate pinning failed");
        }
    }

}
