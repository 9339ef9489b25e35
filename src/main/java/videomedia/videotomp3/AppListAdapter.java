/*
 * Adapts a list of VideoInfoHolder entries, used here as promoted apps, for a grid. Each cell
 * shows the holder's name and uses Glide to load the image whose address parseApps put into the
 * holder's size.
 */
package videomedia.videotomp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows each promoted app with its name and icon.
 */
public class AppListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so AppListFragment sets a new adapter whenever it replaces its list.
     */
    private ArrayList<VideoInfoHolder> apps;

    public AppListAdapter(Context context, ArrayList<VideoInfoHolder> apps) {
        this.context = context;
        this.apps = apps;
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list is unchanged.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the grid offers one and inflates list_app only otherwise;
        // passing false leaves attaching the cell to the grid.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_app, parent, false);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(apps.get(position).getName());
        // An app's icon address is kept in the holder's size
        Glide.with(context).load(apps.get(position).size).into((ImageView) row.findViewById(R.id.imgIcon));
        return row;
    }
}
