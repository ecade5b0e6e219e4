/*
 * Handles the next button on the language skill screen, branching on the activity's settingMode
 * flag.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class LanguageSkillNextClickListener implements View.OnClickListener {
	
	final LanguageSkillActivity activity;

	LanguageSkillNextClickListener(
			LanguageSkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		
		// In setting mode the user goes on to AccountActivity and this screen is finished, so back
		// does not return here.
		if(activity.settingMode == true) {
			Intent accountIntent = new Intent(activity.context,AccountActivity.class);
			activity.startActivity(accountIntent);
			activity.finish();
		}
		else {
			Intent confirmationIntent = new Intent(activity.context,ConfirmationDialogActivity.class);
			confirmationIntent.putExtra("1002", Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_7)));
			// Otherwise a localized confirmation prompt opens for a result, and request code 2
			// lets the activity tell this reply apart from others.
			activity.startActivityForResult(confirmationIntent,2);
		}
		
	}

}
