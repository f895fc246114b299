/*
 * Holds the fields of one subscription offer as plain strings, readable either directly through
 * its public fields or through getters and setters.
 */
package com.eldarex.cache;

public class StringRecord {

	/**
	 * Every value, including amount, priceInr and noOfIssues, is a string, so callers parse
	 * numbers themselves; each starts as the empty string.
	 */
	public String
	subscriptionKey = "",
	amount = "",
	packageName = "",
	subscriptionId = "",
	priceInr = "",
	magazineId = "",
	noOfIssues = ""
	;

	/**
	 * Resets every field to the empty string again, so a new record never returns null until a
	 * setter stores one.
	 */
	public StringRecord() {
		super();
		this.subscriptionKey = "";
		this.amount = "";
		this.packageName = "";
		this.subscriptionId = "";
		this.priceInr = "";
		this.magazineId = "";
		this.noOfIssues = "";
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}
	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	public String getPriceInr() {
		return priceInr;
	}
	public void setPriceInr(String priceInr) {
		this.priceInr = priceInr;
	}
	public String getMagazineId() {
		return magazineId;
	}
	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}
	public String getNoOfIssues() {
		return noOfIssues;
	}
	public void setNoOfIssues(String noOfIssues) {
		this.noOfIssues = noOfIssues;
	}

}
