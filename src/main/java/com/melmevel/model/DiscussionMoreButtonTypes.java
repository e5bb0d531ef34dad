/*
 * Actions that DiscussionMoreButtons lists alongside their button texts.
 */
package com.melmevel.model;

public enum DiscussionMoreButtonTypes {
	Report,
	Delete,
	MoveBoard,
	BanUser,
	Edit
}
