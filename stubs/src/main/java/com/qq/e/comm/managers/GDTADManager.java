// Stand-in for the GDT SDK's GDTADManager, not the real SDK: a singleton that records the app id
// it is initialised with.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        this.appId = appId;
        Log.i("GDTADManager", "initialised with app id " + this.appId);
    }
}
