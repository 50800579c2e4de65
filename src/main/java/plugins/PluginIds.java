/*
 * Publishes the app's R.id view ids for the scan and code-entry screens as static final ints, each
 * field copying one R.id value under its own name.
 */
package plugins;

import app.parking.R;

public final class PluginIds {
    public static final int zxingView = R.id.zxingView;

    public static final int scanClose = R.id.scanClose;

    public static final int scanPickImage = R.id.scanPickImage;

    public static final int scanBack = R.id.scanBack;

    /**
     * Clicking this view switches the camera flash, and scanTorchLabel shows the matching text.
     */
    public static final int scanTorch = R.id.scanTorch;

    public static final int scanTorchIcon = R.id.scanTorchIcon;

    public static final int scanTorchLabel = R.id.scanTorchLabel;

    public static final int scanInputCode = R.id.scanInputCode;

    public static final int inputBack = R.id.inputBack;

    public static final int inputScan = R.id.inputScan;

    public static final int inputConfirm = R.id.inputConfirm;

    public static final int inputCode = R.id.inputCode;
}
