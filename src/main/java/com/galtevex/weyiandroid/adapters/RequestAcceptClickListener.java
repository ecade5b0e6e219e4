/*
 * Forwards a click on a standard request row's accept button to the adapter. It uses the position
 * of the RequestViewHolder held in the button's tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

class RequestAcceptClickListener implements View.OnClickListener {
    final RequestListAdapter adapter;

    RequestAcceptClickListener(final RequestListAdapter p_adapter) {
        this.adapter = p_adapter;
    }

    @Override public void onClick(final View p_view) {
        // RequestListAdapter sets the holder as the accept button's tag, so the cast finds the
        // row's holder.
        final RequestViewHolder holder = (RequestViewHolder) p_view.getTag();
        adapter.dispatchSelection(holder.position);
    }
}
