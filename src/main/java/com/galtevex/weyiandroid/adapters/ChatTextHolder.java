/*
 * Holds one TextView, label, and has a package-private no-argument constructor.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.TextView;

class ChatTextHolder
{
    TextView label;
    ChatTextHolder()
    {}
}
