package com.cyvanor.idream

import android.appwidget.AppWidgetManager
import android.widget.RemoteViews
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/**
 * The launcher's part for partial widget updates, which Robolectric's AppWidgetManager lacks:
 * the views are applied on top of the placed widget's views. [lastLayoutId] is the layout of the
 * last views applied.
 */
@Implements(AppWidgetManager::class)
class WidgetHostShadow : ShadowAppWidgetManager() {
    var lastLayoutId = 0

    @Implementation
    fun partiallyUpdateAppWidget(appWidgetIds: IntArray, views: RemoteViews) {
        lastLayoutId = views.layoutId
        updateAppWidget(appWidgetIds, views)
    }
}
