package com.example.common_plugin.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR decoding with zxing, for camera frames and picked images.
 */
public class QRCodeDecoder {
   /**
    * Filled once in the static block and only read afterwards.
    */
   private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

   static {
      // TRY_HARDER trades speed for more found codes, and it applies to every camera frame.
      HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      // codes without an ECI marker are read as UTF-8, which is what Chinese text uses
      HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
   }

   /** The text of the QR code in bitmap; null when bitmap is null or holds no code. */
   public static String decodeQRCode(Bitmap bitmap) {
      if (bitmap == null) {
         return null;
      }
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // One int per pixel: a 1080x1920 bitmap needs 2,073,600 ints, about 8.3 MB.
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      return decode(new RGBLuminanceSource(width, height, pixels));
   }

   /**
    * Package-private; ZXingView reaches it from the same package.
    */
   static String decode(LuminanceSource source) {
      try {
         // A new reader on every call, so calls share no decoder state.
         return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
      } catch (ReaderException e) {
         return null;
      }
   }
}
