/*
 * Holds one mutable string value, which is empty until setValue is called.
 */
package com.galtevex.weyiandroid.utils;

public class ValueHolder {

	private String value = "";
	
	public ValueHolder()
	{
		
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
