package com.misavo.systemUI;

/**
 * One chat line: who wrote it, when, the text, and the row layout that shows it.
 */
public class ChatMsg {
	private String name;
	private String date;
	private String text;
	private int layoutID;

	public ChatMsg(String name, String date, String text, int layoutID) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.layoutID = layoutID;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public int getLayoutID() {
		return layoutID;
	}
}
