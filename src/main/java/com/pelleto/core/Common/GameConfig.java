/*
 * Holds fixed app settings as static members: a log tag, a log switch, a Base64 key string and the
 * catalogue of in-app products. The product list is built from InApp objects on demand rather than
 * stored in a field.
 */
package com.pelleto.core.Common;

import com.pelleto.core.InAppManager.InApp;

import java.util.ArrayList;
import java.util.List;

public class GameConfig {
	
	public static final String LoggerTag = "Symbiont1";
	public static final boolean LOGGER_ENABLED = true;
	/**
	 * Returns the same constant Base64 text on every call.
	 */
	public static final String getBase64EncodedPublicKey(){
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo2buFfENmWc+IWJscaiTp2XcgEXy2S2Nx+5GVBwhp1OHfu9Q/460lsvIxNwxRI4vA8f5Sq6EWFWbDrdzvk9U5nRiH9bA5fZkOsMcPoYcgBFKR6XYhfNdR6qeuZT9I66bTkjw0qbP0ww7suNiXYLbdiP+q1LYdZii9l72+74flUtw8KZyIG09f9p15oAWZ0m3WU/bjmnaJ7K7Z6IDyA5boZNMb4/5yEpjKXU0HF0KJp6XPZQ74ZlwNaYGWaf8bAFPv1dtkn7UHDVyQzJxol9G14hifY7M4YCbsjhbnDWC/NQlTL1LERsZiN5UxbE6p+nwr3pUEhIV1UuuY3jC5UsPkQIDAQAB";
	}
	
	
	/**
	 * Builds a new ArrayList on each call, so a caller can change its copy without affecting later
	 * calls. It holds nine entries in three groups of three, and each pairs two product identifier
	 * strings with a false flag.
	 */
	public static final List<InApp> getInapsList() {
		List<InApp> inapsList = new ArrayList<InApp>();
		inapsList.add(new InApp("com.symbiontgames.symbiont1.coffee.1", "com.lanmevik.simbiont.coffee1", false));
		inapsList.add(new InApp("com.symbiontgames.symbiont1.coffee.2", "com.lanmevik.simbiont.coffee2", false));
		inapsList.add(new InApp("com.symbiontgames.symbiont1.coffee.3", "com.lanmevik.simbiont.coffee3", false));
		
		inapsList.add(new InApp("com.symbiontgames.symbiont.tips.1", "com.lanmevik.simbiont.tips1", false));
		inapsList.add(new InApp("com.symbiontgames.symbiont.tips.3", "com.lanmevik.simbiont.tips3", false));
		inapsList.add(new InApp("com.symbiontgames.symbiont.tips.10", "com.lanmevik.simbiont.tips10", false));
		
		inapsList.add(new InApp("com.symbiontgames.symbiont1.premium.1", "com.lanmevik.simbiont.premium1", false));
		inapsList.add(new InApp("com.symbiontgames.symbiont1.premium.2", "com.lanmevik.simbiont.premium2", false));
		inapsList.add(new InApp("com.symbiontgames.symbiont1.premium.3", "com.lanmevik.simbiont.premium3", false));
		return inapsList;
	}
	
}
