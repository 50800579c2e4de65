/*
 * Resolves Flutter asset URLs to Android asset file descriptors for a FlutterScopedHandler.
 */
package calratro

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.net.Uri
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class FlutterAssetStreamHandler(
    private val flutterAssets: FlutterPlugin.FlutterAssets,
    override val context: Context,
) : FlutterScopedHandler {
    // Maps an asset URL, optionally carrying a "package" query parameter, to an asset file descriptor
    override val assetResolver: (String) -> AssetFileDescriptor = { url ->
        val uri = Uri.parse(url)
        val packageName = uri.getQueryParameter("package")
        val subPath =
            if (packageName.isNullOrBlank()) {
                flutterAssets.getAssetFilePathByName(uri.path ?: "")
            } else {
                flutterAssets.getAssetFilePathBySubpath(uri.path ?: "", packageName)
            }
        context.assets.openFd(subPath)
    }

    /**
     * A SupervisorJob keeps one failed child from cancelling its siblings.
     */
    override val job: Job = SupervisorJob()
}
