package com.lanmevik.simbiont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the game as Android does, through its whole lifecycle, and prints the app's log:
// mvn -q test -Dtest=Symbiont0Run
@RunWith(RobolectricTestRunner.class)
public class Symbiont0Run {

    @Test
    public void run() {
        // Sends Robolectric's captured log to standard output, so the run prints it.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Symbiont0.class).setup().pause().stop().destroy();
    }
}
