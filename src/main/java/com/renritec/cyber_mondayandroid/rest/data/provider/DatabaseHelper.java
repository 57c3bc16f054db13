/*
 * Opens the app's SQLite database at schema version 5 and owns its table layout. On first creation
 * it calls each table class's create method in a fixed sequence, with start and end log lines
 * around most of them. On a version change it calls each table's upgrade method in the same order;
 * for the store location table this drops and rebuilds the table, so its rows are lost. The helper
 * keeps a reference to the provider that builds it and does no work when the database is opened.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;

final class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Provider that constructed this helper, kept for the helper's lifetime.
     */
    final DatabaseProvider provider;

    DatabaseHelper(final DatabaseProvider provider, final Context context, final String name)
    {
        // Version 5 is compared with the version stored in the database file, and a file with a
        // lower number goes through onUpgrade; the null factory gives default cursors.
        super(context, name, null, 5);
        this.provider = provider;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db)
    {
        AppLog.logMessage(DatabaseProvider.logTag, "Creating database");
       
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | createStoreTable start");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | HistoryDao start");
	// All tables are created inside this single onCreate call, so an exception from any create
	// method leaves the method and the tables after it are not made.
	HistoryTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | HistoryDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | HistoryTypeDao start");
	HistoryTypeTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | HistoryTypeDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | HistoryNewsDao start");
	HistoryNewsTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | HistoryNewsDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | DealAlertHistoryDao start");
	DealAlertHistoryTable.create(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | DealAlertHistoryDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | DealAlertTypeDao start");
	DealAlertTypeTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | DealAlertTypeDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | DealsDao start");
	DealTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | DealsDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ProductDetailsDao start");
	ProductDetailsTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ProductDetailsDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ProductOffersDao start");
	ProductOffersTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ProductOffersDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | SearchHintDao start");
	SearchHistoryTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | SearchHintDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ShoppingAlertCategoryDao start");
	ShoppingAlertCategoryTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ShoppingAlertCategoryDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | StoreLocationDao start");
	LocalDealsCategoryTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | LocalDealsCategoryDao end");
	StoreLocationTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | StoreLocationDao end");
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ShoppingAlertListDao start");
	ShoppingAlertListTable.createTable(db);
	AppLog.logMessage(DatabaseProvider.logTag, "DatabaseProvider | ShoppingAlertListDao end");
    }

    /**
     * Both version numbers are ignored, so every upgrade method runs whatever version the file
     * had: moving from 4 to 5 and from 1 to 5 take the same path.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
	HistoryTable.upgradeTable(db);
	HistoryTypeTable.upgradeTable(db);
	HistoryNewsTable.upgradeTable(db);
	DealAlertHistoryTable.upgrade(db);
	DealAlertTypeTable.upgradeTable(db);
	DealTable.upgradeTable(db);
	ProductDetailsTable.upgradeTable(db);
	ProductOffersTable.upgradeTable(db);
	SearchHistoryTable.upgradeTable(db);
	ShoppingAlertCategoryTable.upgradeTable(db);
	LocalDealsCategoryTable.upgradeTable(db);
	StoreLocationTable.upgradeTable(db);
	ShoppingAlertListTable.upgradeTable(db);
    }

    /**
     * Runs on every open, after any create or upgrade.
     */
    @Override
    public final void onOpen(final SQLiteDatabase db)
    {
        // Do nothing
    }
}
