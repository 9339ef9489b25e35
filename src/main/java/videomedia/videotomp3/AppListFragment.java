/*
 * Fills a grid with promoted apps fetched as a JSON array by AppListTask each time the view is
 * created. The background step reads the whole response as one string. On the main thread,
 * onPostExecute parses it into the static backApps, refills AdsHelper.frameItems with each item's
 * account link, saves the raw JSON in default preferences and sets a new adapter. A tap opens the
 * link that backApps holds at the tapped position. loadSavedApps parses that saved JSON back with
 * the same rules.
 */
package videomedia.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The More-apps page: the promoted apps from the app backend in a grid. The list is saved under
 * gridBackPrefKey for the Exit screen to show offline.
 */
public class AppListFragment extends Fragment {

    /**
     * Static, so it outlives the fragment and is shared with other screens; it stays empty until a
     * fetch succeeds.
     */
    public static ArrayList<VideoInfoHolder> backApps = new ArrayList<VideoInfoHolder>();
    public static String gridBackPrefKey = "grid_back_apps";
    /**
     * Every backend item must carry this key. getString throws on an item without it, which skips
     * the save and the new adapter while backApps already holds the new list.
     */
    public static String accountLinkKey = "account_link";
    static String appListUrl = "http://app-backend.example/json_data/app_list.php";
    GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_applist, container, false);
        grid = (GridView) rootView.findViewById(R.id.gridView1);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getPath holds the item's link field, set in parseApps.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(backApps.get(position).getPath())));
            }
        });
        // A new fetch starts on every onCreateView, including each time the view is recreated.
        new AppListTask().execute(appListUrl);
        return rootView;
    }

    /** The apps of the list saved under key, empty when none is saved. */
    public static ArrayList<VideoInfoHolder> loadSavedApps(Context context, String key) {
        try {
            // With nothing saved, the "[]" default gives an empty list. A saved string that is not
            // a JSON array, or any item lacking name, link or icon, falls into the catch and gives
            // an empty list, not the items parsed so far.
            return parseApps(new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "[]")));
        } catch (JSONException e) {
            return new ArrayList<VideoInfoHolder>();
        }
    }

    /**
     * Each item needs string fields name, link and icon, and a missing one ends the whole parse
     * with JSONException. For example, [{name:A, link:L, icon:I}] gives one holder with name A,
     * path L and size I.
     */
    static ArrayList<VideoInfoHolder> parseApps(JSONArray items) throws JSONException {
        ArrayList<VideoInfoHolder> apps = new ArrayList<VideoInfoHolder>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            VideoInfoHolder app = new VideoInfoHolder();
            app.setName(item.getString("name"));
            app.setPath(item.getString("link"));
            app.setSize(item.getString("icon"));
            apps.add(app);
        }
        return apps;
    }

    class AppListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as a single token.
                Scanner body = new Scanner(new URL(urls[0]).openStream(), "UTF-8").useDelimiter("\\A");
                String json = body.next();
                body.close();
                return json;
            } catch (Exception e) {
                // Any failure, including a bad address, a network error or an empty body that
                // makes next() throw, gives null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // getActivity() is null once the fragment is detached before the fetch ends, and the
            // preferences and the adapter below both need the activity.
            if (json == null || getActivity() == null)
                return;
            try {
                JSONArray items = new JSONArray(json);
                backApps = parseApps(items);
                AdsHelper.frameItems.clear();
                for (int i = 0; i < items.length(); i++) {
                    HashMap<String, String> frameItem = new HashMap<String, String>();
                    frameItem.put(accountLinkKey, items.getJSONObject(i).getString(accountLinkKey));
                    AdsHelper.frameItems.add(frameItem);
                }
                // The raw JSON is saved rather than the parsed list, so loadSavedApps parses it
                // again under the same rules.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(gridBackPrefKey, json).apply();
                grid.setAdapter(new AppListAdapter(getActivity(), backApps));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
