/*
 * Checks a base64 RSA signature over a string with a base64 public key, using the platform's
 * Signature and KeyFactory. verify decodes the key through decodeKey, then the signature, and then
 * runs the check. Malformed key input is reported as IOException, while everything wrong with the
 * data or signature gives false.
 */
package com.obrevex.opalsense.app.utility.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Signatures {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private Signatures() {
    }

    /**
     * Checks the SHA1withRSA signature (base64) of signedData against the base64 X.509 public
     * key. Empty data or signature, or a signature that does not match or decode, gives false. A
     * key that does not decode throws IOException.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // This runs before the key is decoded, so empty data or an empty signature gives false
        // even when the key is bad.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }

        // A key that is missing or does not decode throws IOException here, before the signature
        // is looked at.
        PublicKey key = decodeKey(base64PublicKey);

        byte[] signatureBytes;
        try {
            // Base64.decode throws IllegalArgumentException on bad base64, which counts as a
            // failed check.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The signature is checked over the UTF-8 bytes of signedData, so those must be the
            // bytes that were signed.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is a platform problem rather than a bad signature, so it escapes
            // as an unchecked exception instead of false.
            throw new RuntimeException(e);
        } catch (GeneralSecurityException e) {
            // Covers InvalidKeyException and SignatureException, for example a key that cannot
            // verify or a malformed signature blob.
            return false;
        }
    }

    private static PublicKey decodeKey(String base64PublicKey) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey)) {
            throw new IOException("No public key");
        }

        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The key bytes must be a DER-encoded X.509 SubjectPublicKeyInfo.
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid public key", e);
        }
    }
}
