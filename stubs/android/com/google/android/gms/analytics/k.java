// Stand-in for the obfuscated Google Analytics exception builder "k":
// new k().a(description).a(fatal).a() builds the same hit as HitBuilders.ExceptionBuilder.
package com.google.android.gms.analytics;

import java.util.Map;

public class k extends HitBuilders.ExceptionBuilder {

    public k a(String description) {
        setDescription(description);
        return this;
    }

    public k a(boolean fatal) {
        setFatal(fatal);
        return this;
    }

    public Map<String, String> a() {
        return build();
    }
}
