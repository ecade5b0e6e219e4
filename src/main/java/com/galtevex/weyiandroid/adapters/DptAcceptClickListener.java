/*
 * Forwards a click on a DPT request row to the adapter. It reads the row position from the
 * DptRequestViewHolder stored in the clicked view's tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

class DptAcceptClickListener implements View.OnClickListener {
    final RequestListAdapter adapter;

    DptAcceptClickListener(final RequestListAdapter p_adapter) {
        this.adapter = p_adapter;
    }

    @Override
    public void onClick(final View p_view) {
        final DptRequestViewHolder holder = (DptRequestViewHolder) p_view.getTag();
        // A view without a tag is ignored rather than dispatched.
        if (holder != null) {
            adapter.dispatchSelection(holder.position);
        }
    }
}
