/*
 * Drives the scan plugin end to end through MainActivity's Flutter engine. A nativeShow call and a
 * scanShow call go over the native_flutter and scan_flutter method channels, the scanner screen is
 * built from the captured intent, and events on two streams are recorded. Scan results arrive on
 * scan_flutter_stream as maps of pluginKey, state, msg and result, while native_flutter_stream
 * carries page states 1 and 2 as screens open and close. The tests feed in camera frames, album
 * images, torch clicks, a refused camera, typed codes and page broadcasts, and check the events
 * each one yields.
 */
package com.example.common_plugin

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.parking.R
import com.example.common_plugin.zxing.ZXingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.renmevik.parking.xian.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QRCodeActivityTest {
    /**
     * Scan results from scan_flutter_stream, in arrival order.
     */
    private val scans = mutableListOf<Map<*, *>>()
    /**
     * Page states from native_flutter_stream.
     */
    private val states = mutableListOf<Map<*, *>>()
    private val text = "充电桩 A-017"
    /**
     * Successful replies to the two method calls, in call order.
     */
    private val replies = mutableListOf<Any?>()

    /**
     * A sink that casts each event to a map and keeps it in the given list; errors and end of
     * stream are ignored.
     */
    private fun sink(into: MutableList<Map<*, *>>) = object : EventChannel.EventSink {
        override fun success(event: Any?) { into.add(event as Map<*, *>) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun endOfStream() {}
    }

    /** Starts MainActivity, calls scanShow of the type and builds the screen it started. */
    private fun scanShow(type: Int, images: Map<String, String> = emptyMap()): ActivityController<out Activity> {
        // Each call builds its own MainActivity and engine.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = main.flutterEngine.dartExecutor
        // Listening starts before the method calls, so no event sent during them is missed.
        messenger.listen("scan_flutter_stream", sink(scans))
        messenger.listen("native_flutter_stream", sink(states))
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        // nativeShow goes first, with the pluginKey that later page states carry.
        messenger.invokeMethod("native_flutter", "nativeShow", mapOf("pluginKey" to "k"), reply)
        messenger.invokeMethod("scan_flutter", "scanShow", mapOf("type" to type, "pluginKey" to "k") + images, reply)
        // Robolectric only records the started screen, so it is built here from that same intent,
        // extras included; type 1 must start QRCodeActivity, and any other type
        // QRCodeChargeActivity.
        val intent = shadowOf(main).nextStartedActivity
        val screen = if (type == 1) QRCodeActivity::class.java else QRCodeChargeActivity::class.java
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /**
     * The UTF-8 hint keeps the Chinese characters in text intact through encoding and decoding.
     */
    private fun qrCode(size: Int): BitMatrix =
        QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))

    /**
     * Reads the scanner view's private camera field so its shadow can feed preview frames and
     * expose the flash settings.
     */
    private fun camera(activity: Activity): Camera =
        ReflectionHelpers.getField(activity.findViewById<ZXingView>(R.id.zxingView), "camera")

    private fun assertScanned(controller: ActivityController<out Activity>) {
        // Runs the work posted to the main thread, where the result is delivered.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("pluginKey" to "k", "state" to 1, "msg" to "扫描成功", "result" to text)), scans)
        // The scanner must finish itself after one success; destroying it then completes the page
        // states, 1 on opening and 2 on closing, both with key k.
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        assertEquals(listOf(1 to "k", 2 to "k"), states.map { it["state"] to it["pluginKey"] })
    }

    @Test
    fun cameraFrameWithACodeIsSentAndClosesTheScanner() {
        val controller = scanShow(1)
        // NV21 at ShadowCamera's 640x480 preview: the Y plane holds the code, chroma stays neutral
        val frame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        shadowOf(camera(controller.get())).invokePreviewCallback(frame)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(scans.isEmpty())
        val code = qrCode(400)
        // The 400-pixel code is centred: (640 − 400) / 2 = 120 across and (480 − 400) / 2 = 40
        // down. Y bytes run row-major from index 0, with 0 for dark and 255 for light.
        for (y in 0 until 480) for (x in 0 until 640) {
            val dark = x in 120 until 520 && y in 40 until 440 && code[x - 120, y - 40]
            frame[y * 640 + x] = if (dark) 0 else 255.toByte()
        }
        shadowOf(camera(controller.get())).invokePreviewCallback(frame)
        assertScanned(controller)
    }

    /** Picks a 300 px album image, dark where [dark] says, in the scanner that scanShow opened. */
    private fun pickAlbumImage(dark: (Int, Int) -> Boolean): ActivityController<out Activity> {
        val controller = scanShow(1)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        // The image is drawn and encoded as PNG with AWT on the JVM: black where dark, white
        // elsewhere.
        for (y in 0 until 300) for (x in 0 until 300) image.setRGB(x, y, if (dark(x, y)) 0 else 0xffffff)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val uri = Uri.parse("content://media/external/images/media/7")
        val activity = controller.get()
        // The content resolver serves the PNG bytes for this uri.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        // The pick button starts an activity for a result; answering it with RESULT_OK and the uri
        // hands the image to the scanner.
        activity.findViewById<View>(R.id.scanPickImage).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        return controller
    }

    /**
     * NATIVE graphics mode makes Android's bitmap decoding read the PNG's real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun albumImageWithACodeIsSentAndClosesTheScanner() {
        val code = qrCode(300)
        assertScanned(pickAlbumImage { x, y -> code[x, y] })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun albumImageWithoutACodeSendsState2() {
        // An all-white image holds no code, so the scanner sends state 2 and finishes.
        val controller = pickAlbumImage { _, _ -> false }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("pluginKey" to "k", "state" to 2, "msg" to "扫描失败", "result" to "")), scans)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun torchViewSwitchesTheFlashAndItsLabel() {
        val activity = scanShow(1).get()
        val label = activity.findViewById<TextView>(R.id.scanTorchLabel)
        // Each click flips the flash between torch and off and swaps the label text to match.
        activity.findViewById<View>(R.id.scanTorch).performClick()
        assertEquals("torch" to "关闭手电筒", camera(activity).parameters.flashMode to label.text)
        activity.findViewById<View>(R.id.scanTorch).performClick()
        assertEquals("off" to "打开手电筒", camera(activity).parameters.flashMode to label.text)
    }

    /**
     * Makes the no-argument Camera.open throw, as it does when the camera service refuses the
     * connection.
     */
    @Implements(Camera::class)
    class RefusedCamera {
        companion object {
            @JvmStatic
            @Implementation
            fun open(): Camera = throw RuntimeException("Fail to connect to camera service")
        }
    }

    @Test
    @Config(shadows = [RefusedCamera::class])
    fun cameraThatCannotOpenSendsState2() {
        val controller = scanShow(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("pluginKey" to "k", "state" to 2, "msg" to "请打开相机权限", "result" to "")), scans)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun chargingScannerOpensCodeEntryWhichSendsATypedCode() {
        // Type 2 with albumImage and backImage: the code-entry intent carries them as imgPath and
        // backPath, next to pluginKey.
        val scanner = scanShow(2, mapOf("albumImage" to "a.png", "backImage" to "b.png"))
        scanner.get().findViewById<View>(R.id.scanInputCode).performClick()
        val intent = shadowOf(scanner.get()).nextStartedActivity
        assertEquals(InputCodeChargeActivity::class.java.name, intent.component?.className)
        assertEquals(listOf("k", "a.png", "b.png"), listOf("pluginKey", "imgPath", "backPath").map { intent.getStringExtra(it) })
        // Destroying the scanner before the entry screen starts fixes the state order: 1 and 2 for
        // the scanner, then 1 and 2 for the entry.
        scanner.destroy()
        val entry = Robolectric.buildActivity(InputCodeChargeActivity::class.java, intent).setup()
        // The confirmed code is trimmed, so " 0571-88 " is sent as "0571-88".
        entry.get().findViewById<EditText>(R.id.inputCode).setText(" 0571-88 ")
        entry.get().findViewById<View>(R.id.inputConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("pluginKey" to "k", "state" to 1, "msg" to "扫描成功", "result" to "0571-88")), scans)
        assertTrue(entry.get().isFinishing)
        entry.destroy()
        assertEquals(listOf(1, 2, 1, 2), states.map { it["state"] })
        assertTrue(states.all { it["pluginKey"] == "k" })
    }

    @Test
    fun emptyCodeOnlyShowsTheToastAndTheScanIconGoesBackToScanning() {
        val scanner = scanShow(2)
        scanner.get().findViewById<View>(R.id.scanInputCode).performClick()
        val entry = Robolectric.buildActivity(InputCodeChargeActivity::class.java, shadowOf(scanner.get()).nextStartedActivity).setup().get()
        // Whitespace alone counts as empty: a toast appears, no event is sent, and the entry
        // screen stays open.
        entry.findViewById<EditText>(R.id.inputCode).setText("  ")
        entry.findViewById<View>(R.id.inputConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入充电枪编码", ShadowToast.getTextOfLatestToast())
        assertTrue(scans.isEmpty())
        assertFalse(entry.isFinishing)
        // inputScan starts the charging scanner again with the same pluginKey and closes the entry
        // screen.
        entry.findViewById<View>(R.id.inputScan).performClick()
        val intent = shadowOf(entry).nextStartedActivity
        assertEquals(QRCodeChargeActivity::class.java.name to "k", intent.component?.className to intent.getStringExtra("pluginKey"))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun pageBroadcastsSendStatesWithTheKeyFromNativeShow() {
        val screen = scanShow(1).get()
        // Drops the states sent when the screen opened, so only the broadcasts' states remain.
        states.clear()
        // The open broadcast and then the close broadcast each send a state, 1 and then 2, with
        // the key from nativeShow.
        screen.sendBroadcast(Intent("com.guoyi.soft.open.MY_ACTION"))
        screen.sendBroadcast(Intent("com.guoyi.soft.close.MY_ACTION"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1 to "k", 2 to "k"), states.map { it["state"] to it["pluginKey"] })
        // nativeShow replied null and scanShow replied "result".
        assertEquals(listOf(null, "result"), replies)
    }
}
