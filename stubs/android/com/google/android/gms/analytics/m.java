// Stand-in for the obfuscated Google Analytics screen-view builder "m":
// new m().a() builds the same hit as HitBuilders.ScreenViewBuilder.
package com.google.android.gms.analytics;

import java.util.Map;

public class m extends HitBuilders.ScreenViewBuilder {

    public Map<String, String> a() {
        return build();
    }
}
