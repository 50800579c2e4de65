/*
 * Gathers the problems found before recognition into one message, then posts the checker itself to
 * the handler, which reads the result through getMessage. The check and getMessage both lock the
 * instance, so a reader never sees a half-built message. Each start clears the message and builds
 * it again.
 */
package autocheck;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

/**
 * 检查语音识别所需的条件（录音权限、识别参数），结果以消息100（obj为本对象）发给handler
 */
public class AutoCheck {
    private final Context context;
    private final Handler handler;
    private final boolean decoderEnabled;
    private final StringBuilder message = new StringBuilder();

    public AutoCheck(Context context, Handler handler, boolean decoderEnabled) {
        this.context = context;
        this.handler = handler;
        this.decoderEnabled = decoderEnabled;
    }

    public void start(Map<String, Object> params) {
        synchronized (this) {
            // Clearing first makes each start report only its own findings.
            message.setLength(0);
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                message.append("缺少录音权限 ").append(Manifest.permission.RECORD_AUDIO).append('\n');
            }
            // Null or empty params skip the decoder check.
            if (params == null || params.isEmpty()) {
                message.append("识别参数为空\n");
            } else if (decoderEnabled && !Integer.valueOf(2).equals(params.get("decoder"))) {
                // 本地解码模式需要decoder=2，才会使用已加载的kws模型
                message.append("本地解码模式需要参数decoder=2\n");
            }
            // When no problem is found, the message becomes the pass text, so it is never empty
            // when posted.
            if (message.length() == 0) {
                message.append("检查通过");
            }
        }
        // Posted after the lock is released, so a handler calling getMessage is not kept waiting
        // by this method.
        handler.sendMessage(handler.obtainMessage(100, this));
    }

    public synchronized String getMessage() {
        return message.toString();
    }
}
