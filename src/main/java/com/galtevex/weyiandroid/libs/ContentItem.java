/*
 * Abstract holder of display data for a content entry. It keeps a position, text fields, a
 * thumbnail bitmap, a rating, a UserState, and untyped children and attributes collections, set
 * through plain setters or the public fields.
 */
package com.galtevex.weyiandroid.libs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ContentItem {

	public int position;
	public String name;
	public String description;
	public String url;
	public Bitmap thumbnail; 
	public String type;
	public String label;
	public String val;
	public String prefix;
	public float rating;
	public String caption;
	/**
	 * Package-private, so code outside this package can set it through setState but cannot read
	 * it.
	 */
	UserState state;
	public ArrayList children;
	public HashMap attributes;
		
	public void setPosition(int position){
		this.position = position;
	}	
	public void setName(String name){
		this.name = name;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public void setState(UserState state){
		this.state = state;
	}
	public void setUrl(String url){
		this.url = url;
	}
	public void setRating(float rating){
		this.rating = rating;
	}
	public void setType(String type){
		this.type = type;
	}
	public void setLabel(String label){
		this.label = label;
	}
	/**
	 * The only setter whose name differs from its field: setCode writes val.
	 */
	public void setCode(String val){
		this.val = val;
	}
	public void setPrefix(String prefix){
		this.prefix = prefix;
	}
	public void setThumbnail(Bitmap thumbnail){
		this.thumbnail = thumbnail;
	}
	public void setCaption(String caption){
		this.caption = caption;
	}
	
	
}
