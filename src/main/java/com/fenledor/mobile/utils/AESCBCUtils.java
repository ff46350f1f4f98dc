package com.fenledor.mobile.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV shared with the SDK server. Cipher text travels as
 * Base64 text.
 */
public class AESCBCUtils {

    private static final String KEY = "fenledor2024zwsk";
    private static final String IV = "zwsdk-iv-1234567";
    private static AESCBCUtils instance;

    /**
     * The object holds no state, so every instance behaves the same even if two get built.
     */
    public static AESCBCUtils getInstance() {
        if (instance == null) {
            instance = new AESCBCUtils();
        }
        return instance;
    }

    /**
     * Base64 of the cipher text of the UTF-8 text; null on failure.
     */
    public String encrypt(String text) {
        try {
            // A new Cipher on each call, because a Cipher keeps state between init and doFinal. A
            // shared one could not serve two callers at once.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the receiver
            // must accept line breaks.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of Base64 cipher text; null on failure.
     */
    public String decrypt(String base64) {
        try {
            // A null or non-Base64 input, a wrong key or bad padding all throw, and all end up as
            // null.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64, Base64.DEFAULT));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV are 16 ASCII characters each, so their UTF-8 bytes are 16 long. That
        // gives AES-128 and the one IV size CBC accepts.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * "k=v&k=v" in the map's order, values URL-encoded; a null value is sent empty.
     */
    public static String asUrlParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // Keys are appended as given, without URL encoding.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(entry.getKey()).append("=").append(value);
            }
        }
        return builder.toString();
    }
}
