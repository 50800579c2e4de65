/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode. A fresh random IV is placed in front of
 * the cipher text and the pair is Base64-encoded, so decrypt can recover the IV from its own
 * input. Both directions derive the key from the key text in the same way, so a text decrypts only
 * with the key text that encrypted it.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a 128-bit key taken from the SHA-256 of the key text. The Base64 result holds a
 * random 16-byte IV followed by the cipher text.
 */
public class CryptoUtils {
   private static final String DEFAULT_KEY = "apmobilesecuritysdk";
   private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
   private static final int IV_SIZE = 16;

   public static String defaultKey() {
      return DEFAULT_KEY;
   }

   public static String encrypt(String key, String text) throws GeneralSecurityException {
      byte[] iv = new byte[IV_SIZE];
      // A new IV for each call makes equal texts encrypt to different outputs.
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
      byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      // copyOf copies the IV and zero-fills up to the full length, and arraycopy then fills that
      // tail. For example, 5 text bytes pad to 16 cipher bytes, giving 32 bytes before Base64.
      byte[] result = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
      System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
      // NO_WRAP keeps the output on one line; decrypt decodes with the same flag.
      return Base64.encodeToString(result, Base64.NO_WRAP);
   }

   public static String decrypt(String key, String text) throws GeneralSecurityException {
      byte[] data = Base64.decode(text, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      // The first 16 decoded bytes are the IV; input shorter than that throws.
      cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_SIZE));
      return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), StandardCharsets.UTF_8);
   }

   private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      // Only the first 16 of the 32 digest bytes are kept, which gives a 128-bit AES key.
      return new SecretKeySpec(digest, 0, 16, "AES");
   }
}
