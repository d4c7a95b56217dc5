// Stand-in for the analytics SDK's configuration entry (not served with the member the app calls):
// only what MDLApplication calls, and it records nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
    }
}
