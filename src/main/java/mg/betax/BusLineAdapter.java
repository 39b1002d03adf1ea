/*
 * Supplies list rows from an array of bus line names, each row showing the name and the icon
 * mapped to it. The caller must set the inflater, the name array and the image map before the list
 * asks for rows, because getCount and getView use them with no null checks.
 */
package mg.betax;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Bus line listview adapter.
 * 
 */
public class BusLineAdapter extends BaseAdapter {

    LayoutInflater busLineLayoutInflater;

    TextView textView = null;

    ImageView imageView = null;

    private String busLine[] = null;

    Map<String, Integer> busImage = null;

    @Override
    public int getCount() {
        return busLine.length;
    }

    @Override
    public Object getItem(final int position) {
        return busLine[position];
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        RelativeLayout layout = null;
        // A recycled row is reused and only refilled; otherwise a new one is inflated from the
        // bus_line layout.
        if (convertView != null) {
            layout = (RelativeLayout) convertView;
        }
        else {
            layout = (RelativeLayout) busLineLayoutInflater.inflate(R.layout.bus_line, null);
        }

        textView = (TextView) layout.findViewById(R.id.line_bus_id);
        textView.setText(busLine[position]);

        imageView = (ImageView) layout.findViewById(R.id.image_bus_id);
        // The line name itself is the key into busImage, so each name in the array needs an entry
        // there.
        imageView.setImageResource(busImage.get(busLine[position]));

        return layout;
    }

    public void setBusLineLayoutInflater(final LayoutInflater busLineLayoutInflater) {
        this.busLineLayoutInflater = busLineLayoutInflater;
    }

    public void setBusLine(final String[] busLine) {
        this.busLine = busLine;
    }

    public void setBusImage(final Map<String, Integer> busImage) {
        this.busImage = busImage;
    }

}
