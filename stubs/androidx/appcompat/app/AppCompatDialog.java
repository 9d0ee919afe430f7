// Stand-in for androidx.appcompat's AppCompatDialog: the real aar needs AppCompat's merged
// resources (themes, attrs), far more than the one dialog that uses it; this is a plain Dialog.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;

public class AppCompatDialog extends Dialog {
    public AppCompatDialog(Context context) {
        super(context);
    }
}
