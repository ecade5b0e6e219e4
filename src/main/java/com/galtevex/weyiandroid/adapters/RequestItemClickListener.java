/*
 * Forwards a click on a standard request row to the adapter. It uses the position of the
 * RequestViewHolder held in the row's tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

class RequestItemClickListener implements View.OnClickListener {
    final RequestListAdapter adapter;

    RequestItemClickListener(final RequestListAdapter p_adapter) {
        this.adapter = p_adapter;
    }

    @Override
    public void onClick(final View p_view) {
        // RequestListAdapter sets the holder as the row's tag, so the cast finds that row's
        // holder.
        final RequestViewHolder holder = (RequestViewHolder) p_view.getTag();
        adapter.dispatchSelection(holder.position);
    }
}
