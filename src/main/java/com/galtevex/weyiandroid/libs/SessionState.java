package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionState extends ContentItem
{
	public ArrayList tasks;
	public ArrayList candidates;
	public ArrayList participants;
	public ArrayList invites;
	
	public boolean active = false;

	/**
	 * All lists, including the inherited children and attributes, start empty rather than null, so
	 * callers can add to them directly.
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
}
