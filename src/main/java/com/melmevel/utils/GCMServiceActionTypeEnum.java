/*
 * Push action kinds, each pairing a wire string (getString) with a numeric code (getValue), here 0
 * to 2.
 */
package com.melmevel.utils;

/**
 * Enum for different GCM Service Action Type
 */
public enum GCMServiceActionTypeEnum {

	COMMENT("comment", 0),
	REPLY("reply", 1),
	LIKE("like", 2),
	;

	private final String type;
	private final int value;

	GCMServiceActionTypeEnum(String twineType, int typeValue) {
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
