/*
 * Sends a contact form to Constants.URL.URL_SEND_FORM on the AsyncTask worker thread. The five
 * string arguments are HTML-encoded, joined into one HTML message, set as the "body" field of a
 * JSON object and sent as a UTF-8 JSON POST. The response body text becomes the task result.
 */
package com.obleno.inspira.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.obleno.inspira.utils.Constants;

public class AsyncTaskPostSendForm extends AsyncTask<String, String, String>{

    private static final String TAG = AsyncTaskPostSendForm.class.getName();

    public AsyncTaskPostSendForm() {
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        HttpClient client = new DefaultHttpClient();

        HttpPost post = new HttpPost(Constants.URL.URL_SEND_FORM);
        Log.i(TAG, "DO IN BACKGROUND");
        post.addHeader("content-type", "application/json");
        try {

            /*Mensagem corpo enviado como JSON*/

            JSONObject dato = new JSONObject();

            // Expects at least five arguments in the order name, email, country, DNI, message.
            // Fewer throws inside the try, which is caught and yields null.
            String nombre = strings[0];
            String email = strings[1];
            String pais = strings[2];
            String dni = strings[3];
            String mensaje = strings[4];

            // Example: name "A&B" becomes "Nombre:A&amp;B<br />Email:…". A null field comes back
            // from htmlText as null and is concatenated as "null".
            String mensajeEmail = "Nombre:" + htmlText(nombre) + "<br />" +
                    "Email:" + htmlText(email) + "<br />" +
                    "Pais:" + htmlText(pais) + "<br />" +
                    "DNI:" + htmlText(dni) + "<br />" +
                    "Mensaje:" + htmlText(mensaje) ;

            dato.put("body", mensajeEmail);

			/*Setar o objecto JSON*/
            StringEntity se = new StringEntity(dato.toString(), "UTF-8");
            post.setEntity(se);

			/*Efectuar o pedido post, síncrono*/
            HttpResponse response = client.execute(post);
            // The POST blocks this worker thread until the server answers.
            result = EntityUtils.toString(response.getEntity());

            Log.e(TAG, "RESPUESTA: "+ result);
        } catch (Exception e) {
            Log.e("postLogin", "Error!", e);
        }

        // Null when any step above threw, so callers must handle a null result.
        return result;
    }

    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
