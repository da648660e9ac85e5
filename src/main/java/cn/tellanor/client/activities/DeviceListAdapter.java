/*
 * Adapter over TvAssistantActivity.serviceList, which is read live on every call; anyone who
 * changes that list must call notifyDataSetChanged. Each row shows the name and ip separated by
 * two spaces, and the row at selectedPosition is drawn selected.
 */
package cn.tellanor.client.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.ServiceTypeEntity;

/** Lists the assistant's devices; the chosen row is marked. */
public class DeviceListAdapter extends BaseAdapter {

    private final TvAssistantActivity activity;
    /**
     * -1 means no row is marked, because no position equals it.
     */
    private int selectedPosition = -1;

    public DeviceListAdapter(TvAssistantActivity activity) {
        this.activity = activity;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws the rows so the old mark clears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activity.serviceList.size();
    }

    @Override
    public ServiceTypeEntity getItem(int position) {
        return activity.serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_device_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.device_name_tv);
        ServiceTypeEntity service = getItem(position);
        name.setText(service.getDeviceName() + "  " + service.getIpAddress());
        // Rows are recycled, so the selected flag is set on every bind; a reused row never keeps a
        // stale mark.
        name.setSelected(position == selectedPosition);
        return convertView;
    }
}
