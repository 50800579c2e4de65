/*
 * Saves and loads strings encrypted with CryptoUtils' default key, either in named key-value
 * storage reached through a Context or as one entry of a JSON object kept in a file. Values are
 * encrypted before each write and decrypted after each read. The two file methods lock on the
 * class object, so a file read cannot interleave with the read-modify-write of a save here. Bad
 * arguments and any thrown error become null or a silent no-op.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import storage.StorageHelper;
import storage.FileHelper;
import crypto.CryptoUtils;
import util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a_2 {
   /**
    * Returns null for a null context, an empty name or key, a missing or empty stored value (read
    * with "" as the default), or any failure, including in decryption.
    */
   public static String a(Context context, String name, String key) {
      if (context != null && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(key)) {
         try {
            String value = StorageHelper.readString(context, name, key, "");
            if (StringUtils.isEmpty(value)) {
               return null;
            } else {
               return CryptoUtils.decrypt(CryptoUtils.defaultKey(), value);
            }
         } catch (Throwable e) {
            return null;
         }
      } else {
         return null;
      }
   }

   public static String a(String path, String key) {
      synchronized (a_2.class) {
         if (!StringUtils.isEmpty(path) && !StringUtils.isEmpty(key)) {
            try {
               String content = FileHelper.read(path);
               if (StringUtils.isEmpty(content)) {
                  return null;
               }
               // getString throws when the key is absent, and the catch below turns that into
               // null, as it does for malformed JSON.
               String value = new JSONObject(content).getString(key);
               if (StringUtils.isEmpty(value)) {
                  return null;
               }
               return CryptoUtils.decrypt(CryptoUtils.defaultKey(), value);
            } catch (Throwable e) {
               return null;
            }
         }
         return null;
      }
   }

   public static void a(Context context, String name, String key, String value) {
      if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(key) && context != null) {
         try {
            Map<String, String> values = new HashMap<>();
            // Only this one entry is passed to writeStrings; a null value goes to encrypt as is,
            // and any resulting error is swallowed.
            values.put(key, CryptoUtils.encrypt(CryptoUtils.defaultKey(), value));
            StorageHelper.writeStrings(context, name, values);
         } catch (Throwable e) {
            // write failures are ignored
         }
      }
   }

   public static void a(String path, String key, String value) {
      synchronized (a_2.class) {
         if (!StringUtils.isEmpty(path) && !StringUtils.isEmpty(key)) {
            try {
               // Reading first lets the keys already in the file be carried into the rewritten
               // file.
               String content = FileHelper.read(path);
               JSONObject json = new JSONObject();
               // Other keys already in the file are kept, and only key is replaced. Content that
               // is not valid JSON is dropped, so the rewrite keeps just this key.
               if (StringUtils.isNotEmpty(content)) {
                  try {
                     json = new JSONObject(content);
                  } catch (Exception e) {
                     // unreadable content is replaced by a fresh object
                     json = new JSONObject();
                  }
               }
               json.put(key, CryptoUtils.encrypt(CryptoUtils.defaultKey(), value));
               FileHelper.write(path, json.toString());
            } catch (Throwable e) {
               // write failures are ignored
            }
         }
      }
   }
}
