package calratro

import android.content.Context
import android.content.res.AssetFileDescriptor
import kotlinx.coroutines.Job

/**
 * A handler bound to a context: it resolves Flutter asset URLs and owns the job its work runs
 * under.
 */
interface FlutterScopedHandler {
    val context: Context

    val assetResolver: (String) -> AssetFileDescriptor

    /**
     * Work started under this job is cancelled with it.
     */
    val job: Job
}
