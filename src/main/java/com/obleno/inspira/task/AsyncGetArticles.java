/*
 * Fetches a SlidServerResponse in the background: a StoreController built with the stored Context
 * calls getConsultori with the language code given as the first execute argument, and the logged
 * response goes to onPostExecute. Execute needs at least one string.
 */
package com.obleno.inspira.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.controllers.StoreController;

public class AsyncGetArticles extends AsyncTask<String, String, SlidServerResponse> {

    private static final String TAG = AsyncGetArticles.class.getSimpleName();
    private Context context;

    protected AsyncGetArticles(Context context) {
        this.context = context;
    }

    @Override
    protected SlidServerResponse doInBackground(String... strings) {
        StoreController sc = new StoreController(context);
        String languageCalls = strings[0];
        SlidServerResponse slidServerResponse = sc.getConsultori(languageCalls);
        Log.e(TAG, slidServerResponse.toString());
        return slidServerResponse;
    }
}
