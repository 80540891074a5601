/*
 * Posts the device token to the server in the background. doInBackground runs uploadToken, which
 * sends app_id and device_token as a form-encoded POST to serverUrl. It stores the HTTP status in
 * responseCode and parses the reply into jsonObject. RegistrationIntentService waits on the task
 * and reads responseCode, which stays 0 if the request itself fails.
 */
package com.sollario.gcm_notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sollario.util.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenUploadTask extends AsyncTask<String, Void, Void> {
    private String serverUrl = AppConfig.serverUrl + "service/storeGCM/example_publisher";
    JSONObject jsonObject;
    int responseCode;
    InputStream is;
    Context context;

    public TokenUploadTask(Context context) {
        this.context = context;
    }

    /**
     * Only token[0] is used; any further arguments are ignored.
     */
    protected Void uploadToken(String... token) {
        String newToken = token[0];


        Log.i("Token", newToken);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(serverUrl);


        try {
            HttpResponse response;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + AppConfig.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", newToken));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            response = client.execute(post);
            // The status is stored before the body is read, so a body that cannot be read or
            // parsed still leaves a valid code for the caller.
            responseCode = response.getStatusLine().getStatusCode();
            try {
                is = response.getEntity().getContent();
                // Lines are joined with no separator, which JSON tolerates because newlines are
                // only whitespace; for example, "{" and "\"ok\":1}" become "{\"ok\":1}". Read or
                // parse errors are swallowed and leave jsonObject unset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    System.out.println(sb);
                }
                is.close();

                jsonObject = new JSONObject(sb.toString());

            } catch (Exception e) {
            }

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
        }


        return null;

    }
    /**
     * Only forwards to the base onPostExecute, so nothing extra runs on the main thread after the
     * upload.
     */
    protected void handleResult(Void result) {
        super.onPostExecute(result);

    }

    @Override
    protected Void doInBackground(String... token) {
        return uploadToken(token);

    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }
}
