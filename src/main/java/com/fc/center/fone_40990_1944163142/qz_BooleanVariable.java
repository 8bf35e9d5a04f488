package com.fc.center.fone_40990_1944163142;

/**
 * Class for Boolean variable object.Extends the Base Class
 * 
 *
 */
public class qz_BooleanVariable extends qz_Base
{

	/**
	 * String variable to hold  data items
	 */
		private String m_strData = "false";
		
		/** 
		 * String variable to hold ID
		 */
		public String m_strStringVarID = "NO_DATA";
		
		
		/**
		 * Constructor.
		 */
		public qz_BooleanVariable( String n_strStringVarID )
			{	
				//Set the ID for current variable
				m_strStringVarID = n_strStringVarID;
			}
		
		/**
		 * Implementation of base class init method
		 */
		@Override
		public void Init()
		{
			// Only "true" in any case, or exactly "1", gives "true". Anything else, including ""
			// for a missing property, gives "false".
			String strData  = GetProperty("initData");
			
			if( strData.equalsIgnoreCase("true") || strData.equals("1") )
			{
				m_strData = "true";
			}
			else
			{
				m_strData = "false";
			}
		}
		
		@Override
		public void ReleaseResources()
		{	
			// After release, Get returns null.
			m_strData = null;
			m_strStringVarID = null;
		}
		
		/**
		 * setter function for Boolean variable
		 */
		public void Set( String n_strString )
		{
			// A null argument keeps the current value, while any other non-true input sets
			// "false".
			if(n_strString!=null)
			{
				if( n_strString.equalsIgnoreCase("true") || n_strString.equals("1") )
				{
					m_strData = "true";
				}
				else
				{
					m_strData = "false";
				}
			}
			
		}
		
		/**
		 * Getter function for Boolean variable
		 */
		public String Get()
		{
			return m_strData;
		}
		
		
		public qz_BooleanVariable GetSelf()
		{
			return this;
		}

}
