/*
 * Supplies the marker icon for each cluster when clusters are drawn.
 */
package clustering

import com.amap.api.maps.model.BitmapDescriptor

interface ClusterIconProvider {
    fun getClusterIcon(cluster: Cluster): BitmapDescriptor
}
