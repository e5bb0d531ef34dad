/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.melmevel.news.malaysia;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.melmevel.news.malaysia.permission.C2D_MESSAGE";
	}
	
	public Manifest()
	{
	}
}
