package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists services stored as JSONObject elements. Rows are recycled through convertView and their
 * tagged ServiceBubbleViewHolder.
 */
public class ServiceBubbleAdapter extends BaseAdapter {
    Context context;
    ArrayList services = new ArrayList();

    public ServiceBubbleAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.services = arrayList;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View row = convertView;
        ServiceBubbleViewHolder holder;
        // Only a newly inflated row needs its views looked up; a recycled row already carries its
        // holder as the tag.
        if (row == null) {
            row = inflater.inflate(R.layout.custom_service_bubble, null);

            holder = new ServiceBubbleViewHolder(this);
            holder.nameView = (TextView)row.findViewById(R.id.service_name_label);
            holder.statusView = (TextView)row.findViewById(R.id.service_status_label);

            row.setTag(holder);
        } else {
            holder = (ServiceBubbleViewHolder) row.getTag();

        }

        // Bind the data for both new and recycled rows
        holder.nameView.setText("");
        holder.statusView.setText("");
        if (services.get(position) != null) {
            JSONObject serviceObject = (JSONObject)services.get(position);
            // isNull is true for an absent key and for JSON null. Such entries are skipped, so the
            // row text stays blank.
            if (!serviceObject.isNull("ProviderServiceId")) {
                try {
                    // All three getString calls come before any setText. If one key is missing,
                    // the JSONException leaves the row text blank.
                    String languageString1 = serviceObject.getString("LanguageName1");
                    String languageString2 = serviceObject.getString("LanguageName2");
                    String serviceStatusString = serviceObject.getString("Status");
                    holder.nameView.setText(languageString1 + "---" + languageString2);
                    holder.statusView.setText(serviceStatusString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return row;
    }
}
