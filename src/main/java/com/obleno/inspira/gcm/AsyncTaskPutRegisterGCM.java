/*
 * Runs off the main thread and POSTs one JSON object to the device-register URL. The caller passes
 * six strings in order: token, language, then the news, consultations, tips and activities flags.
 * Each flag is parsed with Boolean.parseBoolean, so anything other than "true" (case ignored)
 * becomes false.
 */
package com.obleno.inspira.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.obleno.inspira.utils.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the device registration: regId, language and the four notification flags (news,
 * consultations, tips, activities). Returns the server's reply, or null on failure.
 */
public class AsyncTaskPutRegisterGCM extends AsyncTask<String, String, String> {

    private static final String TAG = AsyncTaskPutRegisterGCM.class.getName();

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Constants.URL.URL_DEVICE_REGISTER_GCM);
        post.addHeader("content-type", "application/json");
        try {
            JSONObject dato = new JSONObject();
            dato.put("device_token", strings[0]);
            dato.put("language", strings[1]);
            dato.put("noticias", Boolean.parseBoolean(strings[2]));
            dato.put("consultas", Boolean.parseBoolean(strings[3]));
            dato.put("consejos", Boolean.parseBoolean(strings[4]));
            dato.put("actividades", Boolean.parseBoolean(strings[5]));

            // The JSON text is sent as a UTF-8 body.
            post.setEntity(new StringEntity(dato.toString(), "UTF-8"));
            HttpResponse response = client.execute(post);
            // The body comes back as text whatever the HTTP status is.
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // Any failure here leaves result null. That includes fewer than six parameters, which
            // throws an index error inside the try.
            Log.e(TAG, "Error!", e);
        }
        return result;
    }
}
