// Stand-in for the obfuscated Google Analytics tracker type "p" the app stores its tracker as:
// a(String) sets the screen name and a(Map) sends a hit. Tracker implements both.
package com.google.android.gms.analytics;

import java.util.Map;

public abstract class p {

    public abstract void a(String screenName);

    public abstract void a(Map<String, String> hit);
}
