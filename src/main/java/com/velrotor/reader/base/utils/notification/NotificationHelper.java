package com.velrotor.reader.base.utils.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;

import java.util.List;

/** The notifications the app shows about a catalog, tagged "customer/catalog". */
public final class NotificationHelper {

    /**
     * Every catalog uses this one id, so the tag alone tells their notifications apart.
     */
    public static final int CATALOG_NOTIFICATION_ID = 1;

    private NotificationHelper() {
    }

    /** Removes the notifications of the catalogs, such as when they are deleted. */
    public static void removeNotifications(List<Catalog> catalogs) {
        NotificationManager manager = (NotificationManager) Application.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Catalog catalog : catalogs) {
            // Tag and id must both match the posted notification for cancel to remove it.
            manager.cancel(catalog.getCustomer() + "/" + catalog.getCatalogId(), CATALOG_NOTIFICATION_ID);
        }
    }
}
