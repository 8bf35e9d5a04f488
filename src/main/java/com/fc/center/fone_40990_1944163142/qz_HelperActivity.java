/*
 * Takes the intent to launch from the "intent" extra and its request code from the "qzType" extra,
 * then routes the result by code. A picked shortcut starts a second request, either its creator or
 * the launcher application picker, and the activity waits for that result. A created shortcut or
 * picked application goes to CreateShortcut, any other success to
 * SendActivityResultFromHelperActivity, and a failure or cancel deletes the widget id carried in
 * the launched intent.
 */
package com.fc.center.fone_40990_1944163142;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs a picker, bind or configure intent for a result on behalf of the service, hands the result
 * on to qz_WidgetUtils and finishes. A cancelled widget frees its widget id.
 */
public class qz_HelperActivity extends Activity
{
	private Intent m_oIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_oIntent = getIntent().getParcelableExtra("intent");
		String strType = getIntent().getStringExtra("qzType");
		// A missing or unknown qzType falls back to REQUEST_CREATE_SHORTCUT, so its result is
		// handled as a shortcut to create.
		int iRequestCode = qz_WidgetUtils.REQUEST_CREATE_SHORTCUT;
		if("WidgetPick".equals(strType))
			iRequestCode = qz_WidgetUtils.REQUEST_PICK_APPWIDGET;
		else if("WidgetCreate".equals(strType))
			iRequestCode = qz_WidgetUtils.REQUEST_CREATE_APPWIDGET;
		else if("WidgetBindPermissionRequest".equals(strType))
			iRequestCode = qz_WidgetUtils.REQUEST_BIND_APPWIDGET;
		else if("WidgetConfigure".equals(strType))
			iRequestCode = qz_WidgetUtils.REQUEST_CONFIGURE_APPWIDGET;
		else if("Shortcut".equals(strType))
			iRequestCode = qz_WidgetUtils.REQUEST_PICK_SHORTCUT;

		// Only on first creation: after a recreate the first request is still pending and its
		// result comes to this instance, so starting it again would open a second picker.
		if(savedInstanceState == null)
			startActivityForResult(m_oIntent, iRequestCode);
	}

	@Override
	protected void onActivityResult(int n_iRequestCode, int n_iResultCode, Intent n_oData)
	{
		// The shortcut picker returns the creator intent of the chosen shortcut, which must itself
		// be run for a result to get the shortcut.
		if(n_iResultCode == RESULT_OK && n_iRequestCode == qz_WidgetUtils.REQUEST_PICK_SHORTCUT)
		{
			// The extra "Applications" entry of the shortcut picker opens the application picker.
			if("Applications".equals(n_oData.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)))
			{
				Intent oPickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				oPickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
				startActivityForResult(oPickIntent, qz_WidgetUtils.REQUEST_PICK_APPLICATION);
			}
			else
				startActivityForResult(n_oData, qz_WidgetUtils.REQUEST_CREATE_SHORTCUT);
			// Returning before finish() keeps the activity alive to receive the second result.
			return;
		}

		if(n_iResultCode == RESULT_OK && n_iRequestCode == qz_WidgetUtils.REQUEST_PICK_APPLICATION)
			qz_WidgetUtils.CreateShortcut(n_oData, "Application");
		else if(n_iResultCode == RESULT_OK && n_iRequestCode == qz_WidgetUtils.REQUEST_CREATE_SHORTCUT)
			qz_WidgetUtils.CreateShortcut(n_oData, "Shortcut");
		else if(n_iResultCode == RESULT_OK)
			qz_WidgetUtils.SendActivityResultFromHelperActivity(n_iRequestCode, n_iResultCode, n_oData);
		else
		{
			// The id is read from the intent this activity launched, not from the result data; -1
			// means it carried none, as with shortcut pickers.
			int iAppWidgetId = m_oIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if(iAppWidgetId != -1)
				qz_WidgetUtils.g_oAppWidgetHost.deleteAppWidgetId(iAppWidgetId);
		}
		finish();
	}
}
