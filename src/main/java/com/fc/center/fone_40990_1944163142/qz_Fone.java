package com.fc.center.fone_40990_1944163142;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.Hashtable;

/**
 * The fone's installed-applications state: the widget and shortcut entries and the custom icons.
 */
public class qz_Fone
{
	/**
	 * Nonzero until the widget and shortcut table has been built.
	 */
	public static int m_iNeedsRefresh = 1;

	/**
	 * Custom shortcut icons: "activity:package" to a project image file.
	 */
	public static Hashtable<String,String> m_oHashTableIconAssociations = new Hashtable<String,String>();

	/**
	 * One widget or shortcut that can be added to the home screen.
	 */
	public static class QzApplicationInfo
	{
		public String type;
		public CharSequence title;
		/**
		 * With packageName, this forms the "activity:package" key under which
		 * m_oHashTableIconAssociations keeps a custom icon.
		 */
		public String activityName;
		public String packageName;
		public ComponentName oProvider;
		public Drawable icon;
		public int iNumberOfRows;
		public int iNumberOfColumns;
	}
}
