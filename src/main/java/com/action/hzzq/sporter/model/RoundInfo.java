/*
 * Holds a round label and its list of RoundDataInfo entries.
 */
package com.action.hzzq.sporter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RoundInfo implements Serializable {
	private String round;
	/**
	 * Created empty and never replaced, since there is no setter. Entries are added through the
	 * live list that getList returns.
	 */
	private ArrayList<RoundDataInfo> list = new ArrayList<RoundDataInfo>();

	public String getRound() {
		return round;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public ArrayList<RoundDataInfo> getList() {
		return list;
	}
}
