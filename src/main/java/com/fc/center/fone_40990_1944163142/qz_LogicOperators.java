package com.fc.center.fone_40990_1944163142;

/**
* LogicOperator object is a helper to evaluate logic operations. The functions return a string value of "true" and "false" to be compared with a literal "true" for true or "false" for false.
* 
*/
public class qz_LogicOperators extends qz_Base
{
	private String m_strID = "";

	public qz_LogicOperators(String n_strID)
	{
		m_strID = n_strID;
	}

	/**
	 * Unparseable input becomes NaN instead of throwing.
	 */
	private Double StringToDouble(String numberString)
	{
		Double number = Double.NaN;
		try
		{
			number = Double.parseDouble(numberString);

		}
		catch (NumberFormatException nfe)
		{
			number = Double.NaN;
		}
		return number;
	}

	/**
	* Logical "and" / "or" operation. Both arguments should be literal "true", literal "false" or a number
	* @param n_strFirstCondition , first argument of logical operation
	* @param n_strOperationType , "AND" is true if both conditions are true, otherwise "OR" is used: true if any condition is true
	* @param n_strSecondCondition , second argument of logical operation
	*
	*/
	public String AndOr(String n_strFirstCondition, String n_strOperationType, String n_strSecondCondition)
	{
		Double firstNumber = Double.NaN;
		Double secondNumber = Double.NaN;
		boolean bFirstStatement = false;
		boolean bSecondStatement = false;

		// Only strings containing a digit are parsed as numbers; all others fall through to the
		// literal check below.
		if (n_strFirstCondition.matches(".*\\d.*"))
		{
			firstNumber = StringToDouble(n_strFirstCondition);
			// Comparing with == against NaN is always false, so a parse failure leaves firstNumber
			// NaN and the literal check below decides instead.
			if (firstNumber.doubleValue() == Double.NaN)
			{
				bFirstStatement = true;
			}
			else if (firstNumber.doubleValue() == 0.0)
			{
				bFirstStatement = false;
			}
			else
			{
				bFirstStatement = true;
			}

		}

		if (n_strSecondCondition.matches(".*\\d.*"))
		{
			secondNumber = StringToDouble(n_strSecondCondition);

			if (secondNumber.doubleValue() == Double.NaN)
			{
				bSecondStatement = true;
			}
			else if (secondNumber.doubleValue() == 0.0)
			{
				bSecondStatement = false;
			}
			else
			{
				bSecondStatement = true;
			}
		}

		// Double.equals treats NaN as equal to NaN, so this branch runs exactly when no number was
		// parsed.
		if (firstNumber.equals(Double.NaN))
		{
			if (n_strFirstCondition.length() > 0)
			{
				// Any text other than "true" in any case counts as false, so "yes" is false.
				if (n_strFirstCondition.equalsIgnoreCase("true"))
					bFirstStatement = true;
				else
					bFirstStatement = false;
			}
			else
			{
				bFirstStatement = false;
			}
		}

		if (secondNumber.equals(Double.NaN))
		{
			if (n_strSecondCondition.length() > 0)
			{
				if (n_strSecondCondition.equalsIgnoreCase("true"))
					bSecondStatement = true;
				else
					bSecondStatement = false;
			}
			else
			{
				bSecondStatement = false;
			}
		}

		String strReturnMe = "";
		// Any operation other than "AND", in any case, is treated as OR.
		if (n_strOperationType.equalsIgnoreCase("AND"))
		{
			if (bFirstStatement && bSecondStatement)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}
		else
		{
			if (bFirstStatement || bSecondStatement)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}

		return strReturnMe;
	}

	/**
	* Negation operation. Argument should be either a number, literal "true" or literal "false"
	* @param n_strStatement ,   to negate
	*
	*/
	public String Not(String n_strStatement)
	{

		Double firstNumber = Double.NaN;
		boolean bFirstStatement = false;

		// Numeric input negates by value: "0" gives "true", "2.5" gives "false".
		if (n_strStatement.matches(".*\\d.*"))
		{
			firstNumber = StringToDouble(n_strStatement);

			if (firstNumber.doubleValue() == 0.0)
			{
				bFirstStatement = true;
			}
			else
			{
				bFirstStatement = false;
			}
		}

		if (firstNumber.equals(Double.NaN))
		{
			if (n_strStatement.equalsIgnoreCase("true"))
			{
				bFirstStatement = false;
			}
			else if (n_strStatement.equalsIgnoreCase("false"))
			{
				bFirstStatement = true;
			}
			else if (n_strStatement.length() == 0)
			{
				bFirstStatement = true;
			}
			else
			{
				bFirstStatement = false;
			}
		}

		String strReturnMe;

		if (bFirstStatement)
		{
			strReturnMe = "true";
		}
		else
		{
			strReturnMe = "false";
		}

		return strReturnMe;
	}

	/**
	* Compare two numbers.
	* @param n_strFirstNumber ,    first number
	* @param n_strOperationType , "LESS", "LESS EQUAL", "EQUAL", "GREATER"; any other value compares greater or equal
	* @param n_strSecondNumber ,   second number
	*
	* Returns: String "true" or "false" as a result of comparsion
	*
	*/
	public String NumbersComparisons(String n_strFirstNumber, String n_strOperationType, String n_strSecondNumber)
	{
		// Both operands go through Utils.getValueOfString, so how unparseable text compares
		// depends on that helper.
		double dFirstNumber = Utils.getValueOfString(n_strFirstNumber);
		double dSecondNumber = Utils.getValueOfString(n_strSecondNumber);

		String strReturnMe;
		if (n_strOperationType.equalsIgnoreCase("LESS"))
		{
			if (dFirstNumber < dSecondNumber)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}
		else if (n_strOperationType.equalsIgnoreCase("LESS EQUAL"))
		{
			if (dFirstNumber <= dSecondNumber)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}
		else if (n_strOperationType.equalsIgnoreCase("EQUAL"))
		{
			// Exact double equality, so "0.1" and "0.10000001" are not equal.
			if (dFirstNumber == dSecondNumber)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}
		else if (n_strOperationType.equalsIgnoreCase("GREATER"))
		{
			if (dFirstNumber > dSecondNumber)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}
		else
		{
			if (dFirstNumber >= dSecondNumber)
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}

		return strReturnMe;
	}

	/**
	* Compare two strings.
	* @param n_strFirstString ,    first string
	* @param n_strOperationType ,  "EQUAL"; any other value checks whether the first string contains the second
	* @param n_strSecondString ,   second string
	*
	* Returns: String "true" or "false" as a result of comparsion
	*
	*/
	public String StringComparisons(String n_strFirstString, String n_strOperationType, String n_strSecondString)
	{
		String strReturnMe;

		if (n_strOperationType.equalsIgnoreCase("EQUAL"))
		{
			// Equality is case-sensitive even though the operation name is matched ignoring case.
			if (n_strFirstString.equals(n_strSecondString))
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}
		else
		{
			// An empty second string is contained in every string, so this returns "true".
			if (n_strFirstString.contains(n_strSecondString))
			{
				strReturnMe = "true";
			}
			else
			{
				strReturnMe = "false";
			}
		}

		return strReturnMe;
	}

}
