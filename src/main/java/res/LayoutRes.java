/*
 * Publishes the navigation activity's layout id as a constant.
 */
package res;

import app.parking.R;

public final class LayoutRes {
    public static final int activityAmapNavi = R.layout.activity_amap_navi;
}
