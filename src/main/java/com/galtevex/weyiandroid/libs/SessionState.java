/*
 * Holds one session's data on top of ContentItem. It keeps four untyped lists for tasks,
 * candidates, participants and invites, an active flag, and the signed-in provider's profile
 * fields. Each field has a plain setter that stores the value as given, with no checks.
 */
package com.galtevex.weyiandroid.libs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionState extends ContentItem
{
	public ArrayList tasks;
	public ArrayList candidates;
	public ArrayList participants;
	public ArrayList invites;
	
	/**
	 * Starts false, and nothing in this class changes it.
	 */
	public boolean active = false;

	// The signed-in provider, as UserPreferences stores it.
	public int id;
	public String email;
	public String password;
	/**
	 * Kept as a float, so amounts are binary approximations rather than exact decimal values.
	 */
	public float balance;
	public String address;
	public String gender;
	/** Region short code, e.g. "US". */
	public String country;
	public String phone;
	public Bitmap photo;
	public String photoExt;

	/**
	 * Starts every list as empty rather than null, including the inherited children and
	 * attributes, so callers can add to them without checks.
	 */
	public SessionState() 
	{
		this.children = new ArrayList<>();
		this.attributes = new HashMap<>();
		
		this.tasks = new ArrayList<>();
		this.candidates = new ArrayList<>();
		this.participants = new ArrayList<>();
		this.invites = new ArrayList<>();
	}

	public void setId(int id){
		this.id = id;
	}
	public void setEmail(String email){
		this.email = email;
	}
	public void setPassword(String password){
		this.password = password;
	}
	public void setBalance(float balance){
		this.balance = balance;
	}
	public void setAddress(String address){
		this.address = address;
	}
	public void setGender(String gender){
		this.gender = gender;
	}
	public void setCountry(String country){
		this.country = country;
	}
	public void setPhone(String phone){
		this.phone = phone;
	}
	public void setPhoto(Bitmap photo){
		this.photo = photo;
	}
	public void setPhotoExt(String photoExt){
		this.photoExt = photoExt;
	}
}
