package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import storage.StorageHelper;
import storage.FileHelper;
import crypto.CryptoUtils;
import util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stores string values encrypted under CryptoUtils.defaultKey(), either in Context-backed storage
 * or as fields of a JSON file. Every failure is swallowed: readers return null, writers do
 * nothing.
 */
public class a_2 {
   public static String a(Context context, String str, String str2) {
      if (context != null && !StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2)) {
         try {
            // An empty default makes a missing entry and an empty stored value both return null,
            // not an empty string.
            str = StorageHelper.readString(context, str, str2, "");
            if (StringUtils.isEmpty(str)) {
               return null;
            } else {
               str = CryptoUtils.decrypt(CryptoUtils.defaultKey(), str);
               return str;
            }
         } catch (Throwable e) {
            return null;
         }
      } else {
         return null;
      }
   }

   public static String a(String str, String str2) {
      // The file overloads lock on the class, so a read never sees a half-written file from the
      // write overload.
      synchronized (a_2.class) {
         if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2)) {
            try {
               String content = FileHelper.read(str);
               if (StringUtils.isEmpty(content)) {
                  return null;
               }
               // getString throws when the key is absent, and the catch below turns that into
               // null.
               str = (new JSONObject(content)).getString(str2);
               if (StringUtils.isEmpty(str)) {
                  return null;
               }
               return CryptoUtils.decrypt(CryptoUtils.defaultKey(), str);
            } catch (Throwable e) {
               return null;
            }
         }
         return null;
      }
   }

   /**
    * A null or empty value is still passed to encrypt; what gets stored then depends on
    * CryptoUtils.
    */
   public static void a(Context context, String str, String str2, String str3) {
      if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2) && context != null) {
         try {
            str3 = CryptoUtils.encrypt(CryptoUtils.defaultKey(), str3);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put(str2, str3);
            StorageHelper.writeStrings(context, str, hashMap);
         } catch (Throwable e) {
            // write failures are ignored
         }
      }
   }

   public static void a(String str, String str2, String str3) {
      synchronized (a_2.class) {
         if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2)) {
            try {
               String content = FileHelper.read(str);
               JSONObject json = new JSONObject();
               // Other keys already in the file are kept, and only str2 is replaced. Content that
               // is not valid JSON is dropped, so the rewrite keeps just this key.
               if (StringUtils.isNotEmpty(content)) {
                  try {
                     json = new JSONObject(content);
                  } catch (Exception e) {
                     // unreadable content is replaced by a fresh object
                     json = new JSONObject();
                  }
               }
               json.put(str2, CryptoUtils.encrypt(CryptoUtils.defaultKey(), str3));
               FileHelper.write(str, json.toString());
            } catch (Throwable e) {
               // write failures are ignored
            }
         }
      }
   }
}
