/*
 * Runs a turn-by-turn driving navigation screen on the AMap navigation SDK, going from a start
 * point to an end point passed in the launching intent. onCreate sets up the navi view and reads
 * the two points into the start and end lists. It then registers this activity as a listener on
 * the shared AMapNavi instance. From there the SDK drives the flow: onInitNaviSuccess requests a
 * drive route, and onCalculateRouteSuccess starts GPS navigation. The location and navi-info
 * callbacks share arrivalPending, so onArrival runs at most once, and onDestroy removes the
 * listener, stops navigation and destroys the SDK instance.
 */
package com.renmevik.tingche.common_map_amap.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.widget.Toast

import app.parking.ui.ConfirmDialog
import common.FileHelper

import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.model.RouteOverlayOptions
import com.amap.api.navi.view.RouteOverLay

import res.IdRes
import res.LayoutRes
import res.StringRes

/**
 * Serves as the listener for both the navi view (back button and view events) and the navigation
 * engine; many callbacks of the two interfaces have empty bodies here.
 */
class AMapNaviActivity : Activity(), AMapNaviViewListener, AMapNaviListener {
    private var mapView: AMapNaviView? = null
    private lateinit var mAMapNavi: AMapNavi
    /**
     * Refers to the same object placed in endPoints, and is used only for the straight-line
     * arrival check in onLocationChange.
     */
    private var destination: NaviLatLng? = null /*定义导航终点*/
    /**
     * Nothing here adds to this list, so calculateDriveRoute receives it empty.
     */
    private val waypoints = ArrayList<NaviLatLng>() /*定义途经点*/
    private val endPoints = ArrayList<NaviLatLng>()/*算路终点*/
    private val startPoints = ArrayList<NaviLatLng>() /*算路起点*/
    private val routeOverlays = SparseArray<RouteOverLay>() /*用于显示规划线路*/
    /**
     * Threshold in metres, compared both with the straight-line distance to destination and with
     * the remaining route distance.
     */
    private var arrivalDistance = 500// 到车位提示的间隔
    /**
     * Starts true and is set false by whichever distance check first falls under arrivalDistance;
     * nothing sets it back to true.
     */
    private var arrivalPending = true

    companion object {
        /**
         * The points travel as Parcelable extras under "sNode" and "eNode", the same keys
         * readNodesFromIntent looks up.
         */
        fun launch(context: Context, start: LatLng, end: LatLng) {
            val intent = Intent(context, AMapNaviActivity::class.java)
            intent.putExtra("sNode", start)
            intent.putExtra("eNode", end)
            context.startActivity(intent)
        }
    }

    /**
     * The positive button calls finish, which leads to the SDK teardown in onDestroy; dismissing
     * the dialog keeps navigation running.
     */
    private fun showExitDialog() {
        ConfirmDialog.instance.showDialog(this, getString(StringRes.exitNaviTip),
            posiResListener = DialogInterface.OnClickListener { _, _ -> finish() })
    }

    /**
     * Each present point becomes a one-element list, e.g. start (39.9, 116.4) gives startPoints =
     * [NaviLatLng(39.9, 116.4)]. Missing extras or a missing key leave the matching list empty and
     * destination null.
     */
    private fun readNodesFromIntent() {
        val extras = intent.extras
        if (extras != null) {
            val sp = extras.getParcelable<LatLng>("sNode")
            val ep = extras.getParcelable<LatLng>("eNode")

            if (sp != null) {
                startPoints.add(NaviLatLng(sp.latitude, sp.longitude))
            }

            if (ep != null) {
                val e = NaviLatLng(ep.latitude, ep.longitude)
                endPoints.add(e)
                destination = e
            }
        }
    }

    private fun initOverlays() {
    }

    /**
     * Reaching the destination closes the screen, which runs the cleanup in onDestroy.
     */
    override fun onArriveDestination() {
        Log.e("TAG", "onNaviCancel: " + "111111111111111111111")
        finish()
    }

    override fun OnUpdateTrafficFacility(arg0: AMapNaviTrafficFacilityInfo?) {

    }

    override fun OnUpdateTrafficFacility(arg0: Array<AMapNaviTrafficFacilityInfo>?) {

    }

    override fun hideCross() {

    }

    override fun hideLaneInfo() {
    }

    override fun hideModeCross() {
    }

    override fun notifyParallelRoad(arg0: Int) {
    }

    override fun onArrivedWayPoint(arg0: Int) {
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCalculateRouteFailure(arg0: Int) {
    }

    /**
     * Only shows a toast; the activity stays open with no route.
     */
    override fun onCalculateRouteFailure(arg0: AMapCalcRouteResult?) {
        Toast.makeText(applicationContext, getString(StringRes.routeCalculateFailed), Toast.LENGTH_SHORT).show()
    }

    /**
     * NaviType.GPS follows real device positions rather than an emulated drive.
     */
    override fun onCalculateRouteSuccess(arg0: AMapCalcRouteResult?) {
        // 1：GPS 导航
        mAMapNavi.startNavi(NaviType.GPS)
    }

    override fun onCalculateRouteSuccess(arg0: IntArray?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activityAmapNavi)
        mapView = findViewById(IdRes.naviView)
        mapView?.onCreate(savedInstanceState)
        mapView?.setAMapNaviViewListener(this)
        // The non-null assertion requires the layout to contain the navi view under
        // IdRes.naviView.
        val mMap = mapView!!.map
        // Loads a custom map style from the two style files whose paths FileHelper resolves.
        mMap.setCustomMapStyle(CustomMapStyleOptions().setEnable(true)
            .setStyleDataPath(FileHelper.getFilePath("style.data")).setStyleExtraPath(FileHelper.getFilePath("style_extra.data")))
        val viewOptions = AMapNaviViewOptions()
        viewOptions.isAutoChangeZoom = true /*自动改变缩放比例*/
        viewOptions.isAutoLockCar = true /*自动锁定车标*/
        val routeOverlayOptions = RouteOverlayOptions()
        routeOverlayOptions.lineWidth = 50f /*路径线宽*/
        routeOverlayOptions.setOnRouteCameShow(true) /*路线的摄像头信息显示 |  是否显示路线上摄像头的位置图标     true显示 | false不显示*/
        viewOptions.setRouteOverlayOptions(routeOverlayOptions)
        viewOptions.isScreenAlwaysBright = true /*自动屏幕亮屏：true | 无操作一直亮屏*/
        viewOptions.isCameraBubbleShow = true /*摄像头气泡*/
        mapView?.viewOptions = viewOptions
        initOverlays()
        //初始化起点，终点
        readNodesFromIntent()

        // The listener is added right after getInstance so that init success or failure callbacks
        // reach this activity.
        mAMapNavi = AMapNavi.getInstance(application)
        mAMapNavi.addAMapNaviListener(this) /*添加监听回调 | 添加一个导航状态的监听器*/
        sendBroadcast(Intent("com.guoyi.soft.open.MY_ACTION"))
    }

    override fun onDestroy() {
        sendBroadcast(Intent("com.guoyi.soft.close.MY_ACTION"))

        // The listener is removed before stopNavi so that stopping does not call back into a
        // finishing activity; destroy is static and acts on the shared instance.
        mAMapNavi.removeAMapNaviListener(this) /*移除导航状态得监听器*/
        mapView?.onDestroy()
        mAMapNavi.stopNavi() /*停止导航*/
        AMapNavi.destroy()
        super.onDestroy()
    }

    override fun onEndEmulatorNavi() {

    }
    override fun onGetNavigationText(arg0: Int, arg1: String?) {
    }

    override fun onGetNavigationText(arg0: String?) {
    }

    override fun onGpsOpenStatus(arg0: Boolean) {
    }

    override fun onGpsSignalWeak(arg0: Boolean) {

    }

    override fun onInitNaviFailure() {
        Toast.makeText(applicationContext, getString(StringRes.naviInitFailed), Toast.LENGTH_SHORT).show()
    }

    override fun onInitNaviSuccess() {
        // The flags turn on congestion avoidance and multiple routes, as the comment below
        // describes; if conversion throws, strategy 0 is used instead.
        val strategy: Int = try { /*驾车路径规划策略转换*/
            //最后一个参数为true时代表多路径，否则代表单路径
            mAMapNavi.strategyConvert(true, false, false, false, true)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

        /**
         * 方法: int strategy=mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, multipleroute); 参数:
         *
         * @congestion 躲避拥堵
         * @avoidhightspeed 不走高速
         * @cost 避免收费
         * @hightspeed 高速优先
         * @multipleroute 多路径
         */
        mAMapNavi.calculateDriveRoute(startPoints, endPoints, waypoints, strategy) /*发起驾车算路*/
    }

    override fun onLocationChange(location: AMapNaviLocation?) {
        if (location == null || destination == null) {
            return
        }

        // Example: at 320 m straight-line distance, 320 < 500 and arrivalPending is true, so the
        // flag clears and onArrival gets the current position. A later update at 300 m skips the
        // call.
        if (CoordinateConverter.calculateLineDistance(
                DPoint(location.coord.latitude, location.coord.longitude),
                DPoint(destination!!.latitude, destination!!.longitude)
            ) < arrivalDistance) {
            if (arrivalPending) {
                arrivalPending = false
                onArrival(LatLng(location.coord.latitude, location.coord.longitude))
            }
        }
    }

    private fun onArrival(latLng: LatLng) {
    }

    override fun onLockMap(arg0: Boolean) {

    }

    override fun onMapTypeChanged(arg0: Int) {

    }

    /**
     * Returning true consumes the view's back click, so the exit dialog decides whether to leave.
     */
    override fun onNaviBackClick(): Boolean {
        showExitDialog()
        return true
    }

    /**
     * Closing on cancel means onDestroy tears down the navigation engine.
     */
    override fun onNaviCancel() {
        Log.e("TAG", "onNaviCancel: " + "00000000000000000000000")
        finish() /*导航停止后，销毁导航界面*/
    }

    /**
     * Relies on pathRetainDistance, the distance left along the route, which can differ from the
     * straight-line distance used in onLocationChange.
     */
    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
        if (naviInfo == null) {
            return
        }

        // Once the remaining route distance drops under arrivalDistance, the pending flag is
        // cleared, so the location check above can no longer call onArrival.
        if (naviInfo.pathRetainDistance < arrivalDistance) {
            if (arrivalPending) {
                arrivalPending = false
            }
        }
    }

    override fun onNaviMapMode(arg0: Int) {

    }

    override fun onNaviRouteNotify(arg0: AMapNaviRouteNotifyData?) {
        // Reuses the initial strategy flags, but without the try/catch fallback that
        // onInitNaviSuccess has.
        val strategy = mAMapNavi.strategyConvert(true, false, false, false, true)
        mAMapNavi.reCalculateRoute(strategy)
    }

    override fun onNaviSetting() {

    }

    override fun onNaviTurnClick() {

    }

    override fun onNaviViewLoaded() {

    }

    override fun onNaviViewShowMode(arg0: Int) {

    }
    override fun onNextRoadClick() {

    }

    override fun onPause() {
        super.onPause()
        // The map view needs these lifecycle calls forwarded to manage its own rendering state.
        mapView?.onPause()
    }

    override fun onPlayRing(arg0: Int) {

    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onReCalculateRouteForYaw() {
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the map view store its state in the same bundle that onCreate hands back to it.
        mapView?.onSaveInstanceState(outState)
    }

    override fun onScanViewButtonClick() {
    }

    override fun onServiceAreaUpdate(arg0: Array<AMapServiceAreaInfo>?) {

    }

    override fun onStartNavi(arg0: Int) {
        //透明度为0.4
        val size = routeOverlays.size()
        // A SparseArray can have gaps between keys, so each stored key is fetched with keyAt
        // before lookup, and every overlay gets 0.4 transparency.
        for (i in 0 until size) {
            val key = routeOverlays.keyAt(i)
            routeOverlays.get(key).setTransparency(0.4f)
        }
    }

    override fun onTrafficStatusUpdate() {

    }

    override fun showCross(arg0: AMapNaviCross?) {

    }

    override fun showLaneInfo(arg0: AMapLaneInfo?) {
    }

    override fun showLaneInfo(laneInfos: Array<AMapLaneInfo>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {
    }

    override fun showModeCross(arg0: AMapModelCross?) {
    }

    override fun updateAimlessModeCongestionInfo(arg0: AimLessModeCongestionInfo?) {
    }

    override fun updateAimlessModeStatistics(arg0: AimLessModeStat?) {
    }

    override fun updateCameraInfo(arg0: Array<AMapNaviCameraInfo>?) {

    }

    override fun updateIntervalCameraInfo(arg0: AMapNaviCameraInfo?, arg1: AMapNaviCameraInfo?, arg2: Int) {

    }
}
