/*
 * Fetches a URL through a new ServerManager per call and returns the JSON reply or XML text. If
 * the fetch throws, it falls back to an empty SlidServerResponse with status -1, or to an empty
 * string for XML.
 */
package com.obleno.inspira.controllers;

import android.content.Context;
import android.util.Log;

public class StoreController extends AbstractController {

	public StoreController(Context context) {
		super(context);
	}
	
	public SlidServerResponse getConsultori(String url) {
		ServerManager sm = new ServerManager(context);
		SlidServerResponse ssr = new SlidServerResponse();
		
		try {
			Log.e("Store controller", url);
			ssr = sm.getUrlJSON(url);
			
		} catch (Exception e) {
		}
						
		return ssr;
		
	}
	
	public String getXml(String url) {
		ServerManager sm = new ServerManager(context);
		String xml = "";
		
		try {
			xml = sm.getUrlXML(url);
			
		} catch (Exception e) {
		}
						
		return xml;
		
	}


}
