/*
 * Runs the game activity through one full lifecycle. After setup, the window keeps the screen on,
 * the first-launch flag in gcGPSDeclined has been written as false, and the content view is the
 * Cocos2d-x GL view. With no ad open, back finishes the activity.
 */
package com.lanmevik.simbiont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Symbiont0Test {

    @Test
    public void startsThroughItsLifecycleAndBackFinishesIt() {
        ActivityController<Symbiont0> controller = Robolectric.buildActivity(Symbiont0.class).setup();
        Symbiont0 activity = controller.get();

        // Masks the single flag bit, since other window flags may be set as well.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(activity.getSharedPreferences("gcGPSDeclined", 0).getBoolean("FirstTimeLaunched", true));
        assertTrue(shadowOf(activity).getContentView() instanceof Cocos2dxGLSurfaceView);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
