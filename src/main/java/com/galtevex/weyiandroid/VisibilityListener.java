/*
 * Callback that takes a boolean visibility state; AlertButtonListener passes the clicked button's
 * buttonResults entry.
 */
package com.galtevex.weyiandroid;

public interface VisibilityListener {
    public void onToggle(boolean isVisible);
}
