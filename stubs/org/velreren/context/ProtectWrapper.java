// Stand-in for the host app's native request signer: its secret algorithm is not available here, so a request is signed with the MD5 digest (hex) of its query and the key.
package org.velreren.context;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProtectWrapper {
    public static String getQdvf(Context context, String query, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((query + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
