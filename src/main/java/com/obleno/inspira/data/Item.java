/*
 * A list entry with title, URL, optional data text, the URL of the list it belongs to, a display
 * type and an optional Article. Items are serializable and sort by their Article dates, newest
 * first, with parseStringToDate reading the date strings.
 */
package com.obleno.inspira.data;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item implements Serializable, Comparable<Item>{

	//Atributos
	private String title;
	private String url;
	private String data;

	private String urlLlista;

	/**
	 * Display types for the type field; NORMAL is also the int default of 0.
	 */
	public static final int NORMAL = 0;
	public static final int WEBVIEW = 1;
	private int type;
	
	//Article
	private Article article;
	
	//Constructor
	public Item(String titol, String url, String data){
		this.title = titol;
		this.url = url;
		this.data = data;
	}
	
	public Item(String titol, String url) {
		this.title = titol;
		this.url = url;
		this.data = null;
		type = NORMAL;
	}
	
	public Item(String titol, String url, int type) {
		this.title = titol;
		this.url = url;
		this.data = null;
		this.type = type;
	}
	
	public Item(String titol, String url, String data, String urlLlista){
		this.title = titol;
		this.url = url;
		this.data = data;

		this.urlLlista = urlLlista;
	}
	
	//Getters & Setters
	public String getTitle(){
		return title;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getUrl(){
		return url;
	}
	
	public void setUrl(String url){
		this.url = url;
	}

	public String getData(){
		return data;
	}
	
	public void setData(String data){
		this.data = data;
	}
	
	public String getUrlLlista(){
		return urlLlista;
	}
	
	public void setUrlLlista(String urlLlista){
		this.urlLlista = urlLlista;
	}

	public int getType(){
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public String toString() {
		String s = null;
		if (article != null) {
			s = article.toString();
		} else 
			s = "null";
		return "Item [title=" + title + ", url=" + url + ", data=" + data
				+ ", urlLlista=" + urlLlista + ", type=" + type
				+ ", article=" + s + "]";
	}

	@Override
	public int compareTo(Item o) {
		// Stays 0, so the items count as equal, when either item has no Article or a date fails to
		// parse, because the resulting exception is caught.
		int i = 0;
		try{
			//current date
			Date currentItemDate = parseStringToDate(getArticle().getDate());
			Date otherItemDate = parseStringToDate(o.getArticle().getDate());
			// Argument order is reversed so later dates sort first.
			i = otherItemDate.compareTo(currentItemDate); //newest first
		}catch(Exception e){
			
		}
		return i;
	}

	public static Date parseStringToDate(String dateString) {
		//RFC 822 style dates: EEE, dd MMM yyyy HH:mm:ss Z
		DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		Date date;
		try {
			date = format.parse(dateString);
		} catch (ParseException e1) {	
			//some dates have format yyyy HH:mm:ss Z
			DateFormat formatter2 = new SimpleDateFormat("yyyy HH:mm:ss Z", Locale.ENGLISH);
			try {
				date = formatter2.parse(dateString);

			} catch (ParseException e) {
				Log.e("CONSTANTS", e.getMessage());
				// Returns null when neither pattern matches.
				date = null;
			}
		}
		
		return date;
	}
	
}
