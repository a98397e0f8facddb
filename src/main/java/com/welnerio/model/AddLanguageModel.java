/*
 * Mutable holder of six string fields, each with a plain getter and setter and no validation or
 * conversion between them. Every field starts as an empty string, so a getter returns "" rather
 * than null until its setter runs, unless a caller passes null in.
 */
package com.welnerio.model;

public class AddLanguageModel {
	/**
	 * All six share one declaration and the same empty-string default. The timestamp is kept as
	 * text, not as a numeric or date type.
	 */
	private String languageID="",languageName="",relationID="",countryID="",countryLanguage="",currentTimeStamp="";

	public String getLanguageID() {
		return languageID;
	}

	public void setLanguageID(String languageID) {
		this.languageID = languageID;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public String getRelationID() {
		return relationID;
	}

	public void setRelationID(String relationID) {
		this.relationID = relationID;
	}

	public String getCountryID() {
		return countryID;
	}

	public void setCountryID(String countryID) {
		this.countryID = countryID;
	}

	public String getCountryLanguage() {
		return countryLanguage;
	}

	public void setCountryLanguage(String countryLanguage) {
		this.countryLanguage = countryLanguage;
	}

	public String getCurrentTimeStamp() {
		return currentTimeStamp;
	}

	public void setCurrentTimeStamp(String currentTimeStamp) {
		this.currentTimeStamp = currentTimeStamp;
	}
}
