/*
 * Wraps one JSON server reply, copying its common top-level fields at construction and building
 * Item lists, each Item carrying an Article, from its "items" or "posts" arrays on request. The
 * raw JSON is kept for toString. Status, error code, error message and data are filled only
 * through their setters. Each list builder catches any exception and returns whatever it built
 * before the failure, so callers get a possibly empty list rather than an error.
 */
package com.obleno.inspira.controllers;

import android.util.Log;

import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidServerResponse {

	/****************** ATTRIBUTES ******************/
	//De que dades penja l'objecte del servidor
	private String errorCode = "";
	/**
	 * Stays -1 unless setStatus is called; the JSON constructor does not read a status.
	 */
	private int status = -1;
	private String errorMsg = "";
	/**
	 * Only set through setData; the JSON constructor leaves it null.
	 */
	private JSONObject data;
	//Raw data
	private JSONObject rawResponse = new JSONObject();
	
	//Camps no comuns
	private String title, text;
	/**
	 * Null when the reply has no "items" array, which makes the item getters return an empty list.
	 */
	private JSONArray itemsArray;
	private String content, author, image, url;
	private String startDate, endDate, details, body;
	private JSONArray postArray;	
	

	/****************** CONSTRUCTORS ******************/
	public SlidServerResponse(){
		
	}
	
	
	/**
	 * Debemos procesar el JSON para convertirlo automaticamente a un SlidServer Response
	 */
	public SlidServerResponse(JSONObject jsonResponse){
		//We store the json
		rawResponse = jsonResponse;
		
		// optString returns an empty string for absent keys and optJSONArray returns null, so a
		// partial reply still builds an object.
		try {
			//title, text, items, content, author, image, url, start_date, end_date, details
			title = jsonResponse.optString("title");
			text = jsonResponse.optString("text");
			itemsArray = jsonResponse.optJSONArray("items"); 
			
			content = jsonResponse.optString("content");
			author = jsonResponse.optString("author");
			image = jsonResponse.optString("image");
			url = jsonResponse.optString("url");
			startDate = jsonResponse.optString("start_date");
			endDate = jsonResponse.optString("end_date");
			details = jsonResponse.optString("details");
			
			body = jsonResponse.optString("body");
			
			postArray = jsonResponse.optJSONArray("posts");
			
		} catch (Exception e) {
			
		}
	}
	
	
	/*****************ACCESSORS ******************/
	public String getErrorCode(){
		return errorCode;
	}
	
	public void setErrorCode(String error_code){
		this.errorCode = error_code;
	}
	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	
	public String getErrorMsg(){
		return errorMsg;
	}
	
	public String getErrorMsgHtml(){
		// Turns parentheses into bold tags, e.g. "Error (42)" becomes "Error <b>42</b>".
		return errorMsg.replace("(", "<b>").replace(")", "</b>");
	}
	
	public void setErrorMsg(String error_msg){
		this.errorMsg = error_msg;
	}

	
	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public String toString(){
		return rawResponse.toString();
	}
	
	//Items simples (title, url)
	public ArrayList<Item> getArrayItems(){
		ArrayList<Item> res = new ArrayList<Item>();
		
		try{
			// A null itemsArray throws here; the exception is swallowed and an empty list is
			// returned. A bad element ends the loop but keeps the items added before it.
			for (int i=0; i<itemsArray.length(); i++){
				JSONObject itemJson = itemsArray.getJSONObject(i);
				String title = itemJson.optString("title");
				String url = itemJson.optString("url");
				
				Item item = new Item(title,url);
				res.add(item);
			}
		} catch 
		(Exception e){
		}
		
		return res;
	}
	
	//ARTICULOS
	public ArrayList<Item> getArrayItemsArticles(){
		ArrayList<Item> res = new ArrayList<Item>();
		
		try{
			for (int i=0; i<itemsArray.length(); i++){
				JSONObject itemJson = itemsArray.getJSONObject(i);
				String title = itemJson.optString("title");
				String url = itemJson.optString("url");
				String content = itemJson.optString("content");
				String author = itemJson.optString("author");
				String image = itemJson.optString("image");
				
				// The item's list URL is this reply's top-level "url", not the item's own.
				Item item = new Item(title,url,"",this.url);
				
				// These entries carry no date, so the Article gets an empty one.
				String date="";
				
				Article article = new Article(title,author,"",content,date,image,url);
				item.setArticle(article);
				
				res.add(item);
			}
		} catch 
		(Exception e){
		}
		
		return res;
	}
	
	//ARTICULOS con fechas de inicio y fin
	public ArrayList<Item> getArrayItemsArticlesActividades(){
		ArrayList<Item> res = new ArrayList<Item>();
		
		try{
			for (int i=0; i<itemsArray.length(); i++){
				JSONObject itemJson = itemsArray.getJSONObject(i);
				String title = itemJson.optString("title");
				String url = itemJson.optString("url");
				String content = itemJson.optString("content");
				String author = itemJson.optString("author");
				String image = itemJson.optString("image");
				String startDate = itemJson.optString("start_date");
				String endDate = itemJson.optString("end_date");
				String details = itemJson.optString("details");
				
				if(startDate==null) startDate="";
				if(endDate==null) endDate="";
				// Joins both ends with " - ", so start "a" and end "b" give "a - b", and two
				// missing dates give " - ".
				String date = startDate+" - "+endDate;
				
				Item item = new Item(title,url,"",this.url);				
				Article article = new Article(title,author,details,content,date,image,url);
				item.setArticle(article);
				
				res.add(item);
			}
		} catch 
		(Exception e){
		}
		
		return res;
	}
	
	//ARTICULOS desde "posts"
	public ArrayList<Item> getArrayPostsArticlesBuscar(){
		ArrayList<Item> res = new ArrayList<Item>();
		
		try{
			// Reads the "posts" array; a null postArray gives an empty list in the same way as
			// itemsArray above.
			for (int i=0; i<postArray.length(); i++){
				JSONObject itemJson = postArray.getJSONObject(i);
				
				//item directo
				String title = itemJson.optString("title");
				String url = itemJson.optString("url");
				
				//item article
				String content = itemJson.optString("content");
				String dateString = itemJson.optString("date");
				// A post without an "author" object gets an empty author name.
				JSONObject authorJson = itemJson.optJSONObject("author");
				String authorName = authorJson == null ? "" : authorJson.optString("name");
				// The image comes from the first src attribute in the HTML content, not from a
				// JSON field.
				String urlImage = getImageFromContent(content);
				
				// Any image URL containing ".gif" is replaced by this fixed logo URL.
				if(urlImage.contains(".gif")) urlImage = "http://www.foundation.example/mail/img/cast/logotipo.gif";
				
				Item item = new Item(title,url,"","");
				
				Article article = new Article(title,authorName,"",content,dateString,urlImage,url);
				item.setArticle(article);
				
				res.add(item);
			}
		} catch 
		(Exception e){
		}
		
		return res;
	}
	
		
	
	//ITEM
	//Raros no comunes (no es array)
	public String getTitle(){
		return title;
	}
	
	public String getText(){
		return text;
	}
	
	public String getContent(){
		return content;
	}
	
	public String getAuthor(){
		return author;
	}
	
	public String getImage(){
		return image;
	}
	
	public String getUrl(){
		return url;
	}
	
	
	public String getStartDate(){
		return startDate;
	}
	
	public String getEndDate(){
		return endDate;
	}
	
	public String getDetails(){
		return details;
	}
	
	public String getBody(){
		return body;
	}
	
	
	private String getImageFromContent(String content){
		if (content == null || !content.contains("src=\"")) return "";
		// Takes the text between the first src=" and the next alt=, minus the two characters
		// before alt=.
		int start = content.indexOf("src=\"");
		int end = content.indexOf("alt=", start);
		String urlImage = "";
		
		try{
			// For <img src="a.jpg" alt=""> start+5 skips src=" and end-2 drops the closing quote
			// and space, giving a.jpg. With no alt= after src, end is -1 and substring throws, so
			// "" is returned.
			urlImage = content.substring(start+5, end-2);			
		}catch(IndexOutOfBoundsException e){
			Log.e("SlidServerResponse", "INDEX OUTBAND_getImageFromContent");
		}
				
		return urlImage;
	}
	

}
