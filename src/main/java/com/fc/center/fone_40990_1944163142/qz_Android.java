package com.fc.center.fone_40990_1944163142;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import java.util.regex.Pattern;

// This class represents the Android Rules Class
public class qz_Android extends qz_Base
{
	///////////////////////////////////////////////////////////////
	// class representing un-bridged properties specifically for android services
	///////////////////////////////////////////////////////////////
	
	private static final String COLUMN_ACCOUNT_NAME = "account_name";
	private static final String COLUMN_ACCOUNT_TYPE = "account_type";

	private String m_strID;

	public qz_Android(String n_strID) {
		this.m_strID = n_strID;
	}
	

	/**
	 * @brief Populate fields for accounts found on the device. Collects the accounts whose
	 * 			names are email addresses from the AccountManager and creates a cursor style
	 *         accessible structure for the JS dispatcher to access   
	 * */
	public qz_Cursor GetAccounts() 
	{
		// generate return cursor object to dispatcher
		qz_Cursor oResCursor = new qz_Cursor();
		
		// holds data retrieved from the account manager for accounts
		String strEmail;
		String strType;		
		
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    AccountManager accountManager = AccountManager.get(Utils.g_oService);
	    // The accounts are read through AccountManager and only names matching the email pattern
	    // become rows, so the cursor can have columns and no rows.
	    Account[] accounts = accountManager.getAccounts();	    
	   
	    // With no accounts at all, the cursor is returned without even the columns.
	    if (accounts.length > 0)
	    {
			// add columns here
			oResCursor.AddColumn(COLUMN_ACCOUNT_NAME);
			oResCursor.AddColumn(COLUMN_ACCOUNT_TYPE);
					
		    // push accounts details onto returning cursor object	        
	        for (Account account : accounts) 
	        {
	        	// if this email account name matches the email address pattern, capture data
	        	if (emailPattern.matcher(account.name).matches()) { 
	        		
	        		// capture account name and type
	        		strEmail = account.name;
	        		strType =  account.type;        			        		
	        	
					// add new row, set values into cursor object columns
					oResCursor.AddNewRow();
					int iLastInsertedRowIndex = oResCursor.GetLastInsertedRowIndex();
					
					oResCursor.SetStringAtColumnOnRow(COLUMN_ACCOUNT_NAME, iLastInsertedRowIndex, strEmail);
					oResCursor.SetStringAtColumnOnRow(COLUMN_ACCOUNT_TYPE, iLastInsertedRowIndex, strType);
	        	}
	        }
		}
	    
	    return oResCursor;		
	}
	
	/**
	 *  @brief maps the value of JS defined constants to their android counterparts
	 *         as defined within the class here. Returns the corresponding android
	 *         constant for the parameter passed as reference.
	 * */
	public String COLUMNNAME(String colName)
	{
		// Names other than the two known aliases are returned unchanged.
		if( colName.equalsIgnoreCase("accountName") )
		{
			colName = COLUMN_ACCOUNT_NAME;
		}
		else if( colName.equalsIgnoreCase("accountType") )
		{
			colName = COLUMN_ACCOUNT_TYPE;
		}
		
		return colName;		
	}	
}
