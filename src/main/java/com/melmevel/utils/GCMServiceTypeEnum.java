/*
 * Push service kinds pairing a wire string (getString) with a numeric code (getValue); DISCUSSION
 * is 7, so codes skip 4 to 6.
 */
package com.melmevel.utils;

/**
 * Enum for different GCM Service Type
 */
public enum GCMServiceTypeEnum {

	NEWS("news", 0),
	VIDEO("video", 1),
	UPGRADE("upgrade", 2),
	FEATURE("feature", 3),
	DISCUSSION("discussion", 7),
	;

	private final String type;
	private final int value;

	GCMServiceTypeEnum(String twineType, int typeValue) {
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
