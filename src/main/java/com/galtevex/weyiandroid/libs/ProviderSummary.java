package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

/**
 * Plain data holder. The item lists are raw ArrayLists with no element type.
 */
public class ProviderSummary {
    public String personName;
    public String requestType;
    public ArrayList pendingItems;
    public ArrayList completedItems;
    public int providerId;
}
