/*
 * Plain data holder for one contact or request entry; every field is public and callers read or
 * write it directly.
 */
package com.galtevex.weyiandroid.libs;

import android.graphics.Bitmap;

//------------------------------------------------
public class ContactInfo {

	public int id;
	public String name;
	public String phone;
	public String email;
	public double score;
	public Bitmap profileImage;
	public boolean starred;
	public String notes;
	public String tag;
	public String code;
	public boolean hidden = false;
	public RequestType requestType;
	public String details;
	public String company;
	public String firstName;
	public String lastName;
	public String type;
	public String fromLanguage;
	public String toLanguage;
	public String info;
	public String priceInfo;
	public String actionDisplay;
	public boolean allowAction;
	public String createTime;
	/** Per-task API base; every Provider/Task/... URL of this task starts with it. */
	public String baseUrl;
	public boolean isVideo;
	public String message;
	
	//-----------------------------------------------------------------
	public ContactInfo(String name, String phone, int id, String email) {

		// Only id, name, phone and email come from the constructor; hidden starts false and every
		// other field keeps its Java default (null, 0 or false) until a caller assigns it.
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.email = email;
		score = 0;
	}
}
//------------------------------------------------
