/*
 * Covers several script objects, each test setting up what it needs. Local storage keeps its
 * values across FinishFone, ResetRuntime and a fresh launch. The device's accounts are turned into
 * a table. A function call runs through a state machine registered as an event handler, and it can
 * be cancelled. Operators and variables return their results as strings, including under an Arabic
 * default locale. The operators test never launches the fone.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ScriptObjectsTest extends FoneTestCase
{
	@Test
	public void localStorageKeepsValuesAndArraysAcrossARestart() throws Exception
	{
		StartFone.Launch();
		qz_LocalStorage oStorage = CloudTest.Add("application", "storage", new qz_LocalStorage("storage"));
		oStorage.Set("city", "Mecca");
		oStorage.Set("imsak", "04:10");
		// The deleted key reads back later as "NO_DATA".
		oStorage.Delete("imsak");
		oStorage.SetNumberArray("fasts", new LinkedList<Double>(Arrays.asList(29.0, 30.0)));
		oStorage.SetStringArray("prayers", new LinkedList<String>(Arrays.asList("Fajr", "Isha")));
		Utils.g_oService.FinishFone(true);
		// Idling after FinishFone lets any posted work finish before the runtime is reset.
		Idle();

		// Resetting and relaunching means the values asserted below can only come from what the
		// storage kept.
		ResetRuntime();
		StartFone.Launch();
		// A fresh object under the same ID reads what the earlier one stored.
		oStorage = CloudTest.Add("application", "storage", new qz_LocalStorage("storage"));
		assertEquals("Mecca", oStorage.Get("city"));
		assertEquals("NO_DATA", oStorage.Get("imsak"));
		assertEquals(Arrays.asList(29.0, 30.0), oStorage.GetNumberArray("fasts"));
		assertEquals(Arrays.asList("Fajr", "Isha"), oStorage.GetStringArray("prayers"));
		// An unknown key gives an empty array, not null.
		assertEquals(0, oStorage.GetImageArray("none").size());
	}

	@Test
	public void theDevicesEmailAccountsMakeATable() throws Exception
	{
		StartFone.Launch();
		shadowOf(AccountManager.get(m_oApp)).addAccount(new Account("imam@mosque.example", "com.google"));
		// The second account has a different type; the table asserted below ends with one row, the
		// first account.
		shadowOf(AccountManager.get(m_oApp)).addAccount(new Account("Bilal", "com.chat"));
		qz_Android oAndroid = new qz_Android("android");
		qz_Table oTable = CloudTest.Add("application", "accounts", new qz_Table("accounts"));
		oTable.SetTableData(oAndroid.GetAccounts());
		assertEquals("1", oTable.GetCount());
		assertEquals("imam@mosque.example", oTable.GetString("0", oAndroid.COLUMNNAME("accountName")));
		assertEquals("com.google", oTable.GetString("0", oAndroid.COLUMNNAME("accountType")));
	}

	@Test
	public void aFunctionCallInvokesItsHandlerWithNamedArgumentsUntilCancelled() throws Exception
	{
		StartFone.Launch();
		final List<qz_Argument> oInvoked = new LinkedList<qz_Argument>();
		final boolean[] arrEnded = { false };
		// The handler key joins the object ID and event name. The factory builds three states:
		// record the arguments, wait "1000", then mark the end.
		qz_ApplicationLogic.g_oEventHandlers.put("greet:Invoked", () -> new qz_StateMachine("greet", "Invoked", new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				oInvoked.add(n_oStateMachine.m_oArguments);
			}
		}, new qz_States("wait", null, null, "1000"), new qz_States()
		{
			@Override
			public void Run(qz_StateMachine n_oStateMachine)
			{
				arrEnded[0] = true;
			}
		}));
		qz_Function oFunction = new qz_Function("greet");
		qz_Argument oDefinition = new qz_Argument();
		// The args0 and args1 entries bind Call's positional arguments to the names "name" and
		// "days".
		oDefinition.SetData("args0", "name");
		oDefinition.SetData("args1", "days");
		oFunction.StoreDefinition(oDefinition);

		oFunction.Call("Aisha", "30");
		Idle();
		// This call comes while the first run is still waiting, and its arguments are never
		// recorded, so only one invocation is seen.
		oFunction.Call("Omar", "29");
		Idle();
		assertEquals(1, oInvoked.size());
		assertEquals("Aisha", oInvoked.get(0).GetData("name"));
		assertEquals("30", oInvoked.get(0).GetData("days"));

		// Cancel stops the waiting run, so two seconds later its final state still has not run.
		oFunction.Cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(arrEnded[0]);
		// After the cancel, a new call runs all the way through its wait to the end.
		oFunction.Call("Omar", "29");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Omar", oInvoked.get(1).GetData("name"));
		assertTrue(arrEnded[0]);
	}

	@Test
	public void operatorsAndVariablesComputeAndFormatNumbersReadablyOnAnyLocale()
	{
		qz_Operators oOperators = new qz_Operators("operators");
		assertEquals("42.0", oOperators.MathematicalOperations("6", "*", "7"));
		// Dividing by zero yields the empty string.
		assertEquals("", oOperators.Div("1", "0"));
		assertEquals("true", oOperators.AND("true", oOperators.Less("1", "2")));
		assertEquals("false", oOperators.AND("false", "false"));
		// "0" counts as false.
		assertEquals("false", oOperators.OR("false", "0"));
		qz_LogicOperators oLogic = new qz_LogicOperators("logic");
		assertEquals("false", oLogic.AndOr("true", "AND", "0"));
		assertEquals("true", oLogic.Not("false"));
		// The comparison is numeric, so "2" and "2.0" are equal.
		assertEquals("true", oLogic.NumbersComparisons("2", "LESS EQUAL", "2.0"));
		// String comparison is case-sensitive.
		assertEquals("false", oLogic.StringComparisons("Ramadan", "EQUAL", "ramadan"));
		qz_BooleanVariable oFasting = new qz_BooleanVariable("fasting");
		// "1" sets the boolean to true.
		oFasting.Set("1");
		assertEquals("true", oFasting.Get());

		Locale oLocale = Locale.getDefault();
		// Under this locale the asserted strings still use ASCII digits and a dot.
		Locale.setDefault(new Locale("ar", "EG"));
		try
		{
			qz_NumberVariable oDates = new qz_NumberVariable("dates");
			oDates.Set("2.5");
			oDates.Multiply("3");
			// 2.5 × 3 = 7.5, shown with two decimals as "7.50".
			assertEquals("7.50", oDates.GetAsStringWithPrecision("2"));
			oDates.Divide("0");
			// Dividing by zero leaves the value as "infinity".
			assertEquals("infinity", oDates.GetAsString());
			// 1234.56 formatted with one decimal gives 1234.6.
			oDates.Set(UtilsVariable.NumberVarFormatterLocale(1, 1234.56));
			assertEquals("1234.6", oDates.Get());
		}
		finally
		{
			// The default locale is JVM-wide, so it is restored even when an assert fails.
			Locale.setDefault(oLocale);
		}
		// One variable's release leaves another its random numbers.
		qz_NumberVariable oDice = new qz_NumberVariable("dice");
		new qz_NumberVariable("counter").ReleaseResources();
		oDice.Random("1", "6");
		double dDice = Double.parseDouble(oDice.Get());
		// Random("1", "6") gives a value from 1 up to, but not including, 6.
		assertTrue(dDice >= 1 && dDice < 6);
	}
}
