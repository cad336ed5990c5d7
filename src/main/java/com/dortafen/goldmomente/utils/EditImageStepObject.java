/*
 * Holds one image edit step, an id, a kind string and a value, set once and only read afterwards.
 */
package com.dortafen.goldmomente.utils;

public class EditImageStepObject {
	private int mId;
	private String mKind;
	private int mValue;
	
	public EditImageStepObject(int id, String kind, int value) {
		super();
		mId = id;
		mKind = kind;
		mValue = value;
	}
	
	public int getID() {
		return mId;
	}

	public String getKind() {
		return mKind;
	}

	public int getValue() {
		return mValue;
	}
}
