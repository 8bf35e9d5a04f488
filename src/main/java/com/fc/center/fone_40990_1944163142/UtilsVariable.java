package com.fc.center.fone_40990_1944163142;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * @brief 	Contains functions to format and round numeric values.
 *
 */
public class UtilsVariable {
	
	/**
	 * @param n_iPrecision
	 * @param n_dNumber
	 * @return strReturnValue
	 * @brief formats a Floating point number with precision (15 if negative); returns "" on failure.
	 */
	public static String NumberVarFormatterLocale(int n_iPrecision, double n_dNumber)
	{
		String strPrecision = "";
		// A negative precision falls back to 15 decimals; the digits and the '.' are the same on
		// every locale, so the text reads back as a number.
		if (n_iPrecision >= 0)
		{
			strPrecision = "." + String.format(Locale.US, "%d",n_iPrecision);
		}
		else
		{
			strPrecision = ".15";
		}
		
		String strReturnValue = "";
		try
		{
			strReturnValue = String.format(Locale.US, "%" + strPrecision + "f",n_dNumber);				
		} catch (Exception e1) {
			strReturnValue = "";
		}
		
		return strReturnValue;

	}
	
	/**
	 * @param n_dNumber
	 * @return strReturnValue
	 * @brief 	converts a Number (Integer/Double) to a String.
	 * 			sets the value to empty string on exception.
	 */
	public static String NumberVarFormatter(double n_dNumber)
	{
		String strReturnValue = "";
		try
		{
			strReturnValue = Double.toString(n_dNumber);				
		} catch (Exception e1) {
			strReturnValue = "";
		}
		
		return strReturnValue;

	}
	
	/**
	 * @param unrounded
	 * @param precision
	 * @param roundingMode
	 * @return rounded
	 * @brief returns a rounded Double with certain precision.
	 */
	public static double round(double unrounded, int precision, int roundingMode)
	{
	    // The BigDecimal is built from the exact binary value of the double, so a value such as
	    // 2.675 rounds as 2.67499... would.
	    BigDecimal bd = new BigDecimal(unrounded);
	    // The rounding mode is one of the BigDecimal integer rounding constants.
	    BigDecimal rounded = bd.setScale(precision, roundingMode);
	    return rounded.doubleValue();
	}
	
	/**
	 * @param n_strData
	 * @param n_iCount
	 * @return strData
	 * @brief appends '0' characters to the data until it reaches n_iCount characters (at least one is always appended)
	 */
	public static String GetAddedZero(String n_strData, int n_iCount)
	{
		// At least one zero is always appended: "5" with a count of 3 gives "500", and "123" with
		// a count of 2 gives "1230".
		String strData = n_strData + "0";
		if (strData.length() < n_iCount)
			strData = GetAddedZero(strData, n_iCount);

		return strData;
	}

}
