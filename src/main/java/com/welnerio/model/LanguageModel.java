/*
 * Mutable record for one language: string ids and a name plus an int isDefault flag, all with
 * plain accessors. The string fields start null and isDefault starts at 0.
 */
package com.welnerio.model;

public class LanguageModel {
	private String Langid;

	private String RelationId;

	public String getRelationId() {
		return RelationId;
	}

	public void setRelationId(String relationId) {
		RelationId = relationId;
	}

	public String getLangid() {
		return Langid;
	}

	public void setLangid(String langid) {
		Langid = langid;
	}

	public String getLanguageName() {
		return LanguageName;
	}

	public void setLanguageName(String languageName) {
		LanguageName = languageName;
	}

	/**
	 * Returns the int as stored, with no mapping to a boolean.
	 */
	public int getDefault() {
		return isDefault;
	}

	public void setDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	private String LanguageName;
	private int isDefault;
}
