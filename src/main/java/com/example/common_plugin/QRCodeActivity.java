/*
 * Full-screen camera scanner that reads a QR code either live through a ZXingView or from an image
 * picked from the gallery, and hands the result to the caller. It registers itself as the view's
 * delegate, so the view calls back on a successful scan or on a camera permission denial. Each
 * outcome sends a map with pluginKey, state (1 for success, 2 for failure), msg and result through
 * ResultSender, vibrates, turns the torch off and finishes. The camera runs between onStart and
 * onStop, and ResultReporter receives state 1 on creation and state 2 on destruction.
 */
package com.example.common_plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.common_plugin.core.QRCodeView;
import com.example.common_plugin.zxing.ZXingView;
import com.example.common_plugin.zxing.QRCodeDecoder;

import plugins.PluginDrawables;
import plugins.PluginIds;
import plugins.PluginLayouts;
import plugins.ResultReporter;
import plugins.ResultSender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRCodeActivity extends Activity implements QRCodeView.Delegate {
   private LinearLayout torchLayout;
   private ImageView pickImageButton;
   private LinearLayout backLayout;
   private ZXingView scanView;
   private ImageView torchIcon;
   private TextView torchLabel;
   private ImageView closeButton;
   private Activity activity;
   private Vibrator vibrator;
   /**
    * Mirrors whether the flashlight is on; every path that closes the flashlight resets this flag,
    * the torch icon and the torch label together.
    */
   boolean torchOn = false;
   String[] permissions = new String[]{"android.permission.CAMERA"};
   List<String> deniedPermissions = new ArrayList<>();
   /**
    * Request code for the gallery pick; onActivityResult ignores results that carry any other
    * code.
    */
   private final int requestCode = 10000;
   private Map<String, Object> resultMap = new HashMap<>();
   private String imgPath = "";
   private String backPath = "";
   private String pluginKey = "";

   /**
    * Collects the permissions not yet granted and, if there are any, asks the system for the full
    * list with request code 1.
    */
   private void requestCameraPermission() {
      this.deniedPermissions.clear();
      for (int i = 0; i < this.permissions.length; i++) {
         // The request asks for the whole array, not just the denied entries.
         if (ContextCompat.checkSelfPermission(this, this.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
            this.deniedPermissions.add(this.permissions[i]);
         }
      }

      if (this.deniedPermissions.size() > 0) {
         ActivityCompat.requestPermissions(this, this.permissions, 1);
      }

   }

   /**
    * Decodes the image at uri in two passes: first only its bounds, then the pixels, with a sample
    * size chosen from those bounds so that a large photo is scaled down while it is decoded.
    * Returns null when the pixel decode throws or loadBitmap yields nothing.
    */
   public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      loadImageBounds(context, uri, options);

      // grow the sample size until both sides fit within 1.4 times the requested size
      int sampleSize;
      // The search uses integer division and counts up from 1. For example, a 1600x1200 image with
      // a 400x400 limit fails at 1 and at 2, where the width of 800 exceeds 560. At 3 the width is
      // 533, within 560, and the height is 400, within 400, so the sample size is 3.
      for(sampleSize = 1; sampleSize < Integer.MAX_VALUE; ++sampleSize) {
         if (options.outWidth / sampleSize <= maxWidth || options.outWidth / sampleSize <= maxWidth * 1.4D) {
            if (options.outHeight / sampleSize <= maxHeight) {
               break;
            }

            if (options.outHeight / sampleSize <= maxHeight * 1.4D) {
               break;
            }
         }
      }

      options.inSampleSize = sampleSize;
      options.inJustDecodeBounds = false;
      // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, and has no alpha
      // channel.
      options.inPreferredConfig = Bitmap.Config.RGB_565;

      Bitmap bitmap;
      try {
         bitmap = loadBitmap(context, uri, options);
      } catch (Throwable e) {
         e.printStackTrace();
         bitmap = null;
      }

      return bitmap;
   }

   /**
    * Hides the status and navigation bars and lays content out behind them; onWindowFocusChanged
    * calls this again whenever the window regains focus.
    */
   private void hideSystemUi() {
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
   }

   /**
    * Fills the size fields of options by decoding through the ContentResolver, and opens only
    * content and file uris. A null uri or any other scheme returns with options untouched, and
    * errors while opening or decoding are logged, not thrown.
    */
   private static void loadImageBounds(Context context, Uri uri, BitmapFactory.Options options) {
      if (uri == null) {
         return;
      }

      String scheme = uri.getScheme();
      if (!"content".equals(scheme) && !"file".equals(scheme)) {
         if ("android.resource".equals(scheme)) {
            Log.w("resolveUri", "Unable to close content: " + uri);
         } else {
            Log.w("resolveUri", "Unable to close content: " + uri);
         }
         return;
      }

      InputStream stream = null;
      try {
         stream = context.getContentResolver().openInputStream(uri);
         BitmapFactory.decodeStream(stream, null, options);
      } catch (Exception e) {
         Log.w("resolveUri", "Unable to open content: " + uri, e);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               Log.w("resolveUri", "Unable to close content: " + uri, e);
            }
         }
      }
   }

   /**
    * Follows the same scheme rule as loadImageBounds but decodes the pixels with the given
    * options. Returns null for a null uri, an unsupported scheme, or a failed open or decode.
    */
   private static Bitmap loadBitmap(Context context, Uri uri, BitmapFactory.Options options) {
      if (uri == null) {
         return null;
      }

      Bitmap bitmap = null;
      String scheme = uri.getScheme();
      if ("content".equals(scheme) || "file".equals(scheme)) {
         InputStream stream = null;
         try {
            stream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
         } catch (Exception e) {
            Log.w("resolveUriForBitmap", "Unable to open content: " + uri, e);
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  Log.w("resolveUriForBitmap", "Unable to close content: " + uri, e);
               }
            }
         }

         return bitmap;
      }

      if ("android.resource".equals(scheme)) {
         Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
      } else {
         Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
      }

      return bitmap;
   }

   @Override
   public void onCameraAmbientBrightnessChanged(boolean isDark) {
   }

   /**
    * Empty and without a call to super, so the system back key does not close this screen; the
    * back and close views are the ways out.
    */
   public void onBackPressed() {
   }

   /**
    * Called by the scan view when it cannot use the camera; reports state 2 with a message asking
    * the user to enable the camera permission, then closes.
    */
   @Override
   public void onCameraPermissionDenied() {
      this.resultMap.clear();
      this.resultMap.put("pluginKey", this.pluginKey);
      this.resultMap.put("state", 2);
      this.resultMap.put("msg", "请打开相机权限");
      this.resultMap.put("result", "");
      ResultSender.sendEventData(this.resultMap);
      this.vibrator.vibrate(200L);
      this.scanView.closeFlashlight();
      this.torchOn = false;
      this.torchIcon.setImageDrawable(this.getDrawable(PluginDrawables.torchOff));
      this.torchLabel.setText("打开手电筒");
      this.finish();
   }

   @Override
   @SuppressLint({"MissingPermission"})
   public void onScanQRCodeSuccess(String result) {
      // Stopping the scan first keeps the view from scanning while the result is reported and the
      // screen finishes.
      this.scanView.stopScan();
      this.scanView.closeFlashlight();
      this.torchOn = false;
      this.torchIcon.setImageDrawable(this.getDrawable(PluginDrawables.torchOff));
      this.torchLabel.setText("打开手电筒");
      Log.e("TAG", "onScanQRCodeSuccess: " + result);
      this.vibrator.vibrate(200L);
      this.resultMap.clear();
      this.resultMap.put("pluginKey", this.pluginKey);
      this.resultMap.put("state", 1);
      this.resultMap.put("msg", "扫描成功");
      this.resultMap.put("result", result);
      ResultSender.sendEventData(this.resultMap);
      this.finish();
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // This runs only for the image-pick request started with requestCode.
      if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
         Uri uri = data.getData();
         Log.e("TAG", "Uri:" + uri);
         // If the bitmap cannot be loaded or holds no code, result is null and is sent as state 2.
         String result = QRCodeDecoder.decodeQRCode(decodeSampledBitmap(this.activity, uri, 400, 400));
         this.scanView.stopScan();
         Log.e("TAG", "onScanQRCodeSuccess: " + result);
         this.resultMap.clear();
         this.resultMap.put("pluginKey", this.pluginKey);
         this.resultMap.put("state", result == null ? 2 : 1);
         this.resultMap.put("msg", result == null ? "扫描失败" : "扫描成功");
         this.resultMap.put("result", result == null ? "" : result);
         ResultSender.sendEventData(this.resultMap);
         this.vibrator.vibrate(200L);
         this.scanView.closeFlashlight();
         this.torchOn = false;
         this.torchIcon.setImageDrawable(this.getDrawable(PluginDrawables.torchOff));
         this.torchLabel.setText("打开手电筒");
         this.finish();
      }

   }

   /**
    * Wires the views and their listeners, reads the caller's extras, then asks for the camera
    * permission; the camera itself starts later, in onStart.
    */
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Both must be set before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(PluginLayouts.qrCode);
      this.scanView = this.findViewById(PluginIds.zxingView);
      this.vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
      this.closeButton = this.findViewById(PluginIds.scanClose);
      this.pickImageButton = this.findViewById(PluginIds.scanPickImage);
      this.backLayout = this.findViewById(PluginIds.scanBack);
      this.torchLayout = this.findViewById(PluginIds.scanTorch);
      this.torchIcon = this.findViewById(PluginIds.scanTorchIcon);
      this.torchLabel = this.findViewById(PluginIds.scanTorchLabel);
      // Registering the delegate routes scan results and permission denials to this activity's
      // callbacks.
      this.scanView.setDelegate(this);
      this.activity = this;
      this.imgPath = this.getIntent().getStringExtra("imgPath");
      this.backPath = this.getIntent().getStringExtra("backPath");
      // These extras may be null if the caller left them out; pluginKey is copied into every
      // result map.
      this.pluginKey = this.getIntent().getStringExtra("pluginKey");
      Log.e("TAG", "onCreate: " + this.imgPath + "==imgbackPath==" + this.backPath + "pluginKey=" + this.pluginKey);
      this.backLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            QRCodeActivity.this.finish();
         }
      });
      this.torchLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Toggles between the two states and keeps the icon and label in step with torchOn.
            if (!QRCodeActivity.this.torchOn) {
               scanView.openFlashlight();
               QRCodeActivity.this.torchOn = true;
               torchIcon.setImageDrawable(QRCodeActivity.this.getDrawable(PluginDrawables.torchOn));
               torchLabel.setText("关闭手电筒");
            } else {
               scanView.closeFlashlight();
               QRCodeActivity.this.torchOn = false;
               torchIcon.setImageDrawable(QRCodeActivity.this.getDrawable(PluginDrawables.torchOff));
               torchLabel.setText("打开手电筒");
            }

         }
      });
      this.pickImageButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // ACTION_PICK over external image media; the picked uri comes back through
            // onActivityResult with requestCode.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            QRCodeActivity.this.startActivityForResult(intent, QRCodeActivity.this.requestCode);
         }
      });
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            QRCodeActivity.this.finish();
         }
      });
      // Does not wait for the answer: onCreate goes on and reports state 1 straight away.
      this.requestCameraPermission();
      Map<String, Object> stateMap = new HashMap<>();
      stateMap.put("state", 1);
      stateMap.put("msg", "");
      stateMap.put("result", "");
      ResultReporter.sendEventData(stateMap);
   }

   protected void onDestroy() {
      super.onDestroy();
      // The scan view is destroyed before the flashlight is closed, and state 2 is reported on
      // every destruction, including after a result was sent.
      this.scanView.destroy();
      this.scanView.closeFlashlight();
      this.torchOn = false;
      this.torchIcon.setImageDrawable(this.getDrawable(PluginDrawables.torchOff));
      this.torchLabel.setText("打开手电筒");
      Log.e("TAG", "onDestroy: 222222222222222222222");
      Map<String, Object> stateMap = new HashMap<>();
      stateMap.put("state", 2);
      stateMap.put("msg", "");
      stateMap.put("result", "");
      ResultReporter.sendEventData(stateMap);
   }

   /**
    * Starting the camera in onStart and stopping it in onStop holds it only while the screen is
    * visible, and restarts scanning when the screen returns, for example from the gallery picker.
    */
   protected void onStart() {
      super.onStart();
      this.scanView.startCamera();
      this.scanView.startScan();
   }

   protected void onStop() {
      super.onStop();
      this.scanView.stopCamera();
   }

   /**
    * The flags are reapplied each time focus is gained, so the bars are hidden again after another
    * window has had focus.
    */
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
         this.hideSystemUi();
      }

   }
}
