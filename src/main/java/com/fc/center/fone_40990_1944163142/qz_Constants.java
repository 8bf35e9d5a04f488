/*
 * Supplies fixed string constants through methods. It also maps "TRUE" and a two-quote literal to
 * their string forms. ReleaseResources only appends entry and exit trace text to the shared
 * Utils.TAG.
 */
package com.fc.center.fone_40990_1944163142;

public class qz_Constants extends qz_Base
{
	public String m_strConstantsID;


// CONSTRUCTOR
	public qz_Constants(String n_strConstansID)
	{
		m_strConstantsID = n_strConstansID;
	}

// SYSTEM METHOD
	public void ReleaseResources()
	{
        Utils.TAG=Utils.TAG+"\n Constants "+m_strConstantsID+" Enter";
		Utils.TAG=Utils.TAG+"\t Constants "+m_strConstantsID+" Exit";
	}

	
// ACCIONES GENERALES
	public String fc_null() 
    {
		return "NO_DATA";
	}
	
	
	public String fc_true() 
	{
		return "true";
	}
	
public String fc_false() 
{
	return "false";
}
	
	public String fc_blank() 
    {
		return "";
	}
	
	
	public String fc_space() 
    {
		return " ";
	}
	
        /**
         * Only the exact "TRUE" gives "true". Any other text, including lowercase "true", gives
         * "false".
         */
        public String NewFc_Boolean(String b) 
        {
		if (b.equals("TRUE")) return "true";
                else return "false";
	}
	
        /**
         * Only the two-character text of two quote marks maps to the empty string. Any other input
         * becomes a single space.
         */
        public String NewFc_Constants(String b) 
        {
		if (b.equals("\"\"")) return "";
                else return " ";
	}
	
	
	
	
}
