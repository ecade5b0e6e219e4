/*
 * Shows the option panel and lists the CodeLong text of each entry in the connection's
 * secondaryCodes, routing taps to SecondaryCodeItemClickListener.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;

class PopulateSecondaryCodeListRunnable implements Runnable {
    final TextChatDialogFragment owner;

    PopulateSecondaryCodeListRunnable(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.optionView.setVisibility(View.VISIBLE);
        // When secondaryCodes is null, only the panel is shown, and the list keeps whatever
        // adapter and item listener it had before.
        if (owner.chatConnection.secondaryCodes != null) {
            String[] codeNames = new String[owner.chatConnection.secondaryCodes.length()];
            for (int iter = 0; iter < owner.chatConnection.secondaryCodes.length(); iter++) {
                try {
                    // A failed lookup is logged and leaves a null slot in place, so row positions
                    // still match secondaryCodes indices, for example row 2 maps to entry 2.
                    codeNames[iter] = owner.chatConnection.secondaryCodes.getJSONObject(iter).getString("CodeLong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.getActivity(),
                    android.R.layout.simple_list_item_1, android.R.id.text1, codeNames);
            owner.optionListView.setAdapter(adapter);
            owner.optionListView.setOnItemClickListener(new SecondaryCodeItemClickListener(this));
        }
    }
}
