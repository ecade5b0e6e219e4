/*
 * Forwards a click anywhere on a DPT request row to the adapter. It uses the position held by the
 * DptRequestViewHolder in the clicked view's tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

class DptRequestClickListener implements View.OnClickListener {
    final RequestListAdapter adapter;

    DptRequestClickListener(final RequestListAdapter p_adapter) {
        this.adapter = p_adapter;
    }

    @Override public void onClick(final View p_view) {
        final DptRequestViewHolder holder = (DptRequestViewHolder) p_view.getTag();
        // A click on a view with no tag does nothing.
        if (holder != null) {
            adapter.dispatchSelection(holder.position);
        }
    }
}
