package common

import android.os.Environment
import java.io.File

/**
 * Files that the app keeps for itself, such as the map style files, lie in its own files folder.
 */
object FileHelper {
    /**
     * The path is built from this name, so it must equal the app's package name.
     */
    private const val PACKAGE_NAME = "com.renmevik.parking.xian"

    /**
     * Lets Java call FileHelper.getFilePath directly, without INSTANCE.
     */
    @JvmStatic
    fun getFilePath(name: String): String =
        File(Environment.getDataDirectory(), "data/$PACKAGE_NAME/files/$name").path
}
