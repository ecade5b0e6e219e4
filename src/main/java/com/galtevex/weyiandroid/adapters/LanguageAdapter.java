/*
 * Binds LanguageSkillItem entries to rows of one layout, showing each item's language name and
 * proficiency. A row is inflated only when no recycled view is passed in. Otherwise its cached
 * LanguageViewHolder is taken from the tag, and both text fields are rewritten on every bind.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtevex.weyiandroid.models.LanguageSkillItem;
import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;

/**
 * The adapter is raw. getView casts each item to LanguageSkillItem, so the list must hold only
 * that type.
 */
public class LanguageAdapter extends ArrayAdapter {
    public LanguageAdapter(Context context, ArrayList objects) {
        super(context, R.layout.add_language_item_layout, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageSkillItem languageAdapterItem = (LanguageSkillItem)getItem(position);

        LanguageViewHolder viewHolder = null;

        // A fresh row has its three child views looked up once and cached in its tag, which saves
        // the lookups on reuse.
        if (convertView == null) {
            viewHolder = new LanguageViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_language_item_layout, parent, false);
            viewHolder.languageView = (TextView)convertView.findViewById(R.id.add_language_tv);
            viewHolder.proficiencyView = (TextView)convertView.findViewById(R.id.add_proficiency_tv);
            viewHolder.removeButton = (ImageButton)convertView.findViewById(R.id.add_language_remove_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LanguageViewHolder)convertView.getTag();

        }

        viewHolder.languageView.setText(languageAdapterItem.getLanguageName());
        viewHolder.proficiencyView.setText(languageAdapterItem.getProficiency());

        return convertView;

    }
}
