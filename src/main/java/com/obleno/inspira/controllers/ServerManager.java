/*
 * Fetches a URL's body as UTF-8 text over HttpURLConnection. getUrlJSON parses that same text as
 * one JSON object and wraps it in SlidServerResponse.
 */
package com.obleno.inspira.controllers;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads from the content server. Both calls throw on any network, HTTP or parse failure.
 */
public class ServerManager {

	private Context context;

	public ServerManager(Context context) {
		this.context = context;
	}

	public SlidServerResponse getUrlJSON(String url) throws Exception {
		return new SlidServerResponse(new JSONObject(getUrlXML(url)));
	}

	public String getUrlXML(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 throws, and the message carries the status and the URL.
			// This includes the other 2xx codes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Copies the body 4096 bytes at a time until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on every throw, so the connection is always released.
			connection.disconnect();
		}
	}
}
