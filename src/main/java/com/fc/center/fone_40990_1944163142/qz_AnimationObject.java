/*
 * Holds an animation type, one of the three int constants with UNDEFINED as default, plus a list
 * of qz_Base objects that the constructor creates empty.
 */
package com.fc.center.fone_40990_1944163142;

import java.util.LinkedList;

public class qz_AnimationObject 
{
	public static int UNDEFINED = 0;
	public static int VIEW = 1;
	public static int WIDGETS_AND_SHORTCUTS = 2;
	
	public int m_iAnimationType = UNDEFINED;
	public LinkedList<qz_Base> m_oBase = null;
	
	public qz_AnimationObject()
	{
		m_oBase = new LinkedList<qz_Base>();
	}
}
