/*
 * Turns a tap in the code list into a code selection on the chat connection, then hides the option
 * panel.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

class CodeItemClickListener implements AdapterView.OnItemClickListener {
    final PopulateCodeLongListRunnable owner;

    CodeItemClickListener(PopulateCodeLongListRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            // The row position indexes codes directly, matching the order the list was filled in;
            // a missing or non-integer CodeId is only logged, and the panel still closes.
            int code = owner.owner.chatConnection.codes.getJSONObject(position).getInt("CodeId");
            owner.owner.chatConnection.selectCode(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.owner.optionView.setVisibility(View.GONE);
    }
}
