package com.fc.center.fone_40990_1944163142;

/**
 * A pair of values; qz_Location keeps latitude in X and longitude in Y.
 */
public class qz_Vector2D extends qz_Base
{
	/**
	 * Both stay "0" until Set, which stores whatever it is given, null included.
	 */
	private String m_strX = "0";
	private String m_strY = "0";

	public qz_Vector2D(String n_strID)
	{
		m_strID = n_strID;
	}

	public void Set(String n_strX, String n_strY)
	{
		m_strX = n_strX;
		m_strY = n_strY;
	}

	public String GetX()
	{
		return m_strX;
	}

	public String GetY()
	{
		return m_strY;
	}
}
