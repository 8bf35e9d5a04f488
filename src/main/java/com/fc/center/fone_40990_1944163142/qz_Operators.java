package com.fc.center.fone_40990_1944163142;

/*
 * class for all operations which is used in runtime.
 */
public class qz_Operators extends qz_Base
{
	private String m_strOperatorID = "NO_DATA";

	public qz_Operators(String n_strOperatorId)
	{
		m_strOperatorID = n_strOperatorId;
	}

	public void ReleaseResources()
	{
		Utils.TAG += "\n Constants " + m_strOperatorID + " Enter";
		Utils.TAG += "\t Constants " + m_strOperatorID + " Exit";
	}

	public String Add(String n_strNumber1, String n_strNumber2)
	{
		double dResult;
		// If either string fails to parse, the numbers parsed before the failure keep their values
		// and the rest stay 0. For example, "5" and "x" gives 5 + 0.
		Double dNumber1 = 0.0;
		Double dNumber2 = 0.0;
		try
		{
			dNumber1 = Double.valueOf(n_strNumber1);
			dNumber2 = Double.valueOf(n_strNumber2);
		}
		catch (NumberFormatException e)
		{
		}
		dResult = dNumber1 + dNumber2;
		String strResult = Double.toString(dResult);
		return strResult;
	}

	public String Sub(String n_strNumber1, String n_strNumber2)
	{
		double dResult;
		Double dNumber1 = 0.0;
		Double dNumber2 = 0.0;
		try
		{
			dNumber1 = Double.valueOf(n_strNumber1);
			dNumber2 = Double.valueOf(n_strNumber2);
		}
		catch (NumberFormatException e)
		{
		}
		dResult = dNumber1 - dNumber2;
		String strResult = Double.toString(dResult);
		return strResult;
	}

	public String Mul(String n_strNumber1, String n_strNumber2)
	{
		double dResult;
		Double dNumber1 = 0.0;
		Double dNumber2 = 0.0;
		try
		{
			dNumber1 = Double.valueOf(n_strNumber1);
			dNumber2 = Double.valueOf(n_strNumber2);
		}
		catch (NumberFormatException e)
		{
		}
		dResult = dNumber1 * dNumber2;
		String strResult = Double.toString(dResult);
		return strResult;
	}

	public String Div(String n_strNumber1, String n_strNumber2)
	{
		String strResult = "";
		double dResult;
		Double dNumber1 = 0.0;
		Double dNumber2 = 0.0;
		try
		{
			dNumber1 = Double.valueOf(n_strNumber1);
			dNumber2 = Double.valueOf(n_strNumber2);
		}
		catch (NumberFormatException e)
		{
		}
		// A zero divisor, or one that fails to parse, returns an empty string instead of a number.
		if (dNumber2 != 0)
		{
			dResult = dNumber1 / dNumber2;
			strResult = Double.toString(dResult);
		}
		return strResult;
	}

	public String MathematicalOperations(String n_strNumber1, String operation, String n_strNumber2)
	{
		String strResult = "";

		// An operator that is not one of + - * / returns an empty string.
		if (operation.equals("+"))
		{
			strResult = Add(n_strNumber1, n_strNumber2);
			return strResult;
		}
		else if (operation.equals("-"))
		{
			strResult = Sub(n_strNumber1, n_strNumber2);
			return strResult;
		}
		else if (operation.equals("*"))
		{
			strResult = Mul(n_strNumber1, n_strNumber2);
			return strResult;
		}
		else if (operation.equals("/"))
		{
			strResult = Div(n_strNumber1, n_strNumber2);
			return strResult;
		}

		return strResult;
	}

	/**
	 * Function to process AND operation between two expressions
	 * 
	 * @param String
	 *            n_strNumber1
	 * @param String
	 *            n_strNumber2
	 * @return String
	 */
	public String AND(String n_strNumber1, String n_strNumber2)
	{
		// Operands count as true when they are "true" or a nonzero number; the result is the text
		// "true" or "false".
		return ((Utils.GetBooleanValueFor(n_strNumber1) && Utils.GetBooleanValueFor(n_strNumber2)) ? "true" : "false");
	}

	/**
	 * Function to process OR operation between two expressions
	 * 
	 * @param String
	 *            n_strNumber1
	 * @param String
	 *            n_strNumber2
	 * @return String
	 */
	public String OR(String n_strNumber1, String n_strNumber2)
	{
		return ((Utils.GetBooleanValueFor(n_strNumber1) || Utils.GetBooleanValueFor(n_strNumber2)) ? "true" : "false");
	}

	/**
	 * Function to process Less than comparison between two operand
	 * 
	 * @param String
	 *            n_strNumber1
	 * @param String
	 *            n_strNumber2
	 * @return String
	 */
	public String Less(String n_strNumber1, String n_strNumber2)
	{
		double d_number1 = Utils.getValueOfString(n_strNumber1);
		double d_number2 = Utils.getValueOfString(n_strNumber2);

		return (((d_number1 < d_number2)) ? "true" : "false");
	}

	/**
	 * Function to process Greater than comparison between two operand
	 * 
	 * @param String
	 *            n_strNumber1
	 * @param String
	 *            n_strNumber2
	 * @return String
	 */
	public String Greater(String n_strNumber1, String n_strNumber2)
	{
		double d_number1 = Utils.getValueOfString(n_strNumber1);
		double d_number2 = Utils.getValueOfString(n_strNumber2);

		return (((d_number1 > d_number2)) ? "true" : "false");
	}

	/**
	 * Function to process Equal to comparison between two operand
	 * 
	 * @param String
	 *            n_strNumber1
	 * @param String
	 *            n_strNumber2
	 * @return String
	 */
	public String Equal(String n_strNumber1, String n_strNumber2)
	{
		double d_number1 = Utils.getValueOfString(n_strNumber1);
		double d_number2 = Utils.getValueOfString(n_strNumber2);

		// This is an exact double comparison, so 0.1+0.2 and 0.3 compare as unequal.
		return (((d_number1 == d_number2)) ? "true" : "false");
	}
}
