package com.sollario.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.h;
import com.a.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.s;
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


    private ArrayList<AppItem> parseApps(JSONArray array) {
        ArrayList<AppItem> arrayList = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AppItem item = new AppItem();
                item.setName(array.getJSONObject(i).getString("application_name"));
                item.setLink(array.getJSONObject(i).getString("application_link"));
                item.setIcon("http://appserver.example/images/" + array.getJSONObject(i).getString("icon"));
                arrayList.add(item);
            }
        } catch (Exception e) {
            arrayList = null;
        }

        return arrayList;
    }


    public void fetchApps(final Context context, String device_id, int appId ) {
        try {
            final m queue = k.a(context);
            String url = AppConfig.serviceUrl + device_id + "/" + AppConfig.appId + "/" + appId;

            final h jsObjRequest = new h(0,
                    url, new JSONObject(), new n.b<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    try {
                        Log.e("reponse", response.toString());
                        if (response != null) {
                            AppConfig.privacyLink = response.getString("privacy_link");
                            AppConfig.appLink = response.getString("ac_link");

                            JSONArray array = response.getJSONArray("data");

                            if (array != null) {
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
            }, new n.a() {

                @Override
                public void a(s error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = (AppListCallback) context;
                    callback.onAppsLoaded(null);
                }
            });
            queue.a(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
            callback = (AppListCallback) context;
            callback.onAppsLoaded(null);
        }
    }
}
