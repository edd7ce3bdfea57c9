// Stand-in for the DCloud H5+ runtime: receives a page's state events (-1 created, 0 load started,
// 3 progress as an Integer percentage, 1 load ended, 4 title as a String).
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {

    Object onCallBack(int pType, Object pArgs);
}
