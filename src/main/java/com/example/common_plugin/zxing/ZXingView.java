/*
 * Plugs zxing into the scanner view: each preview frame is wrapped as a luminance source and
 * decoded for a QR code.
 */
package com.example.common_plugin.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.example.common_plugin.core.QRCodeView;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The scanner view that decodes camera frames with zxing.
 */
public class ZXingView extends QRCodeView {

   public ZXingView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected String processData(byte[] data, int width, int height) {
      // The crop is the whole frame and it is not mirrored; the source reads only the leading Y
      // plane of the NV21 data.
      return QRCodeDecoder.decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
   }
}
