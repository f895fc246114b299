/*
 * Holds one bookmark's data in a plain mutable object. Every field has a getter and a setter and
 * starts as "" or 0. A default-constructed instance therefore returns no nulls until a null is
 * passed in.
 */
package com.eldarex.cache;

/**
 * Fields are package-private, so code in this package can read and write them without the
 * accessors.
 */
public class BookmarkModel {
	String magazineId = "",magazineName = "",issueId = "";
	int pageNo = 0;
	String path = "",bookmarkTitle ="",bookmarkDate ="",userName = "",bookmarkComment = "";
	public BookmarkModel() {
	}
	/**
	 * Eight of the nine parameters are Strings, and several sit next to each other. Swapping two
	 * of them still compiles and silently stores the values in the wrong fields. A null argument
	 * replaces the "" default.
	 */
	public BookmarkModel(String magazineId,String magazineName,String issueId,
	int pageNo,String path,String bookmarkTitle, String bookmarkDate, String userName, String bookmarkComment) {
	this.magazineId = magazineId;
	this.magazineName = magazineName;
	this.issueId = issueId;
	this.pageNo = pageNo;
	this.path = path;
	this.bookmarkTitle = bookmarkTitle;
	this.bookmarkDate = bookmarkDate;
	this.userName = userName;
	this.bookmarkComment = bookmarkComment;



	}
	public String getMagazineId() {
		return magazineId;
	}
	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}
	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * Stored as an int with a default of 0; no range is enforced.
	 */
	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setBookmarkTitle(String bookmarkTitle) {
		this.bookmarkTitle = bookmarkTitle;
	}

	public String getBookmarkTitle() {
		return bookmarkTitle;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMagazineName() {
		return magazineName;
	}
	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

	public String getBookmarkDate() {
		return bookmarkDate;
	}
	public void setBookmarkDate(String bookmarkDate) {
		this.bookmarkDate = bookmarkDate;
	}

	public String getBookmarkComment() {
		return bookmarkComment;
	}
	public void setBookmarkComment(String bookmarkComment) {
		this.bookmarkComment = bookmarkComment;
	}

}
