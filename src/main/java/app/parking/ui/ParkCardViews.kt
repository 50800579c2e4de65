/*
 * Inflates small marker views for a map: an icon view sized from the item's dp dimensions, and two
 * styles of bubble card whose background, text colour and visible rows are chosen by the item's
 * type and markType. The status card and the simple card share one bubble layout and the same type
 * codes, but they use different drawables. In both, type 10 parses prices out of the item's JSON
 * payload. Each method returns a new, unattached view, or null when the context reference yields
 * nothing, and a single lazily created instance keeps no state between calls.
 */
package app.parking.ui

import amap.marker.MarkerItem
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.icu.text.DecimalFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.parking.R
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The private constructor makes callers go through instance; every method is independent and may
 * be called in any order.
 */
class ParkCardViews private constructor() {

    /**
     * Returns a view holding only the marker icon, scaled from dp to pixels; the bubble layout and
     * text are not used here.
     */
    @SuppressLint("NewApi")
    public fun createBitmapView(context: Context, itemData: MarkerItem, isHideInfo: Boolean): View? {
        val contextRef: WeakReference<Context> = WeakReference<Context>(context)
        return if (contextRef.get() != null) {
            val view = View.inflate(contextRef.get(), R.layout.layout_park_bitmap_view, null)
            //屏幕密度
            val density: Float = Resources.getSystem().displayMetrics.density
            val markerIcon: ImageView = view.findViewById(R.id.layout_marker_iv)
            // Icon width and height are treated as dp and converted to pixels with the system
            // density, e.g. a 24×32 icon at density 3.0 becomes 72×96 px; toInt truncates any
            // fraction.
            markerIcon.layoutParams =
                LinearLayout.LayoutParams((itemData.icon.width * density).toInt(), (itemData.icon.height * density).toInt())
            markerIcon.setImageBitmap(itemData.icon.bitmap)
            view
        } else {
            null
        }
    }

    /**
     * Styles the full-size bubble for a marker. Types 1, 3 and 4 share identical rules: markType 1
     * gets the exclamation background with a white title, any other value gets the plain bubble
     * with a red title, and the item's content becomes the title. Type 99 hides the container, and
     * type 20 shows a cluster background with no text. Any other type returns the layout with its
     * own defaults.
     */
    @SuppressLint("NewApi")
    public fun createStatusCard(context: Context, itemData: MarkerItem, isHideInfo: Boolean): View? {
        val contextRef: WeakReference<Context> = WeakReference<Context>(context)
        if (contextRef.get() != null) {
            val view: View = View.inflate(contextRef.get(), R.layout.layout_park_bubble_view, null)
            // The container's background, the title and the snippet are the three parts the type
            // branches adjust; parts a branch leaves alone keep the layout's defaults.
            val container: LinearLayout = view.findViewById(R.id.parkBubbleContainer)
            val title: TextView = view.findViewById(R.id.layout_bubble_tv_title)
            val snippet: TextView = view.findViewById(R.id.layout_bubble_tv_snippet)
            when(itemData.type) {
                1 -> {
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_exclamatory_mark)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_white_ffffff
                            )
                        )
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_bubble)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_red_ff3030
                            )
                        )
                    }
                    title.setText(itemData.content)
                }
                3 -> {
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_exclamatory_mark)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_white_ffffff
                            )
                        )
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_bubble)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_red_ff3030
                            )
                        )
                    }
                    title.setText(itemData.content)
                }
                4 -> {
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_exclamatory_mark)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_white_ffffff
                            )
                        )
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_bubble)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_red_ff3030
                            )
                        )
                    }
                    title.setText(itemData.content)
                }
                // Only the container is hidden; the inflated root view itself is still returned
                // rather than null.
                99 -> {
                    container.visibility = View.GONE
                }
                // Cluster marker: markType 1 and 2 pick their own backgrounds, and every other
                // value, including 0 or unexpected codes, falls to the unavailable background.
                // Title and snippet are hidden in all three cases.
                20 ->
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_cluster_distance)
                        title.visibility = View.GONE
                        snippet.visibility = View.GONE
                    } else if (itemData.markType == 2) {
                        container.setBackgroundResource(R.drawable.bg_park_cluster_available)
                        title.visibility = View.GONE
                        snippet.visibility = View.GONE
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_cluster_unavailable)
                        title.visibility = View.GONE
                        snippet.visibility = View.GONE
                    }
                10 -> {
                    // Both fees default to 0.0, so a missing or unparsable payload still renders a
                    // price. Electricity is read first, so if only currentServiceFee is missing or
                    // not numeric the card shows the electricity fee alone.
                    var serviceFee = 0.0
                    var electricityFee = 0.0
                    try {
                        val payload: JSONObject = JSONObject(itemData.obj)
                        electricityFee = payload.getDouble("currentElectricityFee")
                        serviceFee = payload.getDouble("currentServiceFee")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    val decimalFormat = DecimalFormat()
                    // Forces at least four decimal places, e.g. fees 0.8 and 0.6 sum to 1.4 and
                    // show as 1.4000元/度; grouping and decimal symbols follow the default locale.
                    decimalFormat.minimumFractionDigits = 4

                    container.setBackgroundResource(R.drawable.bg_park_bubble_taxi)
                    title.setTextColor(ContextCompat.getColor(context, R.color.color_red_ff3030))
                    title.text = itemData.content
                    // price per unit: electricity fee plus service fee
                    snippet.setText("${decimalFormat.format(electricityFee + serviceFee)}元/度")
                }
            }
            return view
        }
        return null
    }

    /**
     * Builds the compact bubble on the same layout as createStatusCard, with the info backgrounds
     * and a single text colour. For types 1, 3 and 4 only the background depends on markType: 1
     * gives the current background, and any other value gives the selected one. Type 99 has no
     * case here, so its container stays visible.
     */
    @SuppressLint("NewApi")
    public fun createSimpleCard(context: Context, itemData: MarkerItem): View? {
        val contextRef: WeakReference<Context> = WeakReference<Context>(context)
        if (contextRef.get() != null) {
            val view: View = View.inflate(contextRef.get(), R.layout.layout_park_bubble_view, null)
            val container: LinearLayout = view.findViewById(R.id.parkBubbleContainer)
            val title: TextView = view.findViewById(R.id.layout_bubble_tv_title)
            val snippet: TextView = view.findViewById(R.id.layout_bubble_tv_snippet)
            when (itemData.type) {
                1 ->
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_info_current)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_park_info_text
                            )
                        )
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_info_selected)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_park_info_text
                            )
                        )
                    }
                3 ->
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_info_current)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_park_info_text
                            )
                        )
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_info_selected)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_park_info_text
                            )
                        )
                    }
                4 ->
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_info_current)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_park_info_text
                            )
                        )
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_info_selected)
                        title.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_park_info_text
                            )
                        )
                    }
                // Uses the same three-way cluster choice as the status card, with the small
                // backgrounds; title and snippet stay hidden.
                20 ->
                    if (itemData.markType == 1) {
                        container.setBackgroundResource(R.drawable.bg_park_cluster_distance_small)
                        title.visibility = View.GONE
                        snippet.visibility = View.GONE
                    } else if (itemData.markType == 2) {
                        container.setBackgroundResource(R.drawable.bg_park_cluster_available_small)
                        title.visibility = View.GONE
                        snippet.visibility = View.GONE
                    } else {
                        container.setBackgroundResource(R.drawable.bg_park_cluster_unavailable_small)
                        title.visibility = View.GONE
                        snippet.visibility = View.GONE
                    }
                // Fee parsing and four-decimal formatting match the status card, including the
                // fallback to 0.0 when the payload cannot be read.
                10 -> {
                    var serviceFee = 0.0
                    var electricityFee = 0.0
                    try {
                        val payload: JSONObject = JSONObject(itemData.obj)
                        electricityFee = payload.getDouble("currentElectricityFee")
                        serviceFee = payload.getDouble("currentServiceFee")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    val decimalFormat = DecimalFormat()
                    decimalFormat.minimumFractionDigits = 4

                    container.setBackgroundResource(R.drawable.bg_park_info_yard);
                    title.setTextColor(ContextCompat.getColor(context, R.color.color_park_info_text));
                    // price per unit: electricity fee plus service fee
                    snippet.text = ("${decimalFormat.format(electricityFee + serviceFee)}元/度");
                }
            }
            // Runs after the when for every type, so the content is set even on cluster cards,
            // where the title is already GONE, and on types with no case.
            title.setText(itemData.content)
            return view
        }
        return null
    }

    /**
     * Lazy uses its default synchronized mode, so the shared instance is created once, on first
     * access.
     */
    companion object {
        public val instance: ParkCardViews by lazy { ParkCardViews() }
    }
}
