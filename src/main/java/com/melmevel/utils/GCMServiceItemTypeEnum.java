/*
 * Push item kinds, each pairing a wire string (getString) with a numeric code (getValue). Codes
 * jump from 3 to 11, so ordinal() cannot stand in for getValue.
 */
package com.melmevel.utils;

/**
 * Enum for different GCM Service Item Type
 */
public enum GCMServiceItemTypeEnum {

	BREAKING_NEWS("breaking_news", 0),
	HOURLY_NEWS("hourly_news", 1),
	REMINDER("reminder", 2),
	TOP_SHARED("top_shared", 3),
	TOPIC("topic", 11),
	FOLLOWED_TOPIC("followed_topic", 12),
	COMMENT("comment", 13),
	AMA("ama", 14)
	;

	private final String type;
	private final int value;

	GCMServiceItemTypeEnum(String twineType, int typeValue) {
		type = twineType;
		value = typeValue;
	}

	public String getString() {
		return type;
	}

	public int getValue() {
		return value;
	}

}
