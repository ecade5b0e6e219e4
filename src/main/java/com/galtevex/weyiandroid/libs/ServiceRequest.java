package com.galtevex.weyiandroid.libs;

import android.graphics.Bitmap;

/**
 * One row of the main page's request list (RequestListAdapter): what the row shows of a request
 * and whether it can be accepted.
 */
public class ServiceRequest {

    public RequestType requestType;
    public Bitmap photo;
    public String typeName;
    public String name;
    public String language1;
    public String language2;
    public String buttonText;
    public String detail;
    public boolean disabled;
}
