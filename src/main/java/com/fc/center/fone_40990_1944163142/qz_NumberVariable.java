/*
 * Holds one double that scripts change and read through string arguments. Set and the arithmetic
 * methods parse with Double.valueOf; unparsable text is logged when DEBUG is on and leaves the
 * value unchanged. Trigonometric methods take degrees and inverse ones return degrees. Division by
 * zero stores NaN, which the GetAsString methods render as "infinity". Init replaces the default 0
 * with the parsed "initData" property.
 */
package com.fc.center.fone_40990_1944163142;

import java.math.BigDecimal;
import java.util.Random;

/*
 * Number variable class
 */
public class qz_NumberVariable extends qz_Base
{
	/**
	 * Scale for roundOff, which rounds to four decimals: 1.23456 becomes 12345.6, then 12346, then
	 * 1.2346.
	 */
	final int ROUNDOFF = 10000;
	private double m_dNumber = 0;
	public String m_strNumVarID = "NO_DATA";

	/**
	 * Each instance's own, so that ReleaseResources clears it for that instance alone.
	 */
	private Random m_oRandomNumber = null;

	public qz_NumberVariable(String n_strNumVarID)
	{
		m_strNumVarID = n_strNumVarID;
		m_dNumber = 0; // default number of Number variable to 0.
		if (m_oRandomNumber == null)
		{
			m_oRandomNumber = new Random();
		}
	}

	public void Init()
	{
		m_dNumber = Utils.getValueOfString(GetProperty("initData"));
	}

	public void ReleaseResources()
	{
		Utils.TAG += "\n NumberVariable " + m_strNumVarID + " Enter";
		m_strNumVarID = null;
		Utils.TAG += "\t NumberVariable " + m_strNumVarID + " Exit";
		m_oRandomNumber = null;
	}

	public void Set(String n_strValue)
	{
		try
		{
			m_dNumber = Double.valueOf(n_strValue);
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
		}
	}

	public String Get()
	{
		return (UtilsVariable.NumberVarFormatter(m_dNumber));
	}

	private String GetAddedZero(String n_strData, int n_iCount)
	{
		n_strData += "0";
		if (n_strData.length() < n_iCount)
		{
			return (GetAddedZero(n_strData, n_iCount));
		}
		else
		{
			return (n_strData);
		}
	}

	public String GetAsString()
	{
		String strTemp = "";
		// NaN comes from Divide by zero or from sqrt, acos or asin outside their domains. Actual
		// infinities, such as a pow overflow, go on to the formatter.
		if (Double.isNaN(m_dNumber))
		{
			strTemp = "infinity";
		}
		else
		{
			strTemp = UtilsVariable.NumberVarFormatterLocale(-1, m_dNumber);
		}
		return strTemp;
	}

	public String GetAsStringWithPrecision(String n_strPrecision)
	{
		String strTemp = "";

		if (Double.isNaN(m_dNumber))
		{
			strTemp = "infinity";
		}
		else
		{
			// The precision text is parsed to an int before it is passed to the formatter.
			int i_Precision = Utils.getIntValueOfString(n_strPrecision);
			strTemp = UtilsVariable.NumberVarFormatterLocale(i_Precision, m_dNumber);
		}
		return strTemp;
	}

	public String GetAsStringPrecision(String n_strPrecision)
	{
		String strTemp = "";

		if (Double.isNaN(m_dNumber))
		{
			strTemp = "infinity";
		}
		else
		{
			int i_Precision = Utils.getIntValueOfString(n_strPrecision);
			strTemp = UtilsVariable.NumberVarFormatterLocale(i_Precision, m_dNumber);
		}
		return strTemp;
	}

	public void Ceil()
	{
		m_dNumber = Math.ceil(m_dNumber);
	}

	public void Floor()
	{
		m_dNumber = Math.floor(m_dNumber);
	}

	public void Abs()
	{
		m_dNumber = Math.abs(m_dNumber);
	}

	public String toInt()
	{
		// The cast truncates toward zero: -2.7 gives -2, NaN gives 0, and values beyond int range
		// clamp to its limits.
		Integer i = (int) m_dNumber;
		return Integer.toString(i);
	}

	public void Add(String n_strNumber)
	{
		try
		{
			m_dNumber += Double.valueOf(n_strNumber);
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
		}
	}

	public void Subtract(String n_strNumber)
	{
		try
		{
			m_dNumber -= Double.valueOf(n_strNumber);
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
		}
	}

	public void Multiply(String n_strNumber)
	{
		try
		{
			m_dNumber *= Double.valueOf(n_strNumber);
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
		}
	}

	public void Divide(String n_strNumber)
	{
		try
		{
			double dNumber = Double.valueOf(n_strNumber);
			// A zero divisor stores NaN instead of the Infinity that Java division would produce.
			if (dNumber != 0)
			{
				m_dNumber /= dNumber;
			}
			else
			{
				m_dNumber = Double.NaN;
			}
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
		}
	}

	private double roundOff(double n_dnumber)
	{
		double dtempNumber = (n_dnumber * ROUNDOFF);
		dtempNumber = Math.round(dtempNumber);
		return (dtempNumber / ROUNDOFF);
	}

	public void cos()
	{
		// Converts degrees to radians, so 60 becomes π/3 and the result is 0.5.
		m_dNumber = Math.cos(m_dNumber * (Math.PI / 180));
	}

	public void sin()
	{
		m_dNumber = Math.sin(m_dNumber * (Math.PI / 180));
	}

	public void tan()
	{
		m_dNumber = Math.tan(m_dNumber * (Math.PI / 180));
	}

	public void acos()
	{
		// Inputs outside [-1, 1] give NaN.
		m_dNumber = Math.toDegrees(Math.acos(m_dNumber));
	}

	public void asin()
	{
		m_dNumber = Math.toDegrees(Math.asin(m_dNumber));
	}

	public void atan()
	{
		m_dNumber = Math.toDegrees(Math.atan(m_dNumber));
	}

	public void atan2(String y)
	{
		// The stored value is the x argument and the parameter is y: stored 1 with y "1" gives 45.
		m_dNumber = Math.toDegrees(Math.atan2(Utils.getValueOfString(y), m_dNumber));
	}

	public void sqrt()
	{
		m_dNumber = Math.sqrt(m_dNumber);
	}

	public void Random(String n_strMinima, String n_strMaxima)
	{
		double dMinima = 0;
		double dMaxima = 0;
		try
		{
			dMinima = Double.valueOf(n_strMinima);
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
			// If either bound fails to parse, the method returns and the value is unchanged.
			return;
		}
		try
		{
			dMaxima = Double.valueOf(n_strMaxima);
		}
		catch (NumberFormatException e)
		{
			if (DEBUG)
			{
				QzLogger.debug(e.getMessage());
			}
			return;
		}
		if (dMinima == dMaxima)
		{
			m_dNumber = dMinima;
		}
		else
		{
			if (dMinima > dMaxima)
			{
				// Swaps the bounds without a temporary: min 5 and max 2 become 7 and 5, then 2 and
				// 5.
				dMinima = dMinima + dMaxima;
				dMaxima = dMinima - dMaxima;
				dMinima = dMinima - dMaxima;
			}
			// Uniform in [min, max), because nextDouble never returns 1.
			m_dNumber = dMinima + ((dMaxima - dMinima) * m_oRandomNumber.nextDouble());
		}
	}

	public static double round(double unrounded, int precision, int roundingMode)
	{
		// new BigDecimal(double) keeps the exact binary value, so 2.675 rounded HALF_UP to 2
		// places gives 2.67.
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}

	public void power(String n_strPower)
	{
		m_dNumber = Math.pow(m_dNumber, Utils.getValueOfString(n_strPower));
	}

	public qz_NumberVariable GetSelf()
	{
		return this;
	}
}
