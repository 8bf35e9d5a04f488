/*
 * Platform AppWidgetHost subclass whose onCreateView hands back a qz_AppWidgetHostView for every
 * widget, so each hosted widget gets that class's touch handling and error view.
 */
package com.fc.center.fone_40990_1944163142;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class qz_AppWidgetHost extends AppWidgetHost 
{
	public qz_AppWidgetHost(Context n_oContext, int n_iHostId)
	{
		super(n_oContext, n_iHostId);
	}
	
	@Override
    protected qz_AppWidgetHostView onCreateView(Context n_oContext, int n_iAppWidgetId, AppWidgetProviderInfo n_oAppWidget) 
    {
        return new qz_AppWidgetHostView(n_oContext);
    }
}
