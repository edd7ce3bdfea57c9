// Stand-in for the DCloud H5+ runtime: the frame that holds a runtime webview.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {

    View obtainMainView();
}
