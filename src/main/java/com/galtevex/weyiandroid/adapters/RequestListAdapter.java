/*
 * Shows ServiceRequest entries in one of two layouts chosen by requestType. DPT requests use
 * custom_request_dpt with a DptRequestViewHolder, and all others use custom_request with a
 * RequestViewHolder. Every getView call inflates a new row and fills it with labels localized
 * through Localizer. It sets the holder as the tag of both the row and its accept button. Clicks
 * on either go through small listener classes that read the holder's position and call
 * dispatchSelection. dispatchSelection hands the matching ServiceRequest to
 * MainPageActivityLite.selectRequest.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.MainPageActivityLite;
import com.galtevex.weyiandroid.libs.RequestType;
import com.galtevex.weyiandroid.libs.ServiceRequest;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

import java.util.ArrayList;

public class RequestListAdapter extends BaseAdapter {
    Context context;
    /**
     * Replaced by the constructor argument. Elements are cast to ServiceRequest by position.
     */
    public ArrayList requests = new ArrayList();
    /**
     * Receives selectRequest calls. When it is null, dispatchSelection does nothing.
     */
    MainPageActivityLite listener;
    /**
     * Read only in getView. While it is non-null, building any standard row also selects that
     * row's request.
     */
    String selectedKey = null;

    public RequestListAdapter(Context context, ArrayList arrayList, final MainPageActivityLite p_listener) {
        this.context = context;
        this.requests = arrayList;
        this.listener = p_listener;
    }

    @Override
    public int getCount() {
        return this.requests.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values for every position. The data is reached
        // through requests and dispatchSelection instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ServiceRequest server = (ServiceRequest) requests.get(position);
        View row;
        RequestViewHolder holder = null;
        DptRequestViewHolder dptViewHolder = null;
        if (server.requestType != RequestType.DPTRequest) {
            row = inflater.inflate(R.layout.custom_request, null);

            holder = new RequestViewHolder(this);
            holder.itemView = row;
            holder.imageView = (ImageView) row.findViewById(R.id.imv_profile);
            // The image is set only when the request has a photo. Otherwise the layout's own image
            // shows.
            if (server.photo != null) {
                holder.imageView.setImageBitmap(server.photo);
                holder.photo = server.photo;
            }

            holder.acceptButton = (Button) row.findViewById(R.id.imv_accept);
            holder.acceptButton.setText(Localizer.getInstance().localize(context.getResources().getString(R.string.service_cell_5)));
            holder.acceptButton.setTag(holder);
            holder.typeView = (TextView) row.findViewById(R.id.typeLabel);
            holder.nameView = (TextView) row.findViewById(R.id.nameLabel);
            holder.languageView = (TextView) row.findViewById(R.id.languageLabel);
            holder.serviceMethodView = (TextView) row.findViewById(R.id.serviceMethodLabel);

            // Each label is localized text plus a value. For example, a typeName of "X" gives the
            // localized service_cell_1 text followed by ": X". The name and language lines use " :
            // ", and the two languages are joined with "---".
            String typeString = Localizer.getInstance().localize(context.getResources().getString(R.string.service_cell_1)) + ": " + server.typeName;
            String nameString = Localizer.getInstance().localize(context.getResources().getString(R.string.service_cell_2)) + " : " + server.name;
            String langString = Localizer.getInstance().localize(context.getResources().getString(R.string.service_cell_3)) + " : " + server.language1 + "---" + server.language2;
            // The service method line is hidden on every standard row.
            holder.serviceMethodView.setVisibility(View.GONE);
            holder.typeView.setText(typeString);
            holder.nameView.setText(nameString);
            holder.languageView.setText(langString);
            // This is the index the click listeners later pass to dispatchSelection.
            holder.position = position;

            // This replaces the localized text set earlier, so the button shows the request's own
            // buttonText.
            holder.acceptButton.setText(server.buttonText);

            row.setTag(holder);
            // The activity's selectRequest is called while the list is still building this row.
            if (this.selectedKey != null) dispatchSelection(position);
        } else {
            row = inflater.inflate(R.layout.custom_request_dpt, null);
            dptViewHolder = new DptRequestViewHolder(this);
            dptViewHolder.itemView = row;
            // Stored for DptAcceptClickListener and DptRequestClickListener to read at click time.
            dptViewHolder.position = position;

            dptViewHolder.acceptButton = (Button) row.findViewById(R.id.dpt_accept_button);
            dptViewHolder.iconView = (ImageView) row.findViewById(R.id.dpt_icon_view);
            dptViewHolder.titleView = (TextView) row.findViewById(R.id.dpt_detail_title_tv);
            dptViewHolder.detailView = (TextView) row.findViewById(R.id.dpt_detail_label_tv);
            dptViewHolder.typeTitleView = (TextView) row.findViewById(R.id.dpt_type_title_tv);
            dptViewHolder.typeView = (TextView) row.findViewById(R.id.dpt_type_label_tv);
            dptViewHolder.languageTitleView = (TextView) row.findViewById(R.id.dpt_language_title_tv);
            dptViewHolder.languageView = (TextView) row.findViewById(R.id.dpt_language_label_tv);
            dptViewHolder.priceTitleView = (TextView) row.findViewById(R.id.dpt_price_title_tv);
            dptViewHolder.priceView = (TextView) row.findViewById(R.id.dpt_price_label_tv);

            String titleString = Localizer.getInstance().localize(context.getResources().getString(R.string.dpt_detail_title));
            String langTitleString = Localizer.getInstance().localize(context.getResources().getString(R.string.dpt_language_title));
            String typeTitleString =  Localizer.getInstance().localize(context.getResources().getString(R.string.service_cell_1));
            if (server.photo != null) {
                dptViewHolder.iconView.setImageBitmap(server.photo);
                dptViewHolder.photo = server.photo;
            }

            dptViewHolder.titleView.setText(titleString);
            dptViewHolder.languageTitleView.setText(langTitleString);
            // The colon is appended here, unlike the standard layout, where it is part of the
            // composed string.
            dptViewHolder.typeTitleView.setText(typeTitleString + ":");
            dptViewHolder.typeView.setText(server.typeName);
            dptViewHolder.detailView.setText(server.detail);
            // DPT rows join the language pair with "<->" rather than "---".
            dptViewHolder.languageView.setText(server.language1 + "<->" + server.language2);

            dptViewHolder.acceptButton.setText(server.buttonText);
            dptViewHolder.acceptButton.setTag(dptViewHolder);

            row.setTag(dptViewHolder);
        }

        // This repeats the earlier type test. In this branch holder is the one just built, and
        // dptViewHolder is null.
        if (server.requestType != RequestType.DPTRequest) {
            // New listeners are attached on every bind. They keep only the adapter and look up the
            // position from the tag when clicked.
            holder.itemView.setOnClickListener(new RequestItemClickListener(this));
            holder.acceptButton.setOnClickListener(new RequestAcceptClickListener(this));
            ServiceRequest entity = (ServiceRequest) requests.get(position);
            // entity is the same list element as server.
            if (entity.disabled) {
                holder.itemView.setEnabled(false);
                holder.acceptButton.setEnabled(false);
                // A disabled request keeps its row and button visible but not clickable. The
                // button is drawn at half opacity with white text.
                holder.acceptButton.setAlpha(new Float(0.5));
                holder.acceptButton.setTextColor(Color.WHITE);

            }

        } else {
            // This branch always built a DPT holder above, so the check always passes here.
            if (dptViewHolder != null) {
                dptViewHolder.itemView.setOnClickListener(new DptRequestClickListener(this));
                dptViewHolder.acceptButton.setOnClickListener(new DptAcceptClickListener(this));
            }
            if (server.disabled) {
                dptViewHolder.itemView.setEnabled(false);
                dptViewHolder.acceptButton.setEnabled(false);
                dptViewHolder.acceptButton.setAlpha(new Float(0.5));
                dptViewHolder.acceptButton.setTextColor(Color.WHITE);
            }
        }

        return row;
    }

    /**
     * Looks up the request by list index. An index outside requests throws
     * IndexOutOfBoundsException before the listener is reached.
     */
    protected void dispatchSelection(final int p_position) {
        final ServiceRequest entity = (ServiceRequest) requests.get(p_position);
        if (this.listener != null) this.listener.selectRequest(entity);
    }
}
