/*
 * Adapts a list of Province to rows of the platform's one-line text layout, each row showing the
 * province's name. Rows are recycled through convertView, and the position serves as the id.
 */
package app.navigator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrato.app.bean.Province;

import java.util.List;

/**
 * 省份列表: one line with the province name per row, for a picker dialog.
 */
public class ProvinceAdapter extends BaseAdapter {

    private final List<Province> provinces;

    public ProvinceAdapter(List<Province> provinces) {
        this.provinces = provinces;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem is never called on it.
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public Province getItem(int position) {
        // Assumes position is within 0 to getCount() - 1.
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated, without attaching them to parent; recycled rows just get new
        // text.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
