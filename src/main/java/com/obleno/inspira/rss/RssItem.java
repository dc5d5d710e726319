/*
 * Carries one feed entry as six strings; each setter stores its argument on the first call and
 * appends to the stored text on later calls, so setTitle("Ab") then setTitle("c") leaves "Abc".
 */
package com.obleno.inspira.rss;

public class RssItem {
	private String title;
	private String link;
	private String creator;
	private String description;
	private String content;
	private String date;
	
	public String getTitle() {
		return title;
	}
	/**
	 * A null argument on the first call leaves the field null, so the next call assigns rather
	 * than appends.
	 */
	public void setTitle(String title) {
		if(this.title == null)
			this.title = title;
		else
			this.title +=title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		if(this.link == null)
			this.link = link;
		else {
			this.link +=link;
		}
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		if(this.creator == null)
			this.creator = creator;
		else {
			this.creator +=creator;
		}
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		if(this.description == null)
			this.description = description;
		else {
			this.description +=description;
		}
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		if(this.content == null)
			this.content = content;
		else {
			this.content +=content;
		}
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		if(this.date == null)
			this.date = date;
		else {
			this.date +=date;
		}
	}

	@Override
	public String toString() {
		// Fields never set print as "null", following Java string concatenation.
		return "TITLE: "+title +" LINK: "+link + " CREATOR: "+creator+ " DESCRIPTION: "+description+ " CONTENT: "+content+ " DATE: "+date;
	}
	
}
