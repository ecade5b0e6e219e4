/*
 * Single-method callback that signals that some operation has finished.
 */
package com.galtevex.weyiandroid.listeners;

public interface Callback {
  void onComplete();
}
