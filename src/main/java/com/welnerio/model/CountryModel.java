/*
 * Mutable record for one country: text fields for id, name, phone code and phone digit counts,
 * plus a list of LanguageModel entries. The digit counts are kept as strings, so any numeric use
 * needs parsing by the caller.
 */
package com.welnerio.model;

import java.util.ArrayList;

public class CountryModel {
	/**
	 * These fields default to empty strings, so their getters never return null unless a setter is
	 * given null.
	 */
	private String Countryid ="",CountryName="",CountryPhoneDigit="",CountryPhoneMinimumDigit="",CountryPhoneMaxDigit="";
	/**
	 * Starts null, not empty, so callers must check it before iterating. The setter stores the
	 * caller's list reference rather than a copy.
	 */
	private ArrayList<LanguageModel> languageArray = null;
	private String PhoneCode = "";

	public String getPhoneCode() {
		return PhoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		PhoneCode = phoneCode;
	}

	public String getCountryid() {
		return Countryid;
	}

	public void setCountryid(String countryid) {
		Countryid = countryid;
	}

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public String getCountryPhoneDigit() {
		return CountryPhoneDigit;
	}

	public void setCountryPhoneDigit(String countryPhoneDigit) {
		CountryPhoneDigit = countryPhoneDigit;
	}

	public String getCountryPhoneMinimumDigit() {
		return CountryPhoneMinimumDigit;
	}

	public void setCountryPhoneMinimumDigit(String countryPhoneMinimumDigit) {
		CountryPhoneMinimumDigit = countryPhoneMinimumDigit;
	}

	public String getCountryPhoneMaxDigit() {
		return CountryPhoneMaxDigit;
	}

	public void setCountryPhoneMaxDigit(String countryPhoneMaxDigit) {
		CountryPhoneMaxDigit = countryPhoneMaxDigit;
	}

	public ArrayList<LanguageModel> getLanguageArray() {
		return languageArray;
	}

	public void setLanguageArray(ArrayList<LanguageModel> languageArray) {
		this.languageArray = languageArray;
	}

	public int indexOf(String displayCountry) {
		return 0;
	}

}
