/*
 * Publishes three navigation message string ids from R.string as constants.
 */
package res;

import app.parking.R;

public final class StringRes {
    public static final int exitNaviTip = R.string.exit_navi_tip;

    public static final int routeCalculateFailed = R.string.route_calculate_failed;

    public static final int naviInitFailed = R.string.navi_init_failed;
}
