/*
 * Holds one review of a place as three strings (author, rating text and message), set once in the
 * constructor, read through getters and printed together by toString.
 */
package com.garleza.gps.utils.models;

public class Review {

	private String author;
	private String rating;
	private String message;
	
	public Review(String author, String rating, String message) {
		super();
		this.author = author;
		this.rating = rating;
		this.message = message;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getRating() {
		return rating;
	}
	
	public String getMessage() {
		return message;
	}
	
	@Override
	public String toString() {
		return "Review [author=" + author + ", rating=" + rating + ", message="
				+ message + "]";
	}
	
	
}
