/*
 * Caches the name and status TextViews of a service bubble row and keeps the adapter that built
 * it.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.TextView;

class ServiceBubbleViewHolder {
    final ServiceBubbleAdapter owner;
    TextView nameView;
    TextView statusView;

    ServiceBubbleViewHolder(ServiceBubbleAdapter owner) {
        this.owner = owner;
    }
}
