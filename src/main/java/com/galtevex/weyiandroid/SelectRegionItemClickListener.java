/*
 * Returns the tapped region from SelectRegionActivity and closes it. The regions list is untyped,
 * so each element is cast to Region, and its order must match the adapter rows because position
 * indexes it. In referral mode the code and abbreviation go back as result extras. Otherwise the
 * region is saved through regionHelper and an empty OK result is returned.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galtevex.weyiandroid.model.Region;

import java.util.ArrayList;

class SelectRegionItemClickListener implements AdapterView.OnItemClickListener {
    final SelectRegionActivity activity;
    final ArrayList regions;

    SelectRegionItemClickListener(SelectRegionActivity activity, ArrayList regions) {
        this.activity = activity;
        this.regions = regions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // SetResult
        if (activity.isReferral) {
            Intent intent = new Intent();
            intent.putExtra("RegionCode", ((Region) regions.get(position)).getCode());
            intent.putExtra("RegionAbbreviation", ((Region) regions.get(position)).getAbbreviation());
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.regionHelper.saveRegion(((Region) regions.get(position)).getId(), ((Region) regions.get(position)).getCode(), ((Region) regions.get(position)).getName(), ((Region) regions.get(position)).getAbbreviation());
            Intent intent = new Intent();
            // RESULT_OK with no extras only signals that a region was stored.
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // finish runs in both modes, after the result has been set.
        activity.finish();
    }
}
