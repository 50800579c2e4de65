/*
 * Holds one shared, nullable callback for a request and an activity.
 */
package calratro

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseReq

internal object ResponseCallbackHolder {
    internal var responseCallback: ((req: BaseReq, mActivity: Activity) -> Unit)? = null
}
