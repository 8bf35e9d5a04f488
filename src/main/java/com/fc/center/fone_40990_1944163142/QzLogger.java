/*
 * Logging helper that prefixes each message with the calling code's line, method, class and file,
 * read from the current thread's stack trace. Levels are switched on through flags inherited from
 * qz_Base, and each log call checks its flag before building the prefix. The caller's frame is
 * found at a fixed depth, so the overloads taking a level count let wrappers point further up the
 * stack. The prefix is assembled in static fields that every caller shares.
 */
package com.fc.center.fone_40990_1944163142;

import android.util.Log;

public class QzLogger extends qz_Base
{	
	private static final String TAG_QZLOGGER = "QzLogger";
	/**
	 * Stack frame index counted from the top of Thread.getStackTrace(); it must step over
	 * getDetail and the public log method between the trace and the caller, so another wrapper
	 * layer shifts it by one.
	 */
	private static int DEPTH = 4;
	private static String m_strFullClassName = "";
	private static String m_strClassName = "";	
	private static String m_strFileName = "";
	private static String m_strMethodName = "";			
	private static String m_strMessageDetail = "";
	private static int m_iLineNumber = 0;
	
	/**
	 * Afterwards DEPTH is 0, so later log calls read frame 0 of the trace.
	 */
	public static void ReleaseResource()
	{
		DEPTH		= 0;
		m_strFullClassName	= null;
		m_strClassName	= null;
		m_strFileName	= null;
		m_strMethodName	= null;
		m_strMessageDetail = null;
		m_iLineNumber	= 0;		
	}
	
	/**
	 * Turns on all four levels; nothing in this class turns a level off.
	 */
	public static void EnableLogging()
	{
		INFO = true;
		DEBUG = true;
		ERROR = true;
		WARN = true;
	}
	
	public static void EnableInfoLog()
	{
		INFO = true;
	}
	
	public static void EnableDebugLog()
	{
		DEBUG = true;
	}
	
	public static void EnableErrorLog()
	{
		ERROR = true;
	}
	
	public static void EnableWarnLog()
	{
		WARN = true;
	}
	
	/**
	 * The prefix is built only when the level is on, so a disabled level skips the stack walk.
	 */
	public static void info(String strInfoMessage)
	{
		if(INFO)
			Log.i(TAG_QZLOGGER, getDetail(DEPTH) + strInfoMessage);
	}
	
	public static void debug(String strDebugMessage)
	{
		if(DEBUG)
			Log.d(TAG_QZLOGGER, getDetail(DEPTH) + strDebugMessage);
	}
	
	public static void error(String strErrorMessage)
	{
		if(ERROR)
			Log.e(TAG_QZLOGGER, getDetail(DEPTH) + strErrorMessage);
	}
	
	public static void warn(String strWarnMessage)
	{
		if(WARN)
			Log.w(TAG_QZLOGGER, getDetail(DEPTH) + strWarnMessage);
	}
	
	/**
	 * Same as the untagged form but logs under the caller's tag.
	 */
	public static void info(String n_strTag, String strInfoMessage)
	{
		if(INFO)
			Log.i(n_strTag, getDetail(DEPTH) + strInfoMessage);
	}
	
	public static void debug(String n_strTag, String strDebugMessage)
	{
		if(DEBUG)
			Log.d(n_strTag, getDetail(DEPTH) + strDebugMessage);
	}
	
	public static void error(String n_strTag, String strErrorMessage)
	{
		if(ERROR)
			Log.e(n_strTag, getDetail(DEPTH) + strErrorMessage);
	}
	
	public static void warn(String n_strTag, String strWarnMessage)
	{
		if(WARN)
			Log.w(n_strTag, getDetail(DEPTH) + strWarnMessage);
	}
	
	/**
	 * n_iLevelUp adds frames: a helper that itself wraps debug passes 1 so the prefix shows its
	 * own caller.
	 */
	public static void debug(int n_iLevelUp, String strDebugMessage)
	{
		if(DEBUG)
			Log.d(TAG_QZLOGGER, getDetail(DEPTH, n_iLevelUp) + strDebugMessage);
	}
	
	public static void error(int n_iLevelUp, String strErrorMessage)
	{
		if(ERROR)
			Log.d(TAG_QZLOGGER, getDetail(DEPTH, n_iLevelUp) + strErrorMessage);
	}
	
	// Skips extra frames when the caller was reached through reflection (java.lang.reflect.Method).
	private static String getDetail(int n_iDepth, int n_iJumper)
	{
		// With DEPTH 4 and a jumper of 1, frame 5 is read.
		int iLocalDepth = n_iDepth + n_iJumper;
		m_strFullClassName = Thread.currentThread().getStackTrace()[iLocalDepth]
				                                      .getClassName();
		// Keeps the text after the last dot: "a.b.Foo" gives "Foo", and "a.b.Foo$Bar" gives
		// "Foo$Bar".
		m_strClassName = m_strFullClassName.substring(m_strFullClassName.lastIndexOf(".")+1);
		
		// With jumper 1 and DEPTH 4, a Method frame at 5 moves the read to frame 10; with jumper 2
		// the frame at 6 moves to 12; a jumper of 0 never skips.
		if(n_iJumper==1 && m_strClassName.equalsIgnoreCase("Method"))
		{
			iLocalDepth = iLocalDepth + 5;
			m_strFullClassName = Thread.currentThread().getStackTrace()[iLocalDepth].getClassName();
			m_strClassName = m_strFullClassName.substring(m_strFullClassName.lastIndexOf(".")+1);
		}
		
		if(n_iJumper==2 && m_strClassName.equalsIgnoreCase("Method"))
		{
			iLocalDepth = iLocalDepth + 6;
			m_strFullClassName = Thread.currentThread().getStackTrace()[iLocalDepth].getClassName();
			m_strClassName = m_strFullClassName.substring(m_strFullClassName.lastIndexOf(".")+1);
		}
		// Each value comes from a new getStackTrace call at the same index, which stays valid
		// because all are made from this one method.
		m_strFileName = Thread.currentThread().getStackTrace()[iLocalDepth].getFileName();
		m_strMethodName = Thread.currentThread().getStackTrace()[iLocalDepth].getMethodName();			
		m_iLineNumber = Thread.currentThread().getStackTrace()[iLocalDepth].getLineNumber();
		
		// Gives e.g. "Line:42,onCreate() of class:Foo, file:Foo.java, MSG : ", to which the
		// caller's message is appended.
		m_strMessageDetail = "Line:" + m_iLineNumber + 
											"," + m_strMethodName + 
											"() of class:" + m_strClassName +
											", file:" + m_strFileName +", MSG : ";
		return m_strMessageDetail;
	}
	
	private static String getDetail(int n_iDepth)
	{
		// Same reading as above without any extra offset.
		m_strFullClassName = Thread.currentThread().getStackTrace()[n_iDepth]
				                                      .getClassName();
		m_strClassName = m_strFullClassName.substring(m_strFullClassName.lastIndexOf(".")+1);
		m_strFileName = Thread.currentThread().getStackTrace()[n_iDepth].getFileName();
		m_strMethodName = Thread.currentThread().getStackTrace()[n_iDepth].getMethodName();			
		m_iLineNumber = Thread.currentThread().getStackTrace()[n_iDepth].getLineNumber();
		
		m_strMessageDetail = "Line:" + m_iLineNumber + 
											"," + m_strMethodName + 
											"() of class:" + m_strClassName +
											", file:" + m_strFileName +", MSG : ";
		return m_strMessageDetail;
	}
	
	/**
	 * Prints every frame of a fresh exception's stack trace, one Log.e line per frame, under the
	 * tag XXXX.
	 */
	private void testingCode()
	{
		StackTraceElement[] oARRStackTraceElement = new Exception().getStackTrace();
		
		for (int i = 0; i < oARRStackTraceElement.length; i++) 
		{
			StackTraceElement oStackTraceElementTemp = oARRStackTraceElement[i];
			
			String methodName = oStackTraceElementTemp.getMethodName();

			String fileName = oStackTraceElementTemp.getFileName();
			
			String fullClassName = oStackTraceElementTemp.getClassName();
			
			String className = fullClassName .substring(fullClassName.lastIndexOf(".")+1);
			
			int lineNumber = oStackTraceElementTemp.getLineNumber();
			
			Log.e("XXXX", "File: " + fileName + ", class: " + className + ", Method: " + methodName + ", line:" + lineNumber);
		}
	}
		
}
