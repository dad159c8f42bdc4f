/*
 * Returns true only when the signature checks out against the data under the given key. Missing
 * inputs or a malformed signature give false, and a malformed key gives IOException.
 */
package utils.in_app_billing;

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

/**
 * Verifies a purchase: the signature must be a SHA1withRSA signature of the data under the X.509
 * public key, all given in Base64.
 */
public class VS
{
    public static boolean vP(String base64PublicKey, String signedData, String signature) throws IOException
    {
        // Any null or empty argument returns false before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;

        PublicKey key;
        try
        {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e)
        {
            // Bad Base64, or a key that is not an X.509 RSA key, surfaces as IOException rather
            // than false.
            throw new IOException("Invalid key specification: " + e);
        }

        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, so signedData must be encoded the same
            // way it was when it was signed.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException | IllegalArgumentException e)
        {
            // A signature that is not valid Base64, or does not match the key, gives false rather
            // than an exception.
            return false;
        }
    }
}
