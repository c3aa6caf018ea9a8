/*
 * Snapshots the document-level settings of a BookCoverData so that an undo can restore them.
 * saveState copies sixteen fields into a fresh BookCoverData held in saved. recoverState writes
 * the same sixteen fields into an object the caller supplies, so saveState must run first or saved
 * is still null. Other fields, such as the back panel, are never copied. The undo engine fills
 * backElements separately with records that describe a discarded back side.
 */
package bcg.commands;

import bcg.persistence.BookCoverData;

import java.util.List;

public class DocumentState {
	BookCoverData saved;

	/**
	 * Stays null unless a two-sided to one-sided change stored the back side's elements here.
	 */
	public List backElements = null;

	public void recoverState(BookCoverData bookCoverData) {
		// Set the data values in the bookcoverData
		bookCoverData.height = saved.height;
		bookCoverData.width = saved.width;
		bookCoverData.scale = saved.scale;
		bookCoverData.spineSize = saved.spineSize;
		bookCoverData.spinePages = saved.spinePages;
		bookCoverData.spineUseSize = saved.spineUseSize;
		bookCoverData.hasFlaps = saved.hasFlaps;
		bookCoverData.flapsSize = saved.flapsSize;
		bookCoverData.trimSize = saved.trimSize;
		bookCoverData.type = saved.type;
		bookCoverData.sides = saved.sides;
		bookCoverData.folds = saved.folds;
		bookCoverData.orientation = saved.orientation;
		bookCoverData.subType = saved.subType;
		bookCoverData.colorModel = saved.colorModel;
		bookCoverData.resolution = saved.resolution;
	}

	public void saveState(BookCoverData bookCoverData) {
		// A new object on each call, so the snapshot is never the same instance as the live data
		// it was taken from.
		saved = new BookCoverData();
		// Copy the data values from the bookCoverData
		saved.height = bookCoverData.height;
		saved.width = bookCoverData.width;
		saved.scale = bookCoverData.scale;
		saved.spineSize = bookCoverData.spineSize;
		saved.spinePages = bookCoverData.spinePages;
		saved.spineUseSize = bookCoverData.spineUseSize;
		saved.hasFlaps = bookCoverData.hasFlaps;
		saved.flapsSize = bookCoverData.flapsSize;
		saved.trimSize = bookCoverData.trimSize;
		saved.type = bookCoverData.type;
		saved.sides = bookCoverData.sides;
		saved.folds = bookCoverData.folds;
		saved.orientation = bookCoverData.orientation;
		saved.subType = bookCoverData.subType;
		saved.colorModel = bookCoverData.colorModel;
		saved.resolution = bookCoverData.resolution;
	}


}
