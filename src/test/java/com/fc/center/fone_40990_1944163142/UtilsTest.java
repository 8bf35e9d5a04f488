/*
 * Checks two groups of helpers: Utils' conversions of text to numbers and booleans, and
 * UtilsImage's loading of bitmaps from three kinds of content URI. The URIs point at a contact
 * photo, an installed app's icon and a gallery file. The image test launches the app's activity
 * and gives Robolectric's package manager two icons. It installs ContactPhotos as the contacts
 * provider and copies a PNG into the cache directory, so that each URI resolves to known pixels.
 * Size then compares each result's dimensions with the requested ones.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * NATIVE mode runs Robolectric's real graphics code, so decoded and scaled bitmaps have true sizes
 * and getPixel returns the colour that was drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest extends FoneTestCase
{
	@Test
	public void numbersParseAndTextThatIsNoNumberDoesNot()
	{
		// With a delta of 0 the value must match exactly; surrounding spaces are accepted, while
		// text that is not a number, and null, give NaN rather than throwing.
		assertEquals(3.5, Utils.getValueOfString(" 3.5 "), 0);
		assertTrue(Double.isNaN(Utils.getValueOfString("abc")));
		assertTrue(Double.isNaN(Utils.getValueOfString(null)));
		// The int reader truncates toward zero, so "-2.9" gives -2, not -3; text that does not
		// parse gives 0 instead of NaN.
		assertEquals(400, Utils.getIntValueOfString("400.0"));
		assertEquals(-2, Utils.getIntValueOfString("-2.9"));
		assertEquals(0, Utils.getIntValueOfString("NO_DATA"));
	}

	@Test
	public void booleansAreTrueOnlyForTrueOrANumberOtherThanZero()
	{
		// The two readers differ: getValueOfBoolean takes "TRUE" but counts "1" as false, while
		// GetBooleanValueFor also counts any nonzero number, such as "2", as true; null is false
		// for both.
		assertTrue(Utils.getValueOfBoolean("TRUE"));
		assertFalse(Utils.getValueOfBoolean("1"));
		assertFalse(Utils.getValueOfBoolean(null));
		assertTrue(Utils.GetBooleanValueFor("true"));
		assertTrue(Utils.GetBooleanValueFor("2"));
		assertFalse(Utils.GetBooleanValueFor("0"));
		assertFalse(Utils.GetBooleanValueFor("false"));
		assertFalse(Utils.GetBooleanValueFor(null));
	}

	@Test
	public void imagesOfAContactAnAppIconAndTheGalleryLoadAtTheSizeAskedFor() throws Exception
	{
		Activity oActivity = StartFone.Launch();
		ShadowPackageManager oPackages = shadowOf(oActivity.getPackageManager());
		// The square icon is a 9x9 bitmap, so scaling starts from real source dimensions; the red
		// icon is a ColorDrawable with no intrinsic size, so only its colour is checked.
		oPackages.setApplicationIcon("com.example.square", new BitmapDrawable(oActivity.getResources(), Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));
		oPackages.setApplicationIcon("com.example.red", new ColorDrawable(Color.RED));
		// Registering under the "com.android.contacts" authority routes the contacts URI below to
		// ContactPhotos.query.
		Robolectric.setupContentProvider(ContactPhotos.class, "com.android.contacts");
		File oPhoto = new File(oActivity.getCacheDir(), "moon.png");
		// The source path is relative to the working directory, so the test must run from the
		// project root; Files.copy throws if the target file already exists.
		Files.copy(Paths.get("stubs/fone-server/data/40990/img/mosque.png"), oPhoto.toPath());

		// STRETCH yields exactly the requested 20x10, whatever the aspect ratio of the source.
		Size(20, 10, UtilsImage.GetBitmapWithPolicy(null, "content://com.android.contacts/contacts/1", 20, 10, UtilsImage.qzScaleType.STRETCH, false));
		Size(20, 10, UtilsImage.GetBitmapWithPolicy(null, "content://android.application/x:com.example.square", 20, 10, UtilsImage.qzScaleType.STRETCH, false));
		// With FIT_TO_BIGGER_DIM the square 9x9 icon, asked for at 7x5, still comes back as 7x5.
		Size(7, 5, UtilsImage.GetBitmapWithPolicy(null, "content://android.application/x:com.example.square", 7, 5, UtilsImage.qzScaleType.FIT_TO_BIGGER_DIM, false));
		assertEquals(Color.RED, UtilsImage.GetBitmap(null, "content://android.application/x:com.example.red", 8, 8, true).getPixel(0, 0));
		// The gallery URI appends the file's path to the gallery authority; 40x20 is asked for but
		// 40x40 is expected, so this call does not force the requested height.
		Size(40, 40, UtilsImage.GetBitmap(null, "content://com.android.gallery/images/" + oPhoto.getPath(), 40, 20, true));
	}

	/**
	 * Comparing a single "WxH" string makes a failure report both dimensions at once.
	 */
	private static void Size(int n_iWidth, int n_iHeight, Bitmap n_oBitmap)
	{
		assertEquals(n_iWidth + "x" + n_iHeight, n_oBitmap.getWidth() + "x" + n_oBitmap.getHeight());
	}

	/**
	 * The contacts provider: every contact's photo is the mosque image.
	 */
	public static class ContactPhotos extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public String getType(Uri n_oUri) { return null; }
		public Uri insert(Uri n_oUri, ContentValues n_oValues) { return null; }
		public int delete(Uri n_oUri, String n_strWhere, String[] n_arrArgs) { return 0; }
		public int update(Uri n_oUri, ContentValues n_oValues, String n_strWhere, String[] n_arrArgs) { return 0; }

		public Cursor query(Uri n_oUri, String[] n_arrColumns, String n_strWhere, String[] n_arrArgs, String n_strOrder)
		{
			// The cursor takes the caller's projection and gets one row holding the PNG's bytes.
			// If the file can't be read, or the projection does not have exactly one column, the
			// exception is dropped and the cursor stays empty.
			MatrixCursor oCursor = new MatrixCursor(n_arrColumns);
			try
			{
				oCursor.addRow(new Object[] { Files.readAllBytes(Paths.get("stubs/fone-server/data/40990/img/mosque.png")) });
			}
			catch(Exception e)
			{
			}
			return oCursor;
		}
	}
}
