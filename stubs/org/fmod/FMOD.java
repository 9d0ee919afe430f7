// Stand-in for the Java half of the FMOD audio library (not served): init hands it the application
// context, close takes it back; the native halves are the stubs/native libraries.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context gContext;

    public static void init(Context context) {
        gContext = context.getApplicationContext();
    }

    public static void close() {
        gContext = null;
    }
}
