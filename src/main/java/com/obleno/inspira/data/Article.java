/*
 * Holds one article's seven text fields, each set once in the constructor. Being Serializable, an
 * Article can travel as an Intent or Bundle extra.
 */
package com.obleno.inspira.data;

import java.io.Serializable;

/**
 * One article's content, stored in the article table and keyed by urlItem.
 */
public class Article implements Serializable {

	private String title;
	private String creator;
	private String description;
	private String content;
	private String date;
	private String imageUrl;
	private String urlItem;

	public Article(String title, String creator, String description, String content,
			String date, String imageUrl, String urlItem) {
		this.title = title;
		this.creator = creator;
		this.description = description;
		this.content = content;
		this.date = date;
		this.imageUrl = imageUrl;
		this.urlItem = urlItem;
	}

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrlItem() {
		return urlItem;
	}

	@Override
	public String toString() {
		// Leaves out description and content, so the output shows only the short fields.
		return "Article [title=" + title + ", creator=" + creator + ", date=" + date
				+ ", imageUrl=" + imageUrl + ", urlItem=" + urlItem + "]";
	}
}
