/*
 * Checks the language skill list before moving on: with at least two skills it opens
 * ServiceActivity, and otherwise it shows a localized alert and stays on this screen.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class LanguageSkillOkClickListener implements View.OnClickListener {
	
	final LanguageSkillActivity activity;

	LanguageSkillOkClickListener(
			LanguageSkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent serviceIntent;
		if(activity.languageSkills != null) {
			
			// Two is the minimum: a list of one skill falls to the alert branch, as does a null
			// list in the outer else, and both show the same message.
			if(activity.languageSkills.size() >= 2) {
					
				serviceIntent = new Intent(activity.context,ServiceActivity.class);
				serviceIntent.putExtra("1009", "");
				activity.startActivity(serviceIntent);
			}
			else {
		    	Intent confirmationIntent = new Intent(activity.context,AlertDialogActivity.class);
		    	confirmationIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.language_vc_3)));
	    		activity.startActivity(confirmationIntent);
			}
		}
		else {
	    	Intent confirmationIntent = new Intent(activity.context,AlertDialogActivity.class);
	    	confirmationIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.language_vc_3)));
    		activity.startActivity(confirmationIntent);
		}

	}

}
