// Stand-in for the cocos2d-x engine's GL view: a GLSurfaceView with the engine's multitouch flag.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private boolean mMultitouch = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public boolean multitouchGet() {
        return mMultitouch;
    }

    public void multitouchSet(boolean active) {
        mMultitouch = active;
    }
}
