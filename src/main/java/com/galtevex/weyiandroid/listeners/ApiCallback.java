/*
 * Message listener that also reports position changes and a JSON string for a given position.
 */
package com.galtevex.weyiandroid.listeners;

public interface ApiCallback extends MessageListener{

  void onPositionChanged(int pos);

  void onPositionValue(int pos, String json);

}
