/*
 * Contract for a page-rendering engine that exposes its Android View and Renderer, takes chrome,
 * page, find and scroll callbacks, reports page state such as title, URL, progress and
 * certificate, and adjusts options like text zoom and JavaScript.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.view.View;

import app.render.Renderer;

/**
 * 网页渲染内核接口
 */
public interface WebPage {
    void setChromeClient(PageChromeClient client);

    Settings getSettings();

    WebPageState getState();

    int getContentWidth();

    @Deprecated
    void setSavePassword(boolean save);

    void setJavaScriptEnabled(boolean enabled);

    void setCertificate(SslCertificate certificate);

    String getTitle();

    String getUrl();

    View getView();

    void setPageListener(PageListener listener);

    String getOriginalUrl();

    @Deprecated
    float getScale();

    void setNetworkAvailable(boolean networkUp);

    void setWebViewClient(WebPageClient client);

    void pause();

    int getContentHeight();

    void setScrollListener(WebPage.ScrollListener scrollListener);

    Bitmap getFavicon();

    Renderer getRenderer();

    void setTextZoom(int textZoom);

    @Deprecated
    View getTitleBarView();

    void setBackgroundColor(int color);

    SslCertificate getCertificate();

    int getTextZoom();

    void setFindListener(FindListener listener);

    int getProgress();

    void setCacheEnabled(boolean enabled);

    /**
     * Declares no methods, so a listener passed to setScrollListener has nothing through which to
     * be called.
     */
    @Deprecated
    interface ScrollListener {
    }

    /**
     * Registered through setFindListener to receive find-in-page results.
     */
    interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    /**
     * Declares no members, so per-page options go through this interface's own setters rather than
     * through the object getSettings returns.
     */
    class Settings {
    }
}
