/*
 * Carries a folder path and a list of file paths between Android components as a Parcelable. The
 * list is written after the path and read back in that same order, so the two write calls and the
 * two read calls must stay in step.
 */
package com.action.hzzq.sporter.choiseimage;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class FileTraversal implements Parcelable {

	public String filePath;
	public List<String> filePaths = new ArrayList<>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeList(filePaths);
	}

	public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel in) {
			FileTraversal fileTraversal = new FileTraversal();
			fileTraversal.filePath = in.readString();
			// readArrayList gives back a fresh ArrayList, which replaces the empty list set up by
			// the field initializer.
			fileTraversal.filePaths = in.readArrayList(FileTraversal.class.getClassLoader());
			return fileTraversal;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return null;
		}
	};

}
