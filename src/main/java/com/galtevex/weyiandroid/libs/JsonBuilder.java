package com.galtevex.weyiandroid.libs;

import android.content.Context;

import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Builder. Handles attempts to build JSONArrays and JSONOBjects and
 * tries to handle any errors thrown.
 */
public class JsonBuilder {

  private boolean parsed = false, isObject = false, isArray = false, debugMode;
  /** public constructor requires android Context object */
  public JsonBuilder(Context context) {
    if(AppConfig.isDebugBuild(context)) {
      this.debugMode = true;
    }
  }
  /** builds JSONArray or JSONObject based on incoming String */
  public Object buildJson(String arg){
    Object result = new Object();
    try {
      if(arg != null && !arg.isEmpty()){
        JSONArray jo = new JSONArray(arg);
        result = jo;
        if(debugMode) Logger2.getInstance().log("JSONArray length: " + jo.length(), 'd', "Nimbo-JSONBuilder....", false);
        parsed = true;
        isArray = true;
      }else{
        Logger2.getInstance().log("Can not create a JSON from empty string string...", 'w', "Nimbo-JSONBuilder....", true);
      }
    } catch (JSONException e) {
      try{
        if(debugMode) Logger2.getInstance().log("JSONArray not found. Building JSONObject: " + e, 'd', "Nimbo-JSONBuilder....", false);
        // arg is non-null here, because the array parse only runs for non-empty input.
        JSONObject jo = new JSONObject(arg);
        result = jo;
        parsed = true;
        isObject = true;
      }catch (JSONException y){
        Logger2.getInstance().log("Cannot create JSONObject: " + y,'e', "Nimbo-JSONBuilder....", true);
        result = new JSONObject();
      }
    }
    return result;
  }
  /** boolean indicating whether or not string was successfully parsed */
  public boolean isParsed(){
    return parsed;
  }
  /** boolean indicating whether or not built object is a JSONObject */
  public boolean isJsonObject(){
    return isObject;
  }
  /** boolean indicating whether or not built object is a JSONArray */
  public boolean isJsonArray(){
    return isArray;
  }
}
