package util

import android.content.Context

/**
 * For example, 16 dp at density 2.5 gives 40.0 pixels.
 */
object DensityUtils {
    /** Converts dp to pixels at the context's screen density. */
    fun dp(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density
}
