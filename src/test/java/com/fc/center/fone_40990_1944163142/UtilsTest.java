package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void numbersParseAndTextThatIsNoNumberDoesNot()
	{
		assertEquals(3.5, Utils.getValueOfString(" 3.5 "), 0);
		assertTrue(Double.isNaN(Utils.getValueOfString("abc")));
		assertTrue(Double.isNaN(Utils.getValueOfString(null)));
		assertEquals(400, Utils.getIntValueOfString("400.0"));
		assertEquals(-2, Utils.getIntValueOfString("-2.9"));
		assertEquals(0, Utils.getIntValueOfString("NO_DATA"));
	}

	@Test
	public void booleansAreTrueOnlyForTrueOrANumberOtherThanZero()
	{
		assertTrue(Utils.getValueOfBoolean("TRUE"));
		assertFalse(Utils.getValueOfBoolean("1"));
		assertFalse(Utils.getValueOfBoolean(null));
		assertTrue(Utils.GetBooleanValueFor("true"));
		assertTrue(Utils.GetBooleanValueFor("2"));
		assertFalse(Utils.GetBooleanValueFor("0"));
		assertFalse(Utils.GetBooleanValueFor("false"));
		assertFalse(Utils.GetBooleanValueFor(null));
	}
}
