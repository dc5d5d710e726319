package com.obleno.inspira.data;

/**
 * A stored list, keyed by its url; text holds the list's own HTML text, if any.
 */
public class Llista {

	private String title;
	private String url;
	private String text;

	public Llista(String title, String url, String text) {
		this.title = title;
		this.url = url;
		this.text = text;
	}

	public Llista(String title, String url) {
		this(title, url, null);
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "Llista [title=" + title + ", url=" + url + ", text=" + text + "]";
	}
}
