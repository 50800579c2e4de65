/*
 * Publishes the navigation view's R.id value as a constant.
 */
package res;

import app.parking.R;

public final class IdRes {
    public static final int naviView = R.id.naviView;
}
