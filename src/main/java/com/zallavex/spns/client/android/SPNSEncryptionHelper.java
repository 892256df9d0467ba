/*
 * Keeps the device's encryption keys in SPNSPreferences and opens encrypted push payloads. getKeys
 * makes the keys on the first call that finds no private key, and every reader of the keys goes
 * through it. decryptFromJwt parses the JWE and decrypts it with the stored private key. It then
 * checks the inner signature with the remote public key from the preferences and copies the claims
 * into a string map. Keys are stored as Base64 without line breaks: the private key in PKCS#8 form
 * and the public key in X.509 form.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.ECDHDecrypter;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Push payload encryption. The device has an EC P-256 key pair and an auth secret, made once and
 * sent on registration. An encrypted push carries one data entry, SPNS-JWT: a JWE (ECDH-ES) for the
 * device's public key whose payload is a JWT signed (ES256) with the key the remote configuration
 * gives; its claims are the message data.
 */
public class SPNSEncryptionHelper
{
    private static final String PAYLOAD_KEY = "SPNS-JWT";
    private static final String KEY_PUBLIC_KEY = "encryptionPublicKey";
    private static final String KEY_PRIVATE_KEY = "encryptionPrivateKey";
    private static final String KEY_AUTH_SECRET = "encryptionAuthSecret";

    public static boolean isEncryptionEnabled(Context context)
    {
        // Boolean.TRUE.equals makes an unset or null setting count as off.
        return Boolean.TRUE.equals(SPNSPreferences.getInstance(context).isEncryptionEnabled());
    }

    public static boolean isPayloadEncrypted(Map<String, String> data)
    {
        // Null data or a missing or empty SPNS-JWT entry counts as not encrypted.
        return data != null && !TextUtils.isEmpty(data.get(PAYLOAD_KEY));
    }

    public static String getPublicKeyStr(Context context)
    {
        return getKeys(context).getString(KEY_PUBLIC_KEY, null);
    }

    public static String getAuthSecretStr(Context context)
    {
        return getKeys(context).getString(KEY_AUTH_SECRET, null);
    }

    public static Map<String, String> decryptFromJwt(Context context, Map<String, String> data) throws SPNSException
    {
        SPNSPreferences preferences = getKeys(context);
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // Both keys are rebuilt on each call from their stored Base64 text; any parse error
            // lands in the generic catch below.
            ECPrivateKey privateKey = (ECPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(decode(preferences.getString(KEY_PRIVATE_KEY, null))));
            ECPublicKey remoteKey = (ECPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(decode(preferences.getEncryptionRemotePublicKey())));

            JWEObject jwe = JWEObject.parse(data.get(PAYLOAD_KEY));
            jwe.decrypt(new ECDHDecrypter(privateKey));
            SignedJWT jwt = jwe.getPayload().toSignedJWT();
            // A payload that is not a signed JWT (toSignedJWT gives null) is refused the same way
            // as a bad signature.
            if (jwt == null || !jwt.verify(new ECDSAVerifier(remoteKey)))
                throw new SPNSException("The push payload signature is not valid.");

            Map<String, String> result = new HashMap<>();
            for (Map.Entry<String, Object> claim : jwt.getJWTClaimsSet().getClaims().entrySet())
                result.put(claim.getKey(), String.valueOf(claim.getValue()));
            return result;
        }
        catch (SPNSException e)
        {
            // Rethrown as it is, so the signature message is not wrapped by the catch below.
            throw e;
        }
        catch (Exception e)
        {
            // Any other exception, from key parsing, JWE parsing or decryption, becomes one
            // SPNSException that keeps the cause.
            throw new SPNSException("Failed to decrypt the push payload.", e);
        }
    }

    private static byte[] decode(String value)
    {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    private static String encode(byte[] value)
    {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * Makes the key pair and auth secret on first use.
     */
    private static synchronized SPNSPreferences getKeys(Context context)
    {
        SPNSPreferences preferences = SPNSPreferences.getInstance(context);
        if (TextUtils.isEmpty(preferences.getString(KEY_PRIVATE_KEY, null)))
        {
            try
            {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair keyPair = generator.generateKeyPair();
                byte[] authSecret = new byte[16];
                new SecureRandom().nextBytes(authSecret);
                preferences.putString(KEY_PRIVATE_KEY, encode(keyPair.getPrivate().getEncoded()));
                preferences.putString(KEY_PUBLIC_KEY, encode(keyPair.getPublic().getEncoded()));
                preferences.putString(KEY_AUTH_SECRET, encode(authSecret));
                // All three values go out in one apply. Since the method is synchronized on the
                // class, two callers cannot each make a key pair.
                preferences.apply();
            }
            catch (Exception e)
            {
                // No keys: getPublicKeyStr and getAuthSecretStr answer null and nothing is sent.
            }
        }
        return preferences;
    }
}
