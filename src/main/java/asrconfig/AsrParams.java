/*
 * Builds a new insertion-ordered map of speech recognition start parameters on each call, so one
 * caller's additions never reach another's.
 */
package asrconfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 语音识别的默认启动参数
 */
public class AsrParams {

    /**
     * 每次返回一个新的可修改的参数表，调用方可再加入自己的参数
     */
    public static Map<String, Object> defaultParams() {
        // LinkedHashMap keeps entries in the order they were put.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // 识别模型：普通话
        params.put("pid", 1537);
        // 0为在线识别，2为本地解码（需加载kws模型）
        params.put("decoder", 0);
        // 静音800ms后结束识别，0为长语音
        params.put("vad.endpoint-timeout", 800);
        return params;
    }
}
