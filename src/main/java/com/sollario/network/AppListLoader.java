/*
 * Fetches from the server the list of apps to show and hands it to the calling screen. fetchApps
 * sends a Volley GET request and stores privacy_link and ac_link in AppConfig. It converts the
 * data array with parseApps and calls onAppsLoaded on the context, which must implement
 * AppListCallback. Request and parse failures deliver null instead of a list.
 */
package com.sollario.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sollario.model.AppItem;
import com.sollario.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListLoader {

    AppListCallback callback;


    public interface AppListCallback {
        public void onAppsLoaded(ArrayList<AppItem> arrayList);
    }


    /**
     * All or nothing: if any element lacks application_name, application_link or icon, the whole
     * result is null rather than a partial list.
     */
    private ArrayList<AppItem> parseApps(JSONArray array) {
        ArrayList<AppItem> arrayList = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AppItem item = new AppItem();
                item.setName(array.getJSONObject(i).getString("application_name"));
                item.setLink(array.getJSONObject(i).getString("application_link"));
                // Icon names are relative; for example, "a.png" becomes serverUrl +
                // "images/a.png".
                item.setIcon(AppConfig.serverUrl + "images/" + array.getJSONObject(i).getString("icon"));
                arrayList.add(item);
            }
        } catch (Exception e) {
            arrayList = null;
        }

        return arrayList;
    }


    /**
     * Two ids go into the path, AppConfig.appId and then the appId argument. For example, device
     * "abc" with AppConfig.appId 5 and appId 7 gives serviceUrl + "abc/5/7". Each call creates a
     * new request queue.
     */
    public void fetchApps(final Context context, String device_id, int appId ) {
        try {
            final RequestQueue queue = Volley.newRequestQueue(context);
            String url = AppConfig.serviceUrl + device_id + "/" + AppConfig.appId + "/" + appId;

            final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("reponse", response.toString());
                        if (response != null) {
                            AppConfig.privacyLink = response.getString("privacy_link");
                            AppConfig.appLink = response.getString("ac_link");

                            // getJSONArray throws when data is missing, and the catch below turns
                            // that into a null callback.
                            JSONArray array = response.getJSONArray("data");

                            if (array != null) {
                                // Volley delivers responses on the main thread, so the callback
                                // can update views directly.
                                callback = (AppListCallback) context;
                                callback.onAppsLoaded(parseApps(array));
                            }
                        } else {
                            callback = (AppListCallback) context;
                            callback.onAppsLoaded(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback = (AppListCallback) context;
                        callback.onAppsLoaded(null);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = (AppListCallback) context;
                    callback.onAppsLoaded(null);
                }
            });
            queue.add(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
            callback = (AppListCallback) context;
            callback.onAppsLoaded(null);
        }
    }
}
