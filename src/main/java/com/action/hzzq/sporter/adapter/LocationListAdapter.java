/*
 * Lists cities by name and reports a tapped city to its owner through a Handler rather than a
 * callback. Each tap posts a Message whose what is SELECT_MESSAGE and whose obj is the city name
 * string. The handler passed to the constructor then processes it from its own queue.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.LocationInfo;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LocationInfo> locations;
    private Handler handler;

    /**
     * Code that the owner's handler must match to recognise a city pick.
     */
    private static final int SELECT_MESSAGE = 1;

    public LocationListAdapter(Context context, List<LocationInfo> locations, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.locations = locations;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return this.locations.size();
    }

    @Override
    public Object getItem(int i) {
        return this.locations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled row keeps its holder in the view tag, so the child views are looked up only
        // once per inflated row.
        LocationViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.act_select_location_item, null);
            viewHolder = new LocationViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LocationViewHolder) view.getTag();
        }

        viewHolder.cityNameView.setText(this.locations.get(position).getCity_name());
        // The listener is replaced on every bind so that a recycled row reports the city at its
        // current position.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is queued on the handler and handled later, not inside the click
                // itself.
                Message message = new Message();
                message.what = SELECT_MESSAGE;
                message.obj = locations.get(position).getCity_name();
                handler.sendMessage(message);
            }
        });

        return view;
    }

    /**
     * Holds the row's city name view and the layout that takes the tap.
     */
    public class LocationViewHolder {
        TextView cityNameView;
        RelativeLayout itemLayout;

        public LocationViewHolder(View view) {
            this.cityNameView = (TextView) view.findViewById(R.id.textView_selectlocation_item);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_selectlocation_item);
        }
    }
}
