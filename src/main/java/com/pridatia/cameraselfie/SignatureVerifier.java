/*
 * Checks an RSA signature over a string against a Base64 X.509 public key. verifyLicense rejects
 * empty input, parses the key with parsePublicKey and passes it to verifySignature, which checks
 * the signature with SHA1withRSA.
 */
package com.pridatia.cameraselfie;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class SignatureVerifier {

    /**
     * A key that isn't a valid X.509 encoding throws IOException; a missing RSA algorithm is
     * rethrown unchecked.
     */
    public static PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String encodedSignature) {
        Signature sig;
        byte[] signature = null;
        try {
            // Signature text that won't decode gives false instead of an exception.
            signature = Base64.decode(encodedSignature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signer must have signed the same
            // bytes.
            sig.update(signedData.getBytes());
            return sig.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
        }
        // Reached when the key is rejected or verification throws SignatureException.
        return false;
    }

    public static boolean verifyLicense(String key, String signedData, String signature) throws IOException {
        // Null or empty in any argument returns false before any parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(key) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey = parsePublicKey(key);
        return verifySignature(publicKey, signedData, signature);
    }
}
