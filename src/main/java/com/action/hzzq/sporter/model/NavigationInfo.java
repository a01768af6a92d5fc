/*
 * Pairs a navigation title with a selected flag that stays false until set to true.
 */
package com.action.hzzq.sporter.model;

public class NavigationInfo {
	private String titleName;
	private boolean selectItem;

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public boolean isSelectItem() {
		return selectItem;
	}

	public void setSelectItem(boolean selectItem) {
		this.selectItem = selectItem;
	}
}
