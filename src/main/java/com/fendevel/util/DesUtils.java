/*
 * Converts text and key to UTF-8 bytes, builds a DES key through SecretKeyFactory, encrypts once,
 * and Base64-encodes the result with - and _ in place of + and /; = padding remains.
 */
package com.fendevel.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密工具: 用于生成个人二维码链接中的加密用户id。
 */
public class DesUtils {

    /**
     * DES/ECB/PKCS5Padding 加密, 密钥取 key 的前 8 个字节(UTF-8)。
     * 结果为 URL 安全的 Base64 (不换行), 可直接拼在链接路径后面。
     */
    public static String encryptDES(String encryptString, String encryptKey) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            // DESKeySpec uses only the first 8 bytes and throws InvalidKeyException if there are
            // fewer, which surfaces below as IllegalArgumentException.
            DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes(utf8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            // PKCS5 always adds 1 to 8 bytes, so 5 input bytes give 8 and 8 give 16.
            byte[] encrypted = cipher.doFinal(encryptString.getBytes(utf8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns checked crypto failures into an unchecked exception, so callers never receive
            // null.
            throw new IllegalArgumentException("DES 加密失败", e);
        }
    }
}
