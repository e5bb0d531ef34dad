/*
 * Builds a serializable insert block from a Feed, holding the feed's content id, its insert title
 * and one ContentViewSpotInsertDTO per extra content feed. Each DTO copies a related feed's id,
 * title, thumbnail and insert title. It also records the current API endpoint as host and shortens
 * the source name.
 */
package com.melmevel.model;

import com.melmevel.EumakhApplication;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentViewSpotInsert implements Serializable
{
	@SerializedName("currentContentId")
	public String currentContentId;

	@SerializedName("title")
	public String insertTitle;
	
	@SerializedName("items")
	public List<ContentViewSpotInsertDTO> list = new ArrayList<ContentViewSpotInsertDTO>();
	
	public ContentViewSpotInsert(Feed feed) {

		currentContentId = feed.getContentId();
		insertTitle = feed.getExtraInsertTitle();
		List<Feed> feedList = feed.getExtraContentList();
		// A null or empty extra list leaves items as the empty list created at the field.
		if (feedList != null && feedList.size() > 0) {
			for (Feed f : feedList) {
				list.add(new ContentViewSpotInsertDTO(f));
			}
		}
	}

    class ContentViewSpotInsertDTO implements Serializable {

		@SerializedName("id")
		public String contentId;

		@SerializedName("title")
		public String title;

		@SerializedName("image")
		public String imageUrl;

		@SerializedName("host")
		public String host;

		@SerializedName("source_name")
		public String source;
		
		@SerializedName("insertTitle")
		public String insertTitle;

		public ContentViewSpotInsertDTO(Feed feed) {

			contentId = feed.getContentId();
			title = feed.getTitle();
			imageUrl = feed.getThumbnailUrl();
			insertTitle = feed.getExtraInsertTitle();
			// The host is read from the application separately for each DTO at build time.
			host = EumakhApplication.getApiEndpoint();

			// Keep only the part of the source name before the first '-'
			String temp = null;
			// For example, "Daily Star - Sports" splits into "Daily Star " and " Sports", and
			// trimming the first part gives "Daily Star". A null source name throws inside the
			// try, so the catch stores it unchanged as null.
			try {
				temp = feed.getSourceName().split("-")[0].trim();
				source = temp;
			} catch (Exception e) {
				source = feed.getSourceName();
			}

		}
	}
}
