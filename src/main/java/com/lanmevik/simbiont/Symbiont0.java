/*
 * A class that inherits everything from CoreActivity and adds nothing.
 */
package com.lanmevik.simbiont;

import com.pelleto.core.Activity.CoreActivity;

public class Symbiont0 extends CoreActivity {
}
