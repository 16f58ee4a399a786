/*
 * Defines the SQLite schema for the app's local database and creates it through SQLiteOpenHelper.
 * The tables are a product catalogue, a current order, saved favourite orders with their product
 * rows, high scores and a game table. DbAdapter builds this helper and asks it for a readable or
 * writable database. The first time that happens, the framework calls onCreate, which runs each
 * create statement in turn.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	
	private static final String DATABASE_NAME = "mora.db";
	/**
	 * The framework compares this value with the version stored in the database file, and calls
	 * onUpgrade on the next open when this one is higher.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Holds copies of order rows for each saved favourite; FavoriteOrderId points to the _id of a
	 * FavoritesOrders row, a link the schema itself does not enforce.
	 */
	private static final String FAVORITES_ORDERS_PRODUCTS_TABLE_CREATE =
	        "create table FavoritesOrdersProducts (_id integer primary key, " +
	        "FavoriteOrderId integer, " +
	        "Id text, " +
	        "ProductId text, " +
	        "Description text, " +
	        "ImageURL text, " +
	        "LargeURL text, " +
	        "Type text, " +
	        "ImageData ByteArray, " +
	        "Quantity integer, " +
	        "SauceProductId integer);";
	
	private static final String PRODUCTS_TABLE_CREATE = 
	        "create table Products (_id integer primary key, " +
	        "Id text, " +
	        "ProductId text, " +
	        "Description text, " +
	        "ImageURL text, " +
	        "LargeURL text, " +
	        "Type text, " +
	        "Status int);";
	
	private static final String ORDER_TABLE_CREATE = 
	        "create table CurrentOrder (_id integer primary key, " +
	        "Id text, " +
	        "ProductId text, " +
	        "Description text, " +
	        "ImageURL text, " +
	        "LargeURL text, " +
	        "Type text, " +
	        "ImageData ByteArray, " +
	        "Quantity integer, " +
	        "SauceProductId text);";
	
	private static final String FAVORITES_ORDERS_TABLE_CREATE = 
	        "create table FavoritesOrders (_id integer primary key, " +
	        "Name text);";
	
	private static final String HIGHSCORES_TABLE_CREATE = 
	        "create table Highscores (_id integer primary key, " +
	        "Name text, " +
	        "Points integer);";
	
	private static final String GAME_TABLE_CREATE = 
	        "create table Game (_id integer primary key, " +
	        "ProductId text, " +
	        "status integer);";

	/**
	 * Package-private, so only classes in this package, such as DbAdapter, can build the helper.
	 */
	DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database is first created, not on later opens.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(PRODUCTS_TABLE_CREATE);
		db.execSQL(ORDER_TABLE_CREATE);
		db.execSQL(FAVORITES_ORDERS_TABLE_CREATE);
		db.execSQL(FAVORITES_ORDERS_PRODUCTS_TABLE_CREATE);
		db.execSQL(HIGHSCORES_TABLE_CREATE);
		db.execSQL(GAME_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

	}

}
