/*
 * Shows the option panel and fills its list with each entry's CodeLong text from the connection's
 * codes array, then sends taps to CodeItemClickListener.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONException;

class PopulateCodeLongListRunnable implements Runnable {
    final TextChatDialogFragment owner;

    PopulateCodeLongListRunnable(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // The panel is shown even when codes is null; in that case the list keeps its previous
        // adapter and listener.
        owner.optionView.setVisibility(View.VISIBLE);
        if (owner.chatConnection.codes != null) {
            String[] codeNames = new String[owner.chatConnection.codes.length()];
            for (int iter = 0; iter < owner.chatConnection.codes.length(); iter++) {
                try {
                    // An entry without a string CodeLong leaves its slot null but keeps its
                    // position, so list rows still line up index for index with codes.
                    codeNames[iter] = owner.chatConnection.codes.getJSONObject(iter).getString("CodeLong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.getActivity(),
                    android.R.layout.simple_list_item_1, android.R.id.text1, codeNames);
            owner.optionListView.setAdapter(adapter);
            owner.optionListView.setOnItemClickListener(new CodeItemClickListener(this));
        }
    }
}
