/*
 * Caches the three child views of a language row so a recycled row skips findViewById.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

class LanguageViewHolder {
    TextView languageView;
    TextView proficiencyView;
    ImageButton removeButton;
}
