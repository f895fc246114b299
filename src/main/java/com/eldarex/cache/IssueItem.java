/*
 * Mutable record for one magazine issue, filled and read through plain getters and setters. Every
 * field starts non-null, as an empty string, false or zero, except index, which starts at -1.
 * Fields are package-private, so code in this package such as IssueManager.listTrashedIssues reads
 * folderName directly. IssueManager.refreshIssueList copies date, folderName, readState, progress
 * and localPath into shared display lists.
 */
package com.eldarex.cache;

public class IssueItem {
	/**
	 * Compared with directory names under the Issues folder, so it must equal the issue's folder
	 * name exactly.
	 */
	String folderName = "";
	String title = "";
	String subtitle = "";
	/**
	 * IssueManager.formatDate expects yyyy-MM-dd here; any other length shows as its fallback
	 * text.
	 */
	String date = "";
	String version = "";
	String category = "";
	String coverPath = "";
	/**
	 * Boolean wrappers here and below can be set to null through their setters, unlike the
	 * primitive int fields.
	 */
	Boolean favorite = false;
	String status = "";
	Boolean downloaded = false;
	/**
	 * The exact value READ is listed alone; any other state has progress appended to it for
	 * display.
	 */
	String readState = "";
	int pageCount = 0;
	/**
	 * Appended directly after readState, so it should carry any separator itself.
	 */
	String progress = "";
	Boolean selected = false;
	int position = 0;
	int lastPage = 0;
	String path = "";
	/**
	 * -1 until setIndex is called.
	 */
	int index = -1;
	String pageRange = "";
	String downloadUrl = "";
	/**
	 * Copied into StringLists.decryptIssueIds, at the same position as the issue's other display
	 * entries.
	 */
	String localPath = "";

	public String getPageRange() {
		return pageRange;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public void setDownloaded(Boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getIndex() {
		return index;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDate() {
		return date;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersion() {
		return version;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getCategory() {
		return category;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getStatus() {
		return status;
	}

	public Boolean getDownloaded() {
		return downloaded;
	}

	public String getReadState() {
		return readState;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getProgress() {
		return progress;
	}

	public Boolean getSelected() {
		return selected;
	}

	public int getPosition() {
		return position;
	}
}
