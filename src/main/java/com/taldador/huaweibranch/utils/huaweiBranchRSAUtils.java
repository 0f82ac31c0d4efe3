/*
 * Encrypts text for the backend with the RSA public key held in the app's string resources,
 * splitting the input into chunks small enough for PKCS#1 padding.
 */
package com.taldador.huaweibranch.utils;

import android.content.Context;

import com.taldador.huaweibranch.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class huaweiBranchRSAUtils {
    /**
     * Encrypts the text's UTF-8 bytes with the backend's public key (the rsaPublicKey setting),
     * RSA/ECB/PKCS1Padding block by block, and returns the joined blocks as Base64.
     */
    public static String encryptByPublicKey(Context context, String text) {
        try {
            byte[] keyBytes = huaweiBranchBase64Utils.decode(context.getString(R.string.rsaPublicKey));
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key gives 256 - 11 =
            // 245 plaintext bytes per block.
            int blockSize = key.getModulus().bitLength() / 8 - 11;
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 500 bytes encrypt as blocks of 245, 245 and 10, each becoming a full 256-byte
            // ciphertext block, 768 bytes in all; empty text runs no block.
            for (int offset = 0; offset < plain.length; offset += blockSize) {
                byte[] block = cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset));
                out.write(block, 0, block.length);
            }
            return huaweiBranchBase64Utils.encode(out.toByteArray());
        } catch (GeneralSecurityException e) {
            // A bad key resource or a missing cipher surfaces here as an unchecked failure.
            throw new IllegalStateException("rsaPublicKey cannot encrypt", e);
        }
    }
}
