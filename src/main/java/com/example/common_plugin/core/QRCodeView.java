package com.example.common_plugin.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Camera preview that decodes its frames while scanning. The back camera is opened on the calling
 * (main) thread, so its preview frames, and with them every delegate call, arrive on that thread.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
   // average luma below which the scene counts as dark
   private static final int DARK_LUMA = 60;
   private final SurfaceView surfaceView;
   private Camera camera;
   private Camera.Size previewSize;
   /**
    * The preview needs both an open camera and a ready surface. Whichever of startCamera and
    * surfaceCreated comes second starts it.
    */
   private boolean surfaceReady = false;
   private boolean scanning = false;
   private boolean dark = false;
   private Delegate delegate;

   public QRCodeView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.surfaceView = new SurfaceView(context);
      this.surfaceView.getHolder().addCallback(this);
      this.addView(this.surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
   }

   public void setDelegate(Delegate delegate) {
      this.delegate = delegate;
   }

   /**
    * Opens the back camera. Camera.open throws when the camera service refuses (no permission or
    * the camera is in use) and returns null when there is no back camera; both end in
    * onCameraPermissionDenied.
    */
   public void startCamera() {
      // While a camera is open, another call does nothing.
      if (this.camera != null) {
         return;
      }
      try {
         // Camera.open() with no argument opens the first back-facing camera.
         this.camera = Camera.open();
      } catch (RuntimeException e) {
         Log.e("QRCodeView", "startCamera: ", e);
      }
      if (this.camera == null) {
         // The delegate is used without a null check, so setDelegate must come before startCamera.
         this.delegate.onCameraPermissionDenied();
         return;
      }
      Camera.Parameters parameters = this.camera.getParameters();
      // Set only when listed; an unsupported focus mode would make setParameters throw.
      if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
         parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
         this.camera.setParameters(parameters);
      }
      // Frames arrive at this size, and onPreviewFrame reads it for width and height.
      this.previewSize = parameters.getPreviewSize();
      // the scanner is a portrait screen and back camera sensors are mounted landscape
      this.camera.setDisplayOrientation(90);
      // Registered before the preview starts, so the first frames already reach onPreviewFrame.
      this.camera.setPreviewCallback(this);
      if (this.surfaceReady) {
         this.startPreview();
      }
   }

   public void startScan() {
      // Only decoding is gated by this flag; frames keep arriving either way.
      this.scanning = true;
   }

   public void stopScan() {
      this.scanning = false;
   }

   public void stopCamera() {
      if (this.camera == null) {
         return;
      }
      // The callback is cleared before release, so no frame is delivered to a released camera.
      this.camera.setPreviewCallback(null);
      this.camera.stopPreview();
      this.camera.release();
      // Resetting to null lets startCamera open the camera again.
      this.camera = null;
   }

   public void openFlashlight() {
      this.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
   }

   public void closeFlashlight() {
      this.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
   }

   public void destroy() {
      this.stopCamera();
      this.surfaceView.getHolder().removeCallback(this);
      // After this, a delegate call would throw, which is why stopCamera runs first and stops the
      // frames.
      this.delegate = null;
   }

   /**
    * Does nothing without a camera. A mode the camera does not list, such as torch without a flash
    * unit, makes setParameters throw.
    */
   private void setFlashMode(String mode) {
      if (this.camera == null) {
         return;
      }
      Camera.Parameters parameters = this.camera.getParameters();
      parameters.setFlashMode(mode);
      this.camera.setParameters(parameters);
   }

   private void startPreview() {
      try {
         // On failure this only logs; the preview stays off until the next surfaceCreated.
         this.camera.setPreviewDisplay(this.surfaceView.getHolder());
         this.camera.startPreview();
      } catch (IOException e) {
         Log.e("QRCodeView", "startPreview: ", e);
      }
   }

   /** Decodes one NV21 preview frame; null when it holds no code. */
   protected abstract String processData(byte[] data, int width, int height);

   @Override
   public void onPreviewFrame(byte[] data, Camera camera) {
      if (!this.scanning) {
         return;
      }
      int width = this.previewSize.width;
      int height = this.previewSize.height;
      // the Y plane leads an NV21 frame; every 16th luma sample is enough for a brightness estimate
      long sum = 0;
      // Samples every 16th luma byte: a 640x480 frame has 307200 luma bytes, so 19200 samples.
      for (int i = 0; i < width * height; i += 16) {
         sum += data[i] & 0xff;
      }
      // sum * 16 estimates the luma total. If every sample is 50, 19200 * 50 * 16 / 307200 = 50,
      // which is below 60, so the frame counts as dark.
      boolean isDark = sum * 16 / (width * height) < DARK_LUMA;
      // The delegate hears only changes, not every frame.
      if (isDark != this.dark) {
         this.dark = isDark;
         this.delegate.onCameraAmbientBrightnessChanged(isDark);
      }
      String result = this.processData(data, width, height);
      if (result != null) {
         // Fires for every decoded frame while scanning, so callers call stopScan to get a single
         // result.
         this.delegate.onScanQRCodeSuccess(result);
      }
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      this.surfaceReady = true;
      if (this.camera != null) {
         // Covers a camera opened before the surface existed.
         this.startPreview();
      }
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // The preview cannot outlive its surface. The camera stays open and the preview resumes on
      // the next surfaceCreated.
      this.surfaceReady = false;
      if (this.camera != null) {
         this.camera.stopPreview();
      }
   }

   public interface Delegate {
      void onScanQRCodeSuccess(String result);

      void onCameraAmbientBrightnessChanged(boolean isDark);

      void onCameraPermissionDenied();
   }
}
