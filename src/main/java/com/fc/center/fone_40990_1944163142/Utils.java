package com.fc.center.fone_40990_1944163142;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The fone runtime's globals and helpers.
 */
public class Utils
{
	/**
	 * A trace that every ReleaseResources appends to.
	 */
	public static String TAG = "";

	/**
	 * Null until qz_Service runs. qz_Activity starts the service when this is null, and every
	 * helper here that reads it needs it set.
	 */
	public static qz_Service g_oService = null;
	public static Context g_oBaseContext = null;

	/**
	 * Every script object by its id. A HashMap, because some keys come from view tags that may be null.
	 */
	public static HashMap<String,qz_Base> gObjStoreHash = new HashMap<String,qz_Base>();
	/**
	 * The key of the qz_Application in gObjStoreHash; the menu's Share reads the fone's name
	 * through it.
	 */
	public static String gAppID = null;

	public static qz_CustomEventManager g_oCustomEventManager = new qz_CustomEventManager();
	public static qz_CloudStorage g_oCloudStorage = null;

	public static Menu g_oMenu = null;
	public static MenuItem g_oMenuItem = null;
	/**
	 * Kept in step with g_ArrMenuTitles: the icon at an index belongs to the title at that index,
	 * and onPrepareOptionsMenu reads both up to the titles' count.
	 */
	public static ArrayList<String> g_ArrMenuIcons = new ArrayList<String>();
	public static ArrayList<String> g_ArrMenuTitles = new ArrayList<String>();
	/**
	 * The object whose OnSelected fires when a menu item that is not one of the launcher's own is
	 * chosen.
	 */
	public static String g_strMenuID = "NO_DATA";

	/**
	 * Set by the activity that shows or resumes a screen. HandleGeneral acts only in the activity
	 * whose screen has this id.
	 */
	public static String g_strCurrentScreenID = "NO_DATA";
	public static String g_strTouchedUO = "NO_DATA";

	public static boolean g_bAppStarted = false;
	public static boolean g_bIsActivityPaused = false;
	public static boolean g_bExternalLockScreenActivated = false;

	/**
	 * Design units to screen pixels, set by qz_Activity from the display and the fone's design size.
	 */
	public static float g_fScaleX = 1;
	public static float g_fScaleY = 1;
	public static float g_fOriginalScaleY = 1;
	public static float g_fDeviceScreenWidth = 0;
	public static float g_fDeviceScreenHeight = 0;
	public static float g_fScreenResolutionX = 0;

	/**
	 * Below this share of free memory the service sends "OnLowMemory".
	 */
	public static double g_dLowMemoryThreshold = 0.15;

	private static Properties m_oSettings = null;

	/**
	 * @return the number in the text, or NaN when it holds none.
	 */
	public static double getValueOfString(String n_strValue)
	{
		try
		{
			// A null text throws here, so it gives NaN as well; the trim lets " 12 " read as 12.
			return Double.parseDouble(n_strValue.trim());
		}
		catch(Exception e)
		{
			return Double.NaN;
		}
	}

	/**
	 * Decimal text is truncated ("400.0" gives 400); text that is not a number gives 0.
	 */
	public static int getIntValueOfString(String n_strValue)
	{
		double dValue = getValueOfString(n_strValue);
		// The cast truncates toward zero ("-2.7" gives -2), and values beyond int's range clamp to
		// its limits.
		return Double.isNaN(dValue) ? 0 : (int)dValue;
	}

	public static boolean getValueOfBoolean(String n_strValue)
	{
		// There is no trim here, so " true" is false, unlike in GetBooleanValueFor.
		return "true".equalsIgnoreCase(n_strValue);
	}

	/**
	 * "true" or a number other than 0 holds; anything else, null included, does not.
	 */
	public static boolean GetBooleanValueFor(String n_strValue)
	{
		if(n_strValue == null)
			return false;
		if(n_strValue.trim().equalsIgnoreCase("true"))
			return true;
		double dValue = getValueOfString(n_strValue);
		return !Double.isNaN(dValue) && dValue != 0;
	}

	/**
	 * @return the colour with its alpha taken from the transparency percentage: 40 gives 60% opacity.
	 */
	public static int GetSystemColor(int n_iTransparency, int n_iColor)
	{
		// The alpha is truncated, not rounded.
		int iAlpha = (int)((100 - n_iTransparency) * 2.55);
		// Any alpha already in n_iColor is masked off and replaced.
		return (iAlpha << 24) | (n_iColor & 0x00FFFFFF);
	}

	/**
	 * A project file name as its raw resource: "dir/04a4-bd9c.png" gives "res_04a4_bd9c". Names already
	 * in that form are kept, and "" stays "".
	 */
	public static String GetAndroidResourceNameFromFileName(String n_strFileName)
	{
		if(n_strFileName == null || n_strFileName.equals("") || n_strFileName.startsWith("res_"))
			return n_strFileName == null ? "" : n_strFileName;

		String strName = n_strFileName.substring(n_strFileName.lastIndexOf('/') + 1);
		// Using > 0 keeps a name that only starts with a dot whole: ".png" gives "res__png".
		if(strName.lastIndexOf('.') > 0)
			strName = strName.substring(0, strName.lastIndexOf('.'));
		// Names that differ only in case or punctuation map to the same resource: "A-b" and "a_b"
		// both give "res_a_b".
		return "res_" + strName.toLowerCase().replaceAll("[^a-z0-9_]", "_");
	}

	public static Bitmap GetBitmapFromResource(Handler n_oHandler, int n_iResId, int n_iWidth, int n_iHeight, boolean n_bScaleToHeight)
	{
		return GetBitmapFromResource(n_oHandler, n_iResId, n_iWidth, n_iHeight, n_bScaleToHeight, false);
	}

	public static Bitmap GetBitmapFromResource(Handler n_oHandler, int n_iResId, int n_iWidth, int n_iHeight, boolean n_bScaleToHeight, boolean n_bRetainQuality)
	{
		Bitmap oBitmap = null;
		try
		{
			// If decoding fails the bitmap stays null, and the handler is still told, with
			// "hasbitmap" false.
			oBitmap = BitmapFactory.decodeResource(g_oService.getResources(), n_iResId);
		}
		catch(Exception e)
		{
		}
		return ScaleAndSendBitmap(n_oHandler, oBitmap, n_iWidth, n_iHeight, n_bRetainQuality);
	}

	public static Bitmap GetBitmapFromFile(Handler n_oHandler, String n_strPath, int n_iWidth, int n_iHeight, boolean n_bScaleToHeight)
	{
		return GetBitmapFromFile(n_oHandler, n_strPath, n_iWidth, n_iHeight, n_bScaleToHeight, false);
	}

	public static Bitmap GetBitmapFromFile(Handler n_oHandler, String n_strPath, int n_iWidth, int n_iHeight, boolean n_bScaleToHeight, boolean n_bRetainQuality)
	{
		return ScaleAndSendBitmap(n_oHandler, BitmapFactory.decodeFile(n_strPath), n_iWidth, n_iHeight, n_bRetainQuality);
	}

	/**
	 * Scales the bitmap to the size asked for and, when there is a handler, tells it the result as
	 * "hasbitmap" and "bitmap".
	 */
	private static Bitmap ScaleAndSendBitmap(Handler n_oHandler, Bitmap n_oBitmap, int n_iWidth, int n_iHeight, boolean n_bRetainQuality)
	{
		// The bitmap is scaled only when both sizes are positive; a size of 0 or below keeps the
		// decoded size.
		if(n_oBitmap != null && n_iWidth > 0 && n_iHeight > 0)
			n_oBitmap = Bitmap.createScaledBitmap(n_oBitmap, n_iWidth, n_iHeight, n_bRetainQuality);

		if(n_oHandler != null)
		{
			Bundle oBundle = new Bundle();
			// The flag lets the receiver tell a failed load apart without reading a null
			// parcelable.
			oBundle.putBoolean("hasbitmap", n_oBitmap != null);
			oBundle.putParcelable("bitmap", n_oBitmap);
			Message oMessage = n_oHandler.obtainMessage();
			oMessage.setData(oBundle);
			n_oHandler.sendMessage(oMessage);
		}
		return n_oBitmap;
	}

	/**
	 * @param n_strHref content://com.android.contacts/contacts/id
	 * @return the contact's photo, or null when it has none.
	 */
	public static Bitmap GetBitmapFromContactDatabase(String n_strHref)
	{
		try
		{
			InputStream oStream = ContactsContract.Contacts.openContactPhotoInputStream(g_oService.getContentResolver(), Uri.parse(n_strHref));
			// A null stream means the contact has no photo.
			return oStream == null ? null : BitmapFactory.decodeStream(oStream);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * @param n_strUri content://android.application/activity:package
	 * @return that activity's icon, else its application's, else the default activity icon.
	 */
	public static Drawable GetDrawableFromInstalledPackage(String n_strUri)
	{
		PackageManager oPackageManager = g_oService.getPackageManager();
		String[] arrNames = n_strUri.replace("content://android.application/", "").split(":");
		try
		{
			return oPackageManager.getActivityIcon(new ComponentName(arrNames[arrNames.length - 1], arrNames[0]));
		}
		catch(Exception e)
		{
		}
		try
		{
			return oPackageManager.getApplicationIcon(arrNames[arrNames.length - 1]);
		}
		catch(Exception e)
		{
			return oPackageManager.getDefaultActivityIcon();
		}
	}

	/**
	 * @return the response to a GET of the URL, or null when it could not be had or its status is no success.
	 */
	public static HttpResponse OpenHttpConnection(String n_strURL)
	{
		try
		{
			HttpResponse oResponse = new DefaultHttpClient().execute(new HttpGet(n_strURL));
			// Any status from 200 to 299 counts as success.
			return oResponse.getStatusLine().getStatusCode() / 100 == 2 ? oResponse : null;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * @return the filename of the Content-Disposition header, else the last segment of the URL's path,
	 * else null.
	 */
	public static String GetFilenameFromContentDispositionHeader(Header[] n_arrHeaders, String n_strURL)
	{
		if(n_arrHeaders != null)
		{
			for(Header oHeader : n_arrHeaders)
			{
				String strValue = oHeader.getValue();
				// The match on "filename=" ignores case, but only a match in a Content-Disposition
				// header is used.
				int iIndex = strValue.toLowerCase().indexOf("filename=");
				if(oHeader.getName().equalsIgnoreCase("Content-Disposition") && iIndex >= 0)
					return strValue.substring(iIndex + 9).split(";")[0].replace("\"", "").trim();
			}
		}
		// A URL with an empty path gives null here too.
		return n_strURL == null ? null : Uri.parse(n_strURL).getLastPathSegment();
	}

	/**
	 * @return the object serialised as Base64 text, or "" when it cannot be serialised.
	 */
	public static String SerializeObject(Object n_oObject)
	{
		try
		{
			ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
			ObjectOutputStream oStream = new ObjectOutputStream(oBytes);
			oStream.writeObject(n_oObject);
			// Closing flushes the object stream, so the bytes below are complete.
			oStream.close();
			// NO_WRAP matches the flag that DeserializeObject decodes with.
			return Base64.encodeToString(oBytes.toByteArray(), Base64.NO_WRAP);
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * @return the object, or null for "", null or text that is not a serialised object.
	 */
	public static Object DeserializeObject(String n_strObject)
	{
		try
		{
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(n_strObject, Base64.NO_WRAP))).readObject();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * @return the fone's setting: the system property "foneclay.<name>" when there is one (so tests
	 * point the fone at their own servers), else the asset foneclay.ini's, "" when it is not set.
	 */
	private static synchronized String GetSetting(Context n_oContext, String n_strName)
	{
		// The file is loaded only once per process. If the asset is missing, the Properties stay
		// empty and every setting falls back to its default.
		if(m_oSettings == null)
		{
			m_oSettings = new Properties();
			try
			{
				InputStream oStream = n_oContext.getAssets().open("foneclay.ini");
				m_oSettings.load(oStream);
				oStream.close();
			}
			catch(Exception e)
			{
			}
		}
		// A system property wins over the file.
		return System.getProperty("foneclay." + n_strName, m_oSettings.getProperty(n_strName, ""));
	}

	/**
	 * @return the fone's setting, n_strDefault when foneclay.ini does not set it.
	 */
	public static String GetSetting(Context n_oContext, String n_strName, String n_strDefault)
	{
		String strValue = GetSetting(n_oContext, n_strName);
		// A setting written as "" counts as unset.
		return strValue.equals("") ? n_strDefault : strValue;
	}

	/**
	 * @return host[:port] of the fone server.
	 */
	public static String GetServerIP(Context n_oContext)
	{
		return GetSetting(n_oContext, "server");
	}

	public static String GetFonePid(Context n_oContext)
	{
		return GetSetting(n_oContext, "pid");
	}

	public static String GetFoneSource(Context n_oContext)
	{
		return GetSetting(n_oContext, "source");
	}

	public static String GetGCMKey(Context n_oContext)
	{
		return GetSetting(n_oContext, "gcmkey");
	}

	public static String GetProjectType(Context n_oContext)
	{
		return GetSetting(n_oContext, "projecttype");
	}

	/**
	 * @return the prefix of the actions that every fone of this client shares.
	 */
	public static String GetClientPackageName(Context n_oContext)
	{
		return GetSetting(n_oContext, "clientpackage");
	}

	/**
	 * @return the fone's design width or height, from foneclay.ini.
	 */
	public static int GetDesignSize(Context n_oContext, String n_strDimension)
	{
		// A missing or non-numeric size gives 0.
		return getIntValueOfString(GetSetting(n_oContext, "design" + n_strDimension));
	}

	public static String GetDeviceID(Context n_oContext)
	{
		String strID = Settings.Secure.getString(n_oContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null; "" is returned then.
		return strID == null ? "" : strID;
	}

	/**
	 * @return the Base64 HMAC-SHA1 of the data under the key, without line breaks.
	 */
	public static String getHmacSHA1Signature(String n_strKey, String n_strData)
	{
		try
		{
			Mac oMac = Mac.getInstance("HmacSHA1");
			oMac.init(new SecretKeySpec(n_strKey.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(oMac.doFinal(n_strData.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * @return whether this fone's process is the one in the foreground.
	 */
	public static boolean IsInForeground(Context n_oContext)
	{
		ActivityManager.RunningAppProcessInfo oInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(oInfo);
		return oInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * @return free memory as a share of all memory, from 0 to 1.
	 */
	public static double getRemainingMemoryRatio()
	{
		ActivityManager.MemoryInfo oInfo = new ActivityManager.MemoryInfo();
		((ActivityManager)g_oService.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(oInfo);
		// A total of 0 gives 1, which is above any threshold.
		return oInfo.totalMem == 0 ? 1 : (double)oInfo.availMem / oInfo.totalMem;
	}

	/**
	 * The launcher's own items: Add, which opens the add-to-home dialog, Settings, Share and
	 * Deactivate; qz_Activity.onOptionsItemSelected does their jobs.
	 */
	public static void CreateAndManageDefaultOptionMenu(String n_strScreenID)
	{
		// g_oMenu is null until onCreateOptionsMenu has run once.
		if(g_oMenu != null)
		{
			// onOptionsItemSelected tells these items apart by title, so qz_Menu titles that equal
			// them are taken as these.
			g_oMenu.add(R.string.menu_add).setIcon(R.drawable.ic_add);
			g_oMenu.add(R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
			g_oMenu.add(R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			g_oMenu.add(R.string.menu_deactivate).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
	}
}
