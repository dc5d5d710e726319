/*
 * Pairs a list's url with the moment it was last fetched; both values are fixed when the object is
 * built.
 */
package com.obleno.inspira.data;

import java.util.Date;

/**
 * When the list at url was last fetched.
 */
public class Refresh {

	private String url;
	private Date date;

	public Refresh(String url, Date date) {
		this.url = url;
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		return "Refresh [url=" + url + ", date=" + date + "]";
	}
}
