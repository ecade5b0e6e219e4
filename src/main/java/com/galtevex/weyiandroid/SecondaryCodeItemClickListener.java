/*
 * Turns a tap in the secondary code list into a secondary code selection on the chat connection,
 * then closes the option panel.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

class SecondaryCodeItemClickListener implements AdapterView.OnItemClickListener {
    final PopulateSecondaryCodeListRunnable owner;

    SecondaryCodeItemClickListener(PopulateSecondaryCodeListRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            // The tapped position indexes secondaryCodes directly; if CodeId is missing or not an
            // integer, the error is only logged, no selection is made, and the panel still hides.
            int code = owner.owner.chatConnection.secondaryCodes.getJSONObject(position).getInt("CodeId");
            owner.owner.chatConnection.selectSecondaryCode(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.owner.optionView.setVisibility(View.GONE);
    }
}
