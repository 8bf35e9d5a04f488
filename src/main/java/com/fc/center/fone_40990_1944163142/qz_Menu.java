package com.fc.center.fone_40990_1944163142;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.ViewConfiguration;

/**
* The main application menu.
*
*/
public class qz_Menu extends qz_Base
{

	private String m_strMenuID="NO_DATA";

	public qz_Menu(String n_strMenuId)
	{
		m_strMenuID		=	n_strMenuId;			
		// The global menu ID is overwritten by each new qz_Menu, so the last one created wins.
		Utils.g_strMenuID	=	n_strMenuId; 	
	}

	/**
	* Releases currently used resources
	*
	*/
	@Override
	public void ReleaseResources()
	{		
		Utils.TAG += "\n Menu " +m_strMenuID + " Enter";	

		Utils.TAG += "\t Menu " +m_strMenuID +" Exit";
	}

	/**
	* Add a menu item. Use this method when creating the main menu. After adding the menu items, use ShowMenu to display the menu
	* @param n_strIconImage ,  file name of icon image of menu item
	* @param n_strItemTitle ,  title of menu item
	*
	*/	
	public void AddMenuItem(String n_strIconImage, String n_strItemTitle)
	{		
		// Without a live menu the item is still recorded in the global lists below, so it can be
		// added when the menu is built later.
		if(Utils.g_oMenu != null)
		{
			MenuItem item = Utils.g_oMenu.add(n_strItemTitle);
			String strIconImage		= Utils.GetAndroidResourceNameFromFileName(n_strIconImage);		
			// getIdentifier returns 0 when no raw resource matches, so the item then gets no icon.
			int iIconRes = Utils.g_oService.getResources().getIdentifier(strIconImage,"raw", Utils.g_oBaseContext.getPackageName());			
			item.setIcon(iIconRes);			
		}
		Utils.g_ArrMenuIcons.add(n_strIconImage);
		Utils.g_ArrMenuTitles.add(n_strItemTitle);
	}



	/**
	* Returns the title of the selected menu item, or "NO_DATA" if no item is selected.
	*
	*/
	public String GetSelectedMenuLabel()
	{
		String strMenuLabel = "NO_DATA";
		if(Utils.g_oMenuItem != null)
		{
			strMenuLabel = Utils.g_oMenuItem.getTitle().toString(); 
		}
		return strMenuLabel;
	}

	/**
	* Show this menu by broadcasting a menu operation request.
	*
	*/
	public void ShowMenu()
	{
		// The broadcast action is the package name plus ".General"; the receiver must register
		// that action and read the same extras.
		Intent oIntent =new Intent(Utils.g_oService.getPackageName() + ".General");		
		oIntent.putExtra ("type","MenuOperation");	
		oIntent.putExtra ("task","Show");
		oIntent.putExtra ("MenuID",m_strMenuID);		
		Utils.g_oService.sendBroadcast(oIntent);	
	}

	/**
	*     Hide this menu by broadcasting a menu operation request.
	*
	*/
	public void HideMenu()
{

	Intent oIntent =new Intent(Utils.g_oService.getPackageName() + ".General");	
	oIntent.putExtra ("type","MenuOperation");	
	oIntent.putExtra ("task","Hide");
	oIntent.putExtra ("MenuID",m_strMenuID);		
	Utils.g_oService.sendBroadcast(oIntent);

}

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public String DoesMenuButtonExist()
{

	// API 10 and below always had a hardware menu key, so "true" is returned without asking the
	// device.
	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
	{
		return "true";

		// API Version less than 11 (menu button assumed present)		
	}
	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
	{
		return "false";
	}
	else
	{
		// hasPermanentMenuKey needs API 14, which this branch is reached only on.
		return (ViewConfiguration.get(Utils.g_oBaseContext).hasPermanentMenuKey()) ? "true" : "false";
	}

}

public void ClearAllMenuItem()
{

	if(Utils.g_oMenu != null)
{
	Utils.g_oMenu.clear();
}
    
	if(Utils.g_ArrMenuIcons.size() != 0)
{
    	Utils.g_ArrMenuIcons.clear();	
}

	if(Utils.g_ArrMenuTitles.size() != 0)
{
	Utils.g_ArrMenuTitles.clear();
}

	// On launcher projects the default option menu is rebuilt for the current screen after
	// clearing.
	if(Utils.GetProjectType(Utils.g_oBaseContext).equalsIgnoreCase("launcher"))
{	
	Utils.CreateAndManageDefaultOptionMenu(Utils.g_strCurrentScreenID);
}


}

}
