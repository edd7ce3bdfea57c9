// Stand-in for the ShareSDK social sharing SDK: its start-up call (the stand-in shares through the system).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
