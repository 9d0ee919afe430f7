// Stand-in for the Cocos2d-x engine's activity (not served; no GL rendering here): it owns the
// GL view, whose GL thread runs from onCreate to onDestroy.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = new Cocos2dxGLSurfaceView();
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        glSurfaceView.stop();
        super.onDestroy();
    }
}
