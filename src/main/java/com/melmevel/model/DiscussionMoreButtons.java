/*
 * Holds a menu's button labels and the matching action types as two separate collections, and
 * nothing here checks that their lengths agree.
 */
package com.melmevel.model;

import java.util.List;

public class DiscussionMoreButtons
{
	public CharSequence[] buttonTexts;
	public List<DiscussionMoreButtonTypes> types;
	
	public DiscussionMoreButtons(CharSequence[] buttonTexts, List<DiscussionMoreButtonTypes> types) {
		this.buttonTexts = buttonTexts;
		this.types = types;
	}
}
