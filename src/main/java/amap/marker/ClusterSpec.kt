/*
 * Cluster settings read from a channel map; fromMap throws if markSpace or isPoly is missing or of
 * another type.
 */
package amap.marker

class ClusterSpec(val markSpace: Int, private val polyEnabled: Boolean) {
    companion object {
        fun fromMap(param: Map<String, Any>): ClusterSpec {
            val markSpace = param["markSpace"] as Int
            val polyEnabled = param["isPoly"] as Boolean
            return ClusterSpec(markSpace, polyEnabled)
        }
    }
}
