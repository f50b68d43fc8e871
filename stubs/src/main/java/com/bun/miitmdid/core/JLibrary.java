// Stand-in for the MSA OAID library's JLibrary, not the real library: InitEntry only records and
// logs that the library was initialised for the given context.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public final class JLibrary {
    private static String initialisedFor;

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("InitEntry needs a context");
        }
        initialisedFor = context.getPackageName();
        Log.i("JLibrary", "OAID library initialised for " + initialisedFor);
    }
}
