// Stand-in for the DCloud H5+ runtime: a page shown by the runtime.
package io.dcloud.common.DHInterface;

import android.webkit.WebView;

public interface IWebview {

    IFrameView obtainFrameView();

    WebView obtainWebview();
}
