/*
 * One image of a text block: its ids, fetched JSON and state flags.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONObject;

public class ImageItem {
    public int textImageId;
    public int deviceSendId;
    public JSONObject imageObject;
    public boolean fetched;
    public boolean available;
}
