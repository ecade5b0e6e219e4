package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

/**
 * Plain data holder. pendingItems holds the block's audios, completedItems its images.
 */
public class ProviderSummary {
    public String personName;
    public String requestType;
    public ArrayList<TaskData> pendingItems;
    public ArrayList<ImageItem> completedItems;
    public int providerId;
}
