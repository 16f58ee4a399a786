/*
 * Wraps the reads and writes of the app's SQLite tables: the product catalogue, the current order,
 * saved favourite orders, high scores and the game set. A caller builds it with a Context, calls
 * open or openReadOnly before any other method, and calls close when done; every query goes
 * through the mDb handle those two set. In the order table, a sauce row points to the product row
 * it belongs to by storing that row's _id in SauceProductId. Status in Products flags which Type 1
 * products are selected, so adding, matching and copying sauces all run through these two columns.
 * Methods that take a Cursor close the one passed in and return a new one placed on its first row.
 */
package com.sysavan.mora.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sysavan.mora.objects.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbAdapter {
	
    /**
     * Column names as created by DatabaseHelper; one name such as ProductId or Type is shared by
     * several tables.
     */
    public static final String KEY_ID = "_id";
    /**
     * Maps to the text column Id, which holds Product.WebId and is separate from the integer row
     * key _id.
     */
    public static final String KEY_WebId = "Id";
    public static final String KEY_ProductId = "ProductId";
    public static final String KEY_Description = "Description";
    public static final String KEY_Quantity = "Quantity";
    public static final String KEY_LargeURL = "LargeURL";
    public static final String KEY_ImageURL = "ImageURL";
    public static final String KEY_Type = "Type";
    public static final String KEY_Name = "Name";
    public static final String KEY_OrderId = "OrderId";
    public static final String KEY_FavoriteOrderId = "FavoriteOrderId";
    public static final String KEY_MyProductId = "MyProductId";
    public static final String KEY_SauceProductId = "SauceProductId";
    public static final String KEY_SauceId = "SauceId";
    public static final String KEY_Status = "Status";
    public static final String KEY_Points = "Points";

    
    /**
     * These must match the table names in DatabaseHelper's create statements exactly.
     */
    public static final String PRODUCTS_TABLE = "Products";
    public static final String FAVORITES_ORDERS_TABLE = "FavoritesOrders";
    public static final String FAVORITES_ORDERS_PRODUCTS_TABLE = "FavoritesOrdersProducts";
    public static final String ORDER_TABLE = "CurrentOrder";
    public static final String HIGHSCORES_TABLE = "Highscores";
    public static final String GAME_TABLE = "Game";
    
    
    private static final String TAG = "CityletsDbAdapter";
    /**
     * Both stay null until open or openReadOnly runs.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Builds a new helper on each call and asks it for a writable database, which runs
     * DatabaseHelper.onCreate if the file is new; it returns this so calls can chain as new
     * DbAdapter(ctx).open().
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * The framework may still hand back a writable database here; it falls back to read-only only
     * when opening for write fails.
     */
    public DbAdapter openReadOnly() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Needs a prior open or openReadOnly, since both fields are null before that.
     */
    public void close() {
    	mDbHelper.close();
    	if (mDb.isOpen()) {
    		mDb.close();
    	}
    }
    
    public void clearProducts() {
    	mDb.delete(PRODUCTS_TABLE, null, null);
    }
    
    /**
     * Inserts one catalogue row with Status 0 and returns its new _id, or -1 if SQLite rejects the
     * insert. An empty Type is stored as "0", so "" becomes "0" while "1" stays "1"; p.Type must
     * not be null, since length() is called on it.
     */
    public long saveProduct(Product p) {

    	ContentValues initialValues = new ContentValues();
    	initialValues.clear();
    	initialValues.put(KEY_WebId, p.WebId);
    	initialValues.put(KEY_ProductId, p.ProductId);
    	initialValues.put(KEY_Description, p.Description);
    	initialValues.put(KEY_LargeURL, p.LargeURL);
    	initialValues.put(KEY_ImageURL, p.ImageURL);
    	String type = "0";
    	if (p.Type.length() != 0) {
    		type = p.Type;
    	}
    	initialValues.put(KEY_Type, type);
    	initialValues.put(KEY_Status, 0);

        return mDb.insert(PRODUCTS_TABLE, null, initialValues);
    }
    
    /**
     * Inserts in list order, one row per product, duplicates included.
     */
    public void saveProducts(ArrayList<Product> pList) {
    	for (Product p : pList) {
    		saveProduct(p);
    	}
    }
    
    public void deleteProduct(long id) {
    	mDb.delete(PRODUCTS_TABLE, KEY_ID + "=" + id, null);
    }
    
    /**
     * count(*) yields one row even on an empty table, so an empty Products table gives 0.
     */
    public int countProducts() {
    	Cursor crs = null;
    	int count = 0;
    	try {
            crs = mDb.rawQuery("select count(*) from " + PRODUCTS_TABLE, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
            	count = crs.getInt(0);
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return count;
    }
    
    /**
     * Closes the caller's old cursor first, so the passed cursor must not be used afterwards; rows
     * of the given Type come back sorted by _id.
     */
    public Cursor getProducts(Cursor crs, String type) {
    	
    	if ( crs != null ){
        	crs.close();
        }
    	crs = mDb.query(PRODUCTS_TABLE, null,
    			KEY_Type + "=?", new String[] {String.valueOf(type)}, 
    			null, null, KEY_ID);
        if (crs != null)
        	crs.moveToFirst();
        
        return crs;
    }
    
    /**
     * Returns every Type 1 row, in no stated order.
     */
    public Cursor getSauces(Cursor crs) {
    	
    	if ( crs != null ){
        	crs.close();
        }
    	crs = mDb.query(PRODUCTS_TABLE, null,
    			KEY_Type + "=1", null, 
    			null, null, null);
        if (crs != null)
        	crs.moveToFirst();
        
        return crs;
    }
    
    /**
     * Returns an empty Product, not null, when no row has that _id; the Id field of the result is
     * not filled.
     */
    public Product getProductById(long id) {
    	
    	Cursor crs = null;
    	Product p = new Product();
    	try {
    		crs = mDb.query(PRODUCTS_TABLE, 
    				new String[] {KEY_WebId, KEY_ProductId, KEY_Description, KEY_LargeURL, KEY_ImageURL, KEY_Type}, 
    				KEY_ID + "=" + id, 
    				null, null, null, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
            	p.WebId = crs.getString(crs.getColumnIndex(KEY_WebId));
    			p.ProductId = crs.getString(crs.getColumnIndex(KEY_ProductId));
    			p.Description = crs.getString(crs.getColumnIndex(KEY_Description));
    			p.LargeURL = crs.getString(crs.getColumnIndex(KEY_LargeURL));
    			p.ImageURL = crs.getString(crs.getColumnIndex(KEY_ImageURL));
    			p.Type = crs.getString(crs.getColumnIndex(KEY_Type));
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return p;
    }
    
    /**
     * Takes the first Type 2 row the query returns, with no ordering given, and unlike
     * getProductById it also fills Id. An empty Product comes back when no such row exists.
     */
    public Product getSpicyViandel() {
    	
    	Cursor crs = null;
    	Product p = new Product();
    	try {
    		crs = mDb.query(PRODUCTS_TABLE, 
    				new String[] {KEY_ID, KEY_WebId, KEY_ProductId, KEY_Description, KEY_LargeURL, KEY_ImageURL, KEY_Type}, 
    				KEY_Type + "=2", 
    				null, null, null, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
            	p.Id = crs.getLong(crs.getColumnIndex(KEY_ID));
            	p.WebId = crs.getString(crs.getColumnIndex(KEY_WebId));
    			p.ProductId = crs.getString(crs.getColumnIndex(KEY_ProductId));
    			p.Description = crs.getString(crs.getColumnIndex(KEY_Description));
    			p.LargeURL = crs.getString(crs.getColumnIndex(KEY_LargeURL));
    			p.ImageURL = crs.getString(crs.getColumnIndex(KEY_ImageURL));
    			p.Type = crs.getString(crs.getColumnIndex(KEY_Type));
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return p;
    }
    
    /**
     * Resets the selection flag of every Type 1 row to 0, so a following addSaucesIntoOrder finds
     * none selected.
     */
    public void clearProductStatus() {
    	ContentValues vals = new ContentValues();
    	vals.put(KEY_Status, 0);
    	mDb.update(PRODUCTS_TABLE, vals, 
    			KEY_Type + "=1", null);
    }
    
    /**
     * Adds one order row with no SauceProductId, which makes it a main row; sauce rows can later
     * point to it by the returned _id.
     */
    public long insertProductIntoOrder(Product p, int quantity) {
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_WebId, p.WebId);
    	initialValues.put(KEY_ProductId, p.ProductId);
    	initialValues.put(KEY_Description, p.Description);
    	initialValues.put(KEY_ImageURL, p.ImageURL);
    	initialValues.put(KEY_LargeURL, p.LargeURL);
    	initialValues.put(KEY_Type, p.Type);
    	initialValues.put(KEY_Quantity, quantity);

        return mDb.insert(ORDER_TABLE, null, initialValues);
    }
    
    /**
     * Replaces the sauce rows of one order row. It first deletes every row whose SauceProductId
     * equals sauceProductId, then copies in each selected Type 1 product (Status 1) as a new row
     * pointing to it. Example: with two sauces toggled on and order row 7, the old rows for 7 are
     * removed and two new rows with SauceProductId 7 are inserted, both with Quantity unset.
     */
    public void addSaucesIntoOrder (long sauceProductId) {
    	
    	Cursor crs = null;
    	mDb.delete(ORDER_TABLE, KEY_SauceProductId + "=" + sauceProductId, null);
    	ContentValues initialValues = new ContentValues();
    	try {
            crs = mDb.query(PRODUCTS_TABLE, null,
    				KEY_Status + "=1 AND " + KEY_Type + "=1", null, 
    				null, null, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
	            while (!crs.isAfterLast()) {
	            	Product p = new Product();
	    			p.WebId = crs.getString(crs.getColumnIndex(KEY_WebId));
	    			p.ProductId = crs.getString(crs.getColumnIndex(KEY_ProductId));
	    			p.Description = crs.getString(crs.getColumnIndex(KEY_Description));
	    			p.LargeURL = crs.getString(crs.getColumnIndex(KEY_LargeURL));
	    			p.ImageURL = crs.getString(crs.getColumnIndex(KEY_ImageURL));
	    			p.Type = crs.getString(crs.getColumnIndex(KEY_Type));
	    			
	    			// The same ContentValues is reused on each pass, so it is emptied before being
	    			// filled again.
	    			initialValues.clear();
	    			initialValues.put(KEY_WebId, p.WebId);
	    			initialValues.put(KEY_ProductId, p.ProductId);
	    			initialValues.put(KEY_Description, p.Description);
	    			initialValues.put(KEY_ImageURL, p.ImageURL);
	    			initialValues.put(KEY_LargeURL, p.LargeURL);
	    			initialValues.put(KEY_Type, p.Type);
	    			initialValues.put(KEY_SauceProductId, sauceProductId);

	    	        mDb.insert(ORDER_TABLE, null, initialValues);
	            	
	            	crs.moveToNext();
	            }
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    }
    
    /**
     * Returns, keyed by order _id, the quantity of each order row for p.ProductId whose sauce rows
     * match the sauces now selected in Products. A row matches when its sauce-row count equals the
     * selected count and each sauce row's ProductId is in the selected list. Example: with A and B
     * selected, row 4 holding A and B is included, while row 5 holding only A (count 1 against 2)
     * is left out. An empty map means the product has no order row or none matches.
     */
    public Map<Long, Integer> getQuantityFromOrder(Product p) {
    	
    	Map<Long, Integer> returnValues = new HashMap<Long, Integer>();
    	Cursor crs = null;
    	ArrayList<String> sauces = new ArrayList<String>();
    	Map<Long, Integer> productsInOrder = new HashMap<Long, Integer>();
    	try {
    		String sql = "select " + KEY_ID + "," + KEY_Quantity +
    				" from " + ORDER_TABLE +
    				" where " + KEY_ProductId + "=?;";
            crs = mDb.rawQuery(sql, new String[] {String.valueOf(p.ProductId)});
            // The sauce comparison runs only when the product already has rows in the order.
            if ( crs != null && crs.getCount() > 0) {
            	
            	crs.moveToFirst();
            	while ( !crs.isAfterLast() ) {
            		productsInOrder.put(crs.getLong(0), crs.getInt(1));
            		crs.moveToNext();
            	}
            	crs.close();
            	
            	// Collects the selected sauces by ProductId, the same value sauce rows copy, so
            	// both lists can be compared directly.
            	crs = mDb.query(PRODUCTS_TABLE, 
        				new String[] {KEY_ProductId}, 
        				KEY_Status + "=1 AND " + KEY_Type + "=1", 
        				null, null, null, null);
            	
            	if ( crs != null && crs.getCount() > 0) {
                	crs.moveToFirst();
                	while ( !crs.isAfterLast() ) {
                		sauces.add(crs.getString(0));
                		crs.moveToNext();
                	}
                }
        		
        		for ( long pId: productsInOrder.keySet() ) {
        			// Closes the cursor from the previous pass before the variable is reused; the
        			// finally block closes the last one.
        			if ( crs != null )
        				crs.close();
        			crs = mDb.query(ORDER_TABLE, 
            				new String[] {KEY_ProductId}, 
            				KEY_SauceProductId + "=" + pId, 
            				null, null, null, null);
            		boolean found = false;
            		if ( crs != null ) {
            			// Equal counts alone do not decide a match, so each sauce row is then
            			// checked. With nothing selected and no sauce rows, 0 equals 0 and the row
            			// matches.
            			if ( crs.getCount() == sauces.size() ) {
            				found = true;
            				crs.moveToFirst();
	                		while ( !crs.isAfterLast() ) {
	                			String sauceId = crs.getString(0);
	                			
	                			if ( !sauces.contains(sauceId) ) {
	                				found = false;
	                				break;
	                			}
	                			
	                			crs.moveToNext();
	                		}
            			}
            		} else if ( sauces.size() == 0 ) {
            			found = true;
            		}
            		
            		if ( found ) {
            			returnValues.put(pId, productsInOrder.get(pId));
            		}
        		}
        		
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return returnValues;
    }
    
    /**
     * Returns the number of rows changed, widened to long: 0 or 1, since _id is the key.
     */
    public long updateProductQuantityIntoOrder(long orderId, int quantity) {
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_Quantity, quantity);

        return mDb.update(ORDER_TABLE, initialValues, 
        		KEY_ID + "=" + orderId, null);
    }
    
    /**
     * Joins the descriptions of one order row's sauces, each prefixed by a space, and skips empty
     * ones. For sauces "Mayo" and "Ketchup" the result is " Mayo Ketchup"; with no sauces it is
     * "".
     */
    public String getProductSauces(long productId) {
    	
    	Cursor crs = null;
    	String sauces = "";
    	try {
            crs = mDb.query(ORDER_TABLE, 
    				new String[] {KEY_Description}, 
    				KEY_Type + "=1 AND " + KEY_SauceProductId + "=" + productId, 
    				null, null, null, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
	            while (!crs.isAfterLast()) {
	            	String sauce = crs.getString(0);
	            	if ( sauce.length() > 0)
	            		sauces += " " + sauce;
	            	crs.moveToNext();
	            }
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return sauces;
    }
    
    /**
     * Flips Status between 0 and 1 inside SQL: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
     */
    public void changeSauceStatus (long sauceId) {
    	
    	String sql = "update " + PRODUCTS_TABLE + 
    				" set " + KEY_Status + " = (" + KEY_Status + " + 1) % 2" +
    				" where " + KEY_ID + " ='" + sauceId + "';";
    	mDb.execSQL(sql);
    }
    
    /**
     * Returns the description of the first matching row, or "" when none matches.
     */
    public String getProductDescription(String productId) {
    	
    	Cursor crs = null;
    	String desc = "";
    	try {
            crs = mDb.query(PRODUCTS_TABLE, 
    				new String[] {KEY_Description}, 
    				KEY_ProductId + "=?", 
    				new String[] {String.valueOf(productId)}, null, null, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
            	desc = crs.getString(crs.getColumnIndex(KEY_Description));
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return desc;
    }
    
    /**
     * Leaves out sauce rows (Type 1). Rows whose Type is NULL are left out too, since SQL's !=
     * never matches NULL.
     */
    public Cursor getOrder(Cursor crs) {
    	
    	if ( crs != null ) {
        	crs.close();
        }
    	crs = mDb.query(ORDER_TABLE, null,
    			KEY_Type + "!=1" , null, null, null, null);

        if (crs != null)
        	crs.moveToFirst();
        
        return crs;
    }
    
    public void clearOrder() {
    	
    	mDb.delete(ORDER_TABLE, null, null);
    }
    
    /**
     * Removes the row and the sauce rows pointing to it in one statement.
     */
    public void deleteOrder(long orderId) {
    	
    	mDb.delete(ORDER_TABLE, KEY_ID + "=" + orderId + " OR " + KEY_SauceProductId + "=" + orderId, null);
    }
    
    /**
     * Creates a named favourite, then copies every current order row, sauce rows included, into
     * FavoritesOrdersProducts under the new id. It returns false only when the name row cannot be
     * inserted. SauceProductId is copied unchanged, so it still holds _id values from the current
     * order.
     */
    public boolean saveToFavorite(String name) {

    	// add in the table "FavoritesOrders"
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_Name, name);

        long favId = mDb.insert(FAVORITES_ORDERS_TABLE, null, initialValues);
        
        if (favId == -1)
        	return false;
        
        // add the details from the current order
        Cursor crsOrder = null;
        try {
    		crsOrder = mDb.query(ORDER_TABLE, null, null, 
					null, null, null, null);
			if ( crsOrder != null && crsOrder.getCount() > 0) {
    			
            	crsOrder.moveToFirst();
    			while (!crsOrder.isAfterLast()) {
    				
    				Product p = new Product();
        			p.WebId = crsOrder.getString(crsOrder.getColumnIndex(KEY_WebId));
        			p.ProductId = crsOrder.getString(crsOrder.getColumnIndex(KEY_ProductId));
        			p.Description = crsOrder.getString(crsOrder.getColumnIndex(KEY_Description));
        			p.LargeURL = crsOrder.getString(crsOrder.getColumnIndex(KEY_LargeURL));
        			p.ImageURL = crsOrder.getString(crsOrder.getColumnIndex(KEY_ImageURL));
        			p.Type = crsOrder.getString(crsOrder.getColumnIndex(KEY_Type));
        			p.Quantity = crsOrder.getInt(crsOrder.getColumnIndex(KEY_Quantity));
        			p.SauceProductId = crsOrder.getString(crsOrder.getColumnIndex(KEY_SauceProductId));
    				
        			// copy the order product into the favorite products table
    				initialValues.clear();
        			initialValues.put(KEY_FavoriteOrderId, favId);
        			initialValues.put(KEY_WebId, p.WebId);
        			initialValues.put(KEY_ProductId, p.ProductId);
        			initialValues.put(KEY_Description, p.Description);
        			initialValues.put(KEY_LargeURL, p.LargeURL);
        			initialValues.put(KEY_ImageURL, p.ImageURL);
        			initialValues.put(KEY_Type, p.Type);
        			initialValues.put(KEY_Quantity, p.Quantity);
        			initialValues.put(KEY_SauceProductId, p.SauceProductId);
        			mDb.insert(FAVORITES_ORDERS_PRODUCTS_TABLE, null, initialValues);
    			
    				crsOrder.moveToNext();
    			}
        	}
        } finally {
            if (crsOrder != null) {
                crsOrder.close();
            }
        }
    	
    	return true;
    }
    
    /**
     * Replaces the current order with the rows saved under favourite id. New _id values are
     * assigned on insert, so each sauce row is relinked to the most recent main row inserted
     * before it. Example: saved rows main, sauce and sauce become new _id 30, 31 and 32, with 31
     * and 32 linked to 30. A sauce row read before any main row gets link 0.
     */
    public void getFromFavorite(long id) {

		ContentValues values = new ContentValues();
		long lastId = 0;
		// The order is cleared before reading, so an id with no saved rows leaves the order empty.
		mDb.delete(ORDER_TABLE, null, null);

		Cursor crsOrder = null;
		try {
			crsOrder = mDb.query(FAVORITES_ORDERS_PRODUCTS_TABLE, null,
					KEY_FavoriteOrderId + "=" + id, null, null, null, null);
			if (crsOrder != null && crsOrder.getCount() > 0) {

				crsOrder.moveToFirst();
				while (!crsOrder.isAfterLast()) {

					Product p = new Product();
					p.WebId = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_WebId));
					p.ProductId = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_ProductId));
					p.Description = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_Description));
					p.LargeURL = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_LargeURL));
					p.ImageURL = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_ImageURL));
					p.Type = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_Type));
					p.Quantity = crsOrder.getInt(crsOrder
							.getColumnIndex(KEY_Quantity));
					p.SauceProductId = crsOrder.getString(crsOrder
							.getColumnIndex(KEY_SauceProductId));
					
        			values.clear();
        			values.put(KEY_WebId, p.WebId);
        			values.put(KEY_ProductId, p.ProductId);
        			values.put(KEY_Description, p.Description);
        			values.put(KEY_LargeURL, p.LargeURL);
        			values.put(KEY_ImageURL, p.ImageURL);
        			values.put(KEY_Type, p.Type);
        			values.put(KEY_Quantity, p.Quantity);
        			// A sauce row follows the row it belongs to, whose _id is new in the order.
        			values.put(KEY_SauceProductId, p.SauceProductId == null ? null : String.valueOf(lastId));
        			long newId = mDb.insert(ORDER_TABLE, null, values);
        			// Only main rows, those with no SauceProductId, become the link target for the
        			// sauce rows that follow.
        			if (p.SauceProductId == null)
        				lastId = newId;

					crsOrder.moveToNext();
				}
			}
		} finally {
			if (crsOrder != null) {
				crsOrder.close();
			}
		}
    }
    
    /**
     * Returns every favourite, in no stated order.
     */
    public Cursor getFavorites(Cursor crs) {
    	
    	if ( crs != null ){
        	crs.close();
        }
    	crs = mDb.query(FAVORITES_ORDERS_TABLE, null,
    			null, null, null, null, null);
        if (crs != null)
        	crs.moveToFirst();
        
        return crs;
    }
    
    /**
     * Sums Quantity over the non-sauce rows of one favourite; sum() returns one row even for an id
     * with no rows.
     */
    public int getFavoritsCount(long id) {
    	
    	Cursor crs = null;
    	int count = 0;
    	try {
            String sql = "select sum(" + KEY_Quantity + ") from " + FAVORITES_ORDERS_PRODUCTS_TABLE +
            		" where " + KEY_Type + " != 1 and " + KEY_FavoriteOrderId + " = " + id;
			crs = mDb.rawQuery(sql, null);
			
			if ( crs != null && crs.getCount() > 0 ) {
				crs.moveToFirst();
				count = crs.getInt(0);
			}
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return count;
    }
    
    /**
     * Returns the non-sauce rows of one favourite.
     */
    public Cursor getFavoritOrder (Cursor crs, long id) {
    	
    	if ( crs != null ){
        	crs.close();
        }
    	crs = mDb.query(FAVORITES_ORDERS_PRODUCTS_TABLE, null,
    			KEY_Type + "!=1 AND " + KEY_FavoriteOrderId + "="+ id, null, null, null, null);
        if (crs != null)
        	crs.moveToFirst();
        
        return crs;
    }
    
    /**
     * Returns "" when no favourite has that id.
     */
    public String getFavoriteName(long id) {
    	
    	Cursor crs = null;
    	String name = "";
    	try {
            crs = mDb.query(FAVORITES_ORDERS_TABLE, 
    				new String[] {KEY_Name}, 
    				KEY_ID + "=" + id, 
    				null, null, null, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
            	name = crs.getString(0);
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return name;
    }
    
    /**
     * Removes the favourite's name row and then its product rows.
     */
    public void deleteFavorite(long id) {
    	
    	mDb.delete(FAVORITES_ORDERS_TABLE, KEY_ID + "=" + id, null);
    	mDb.delete(FAVORITES_ORDERS_PRODUCTS_TABLE, KEY_FavoriteOrderId + "=" + id, null);
    }
    
    public void renameFavorite(long id, String value) {
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_Name, value);

    	mDb.update(FAVORITES_ORDERS_TABLE, initialValues, 
        		KEY_ID + "=" + id, null);
    }
    
    /**
     * Every score is kept as a new row; nothing is trimmed to the top five here.
     */
    public void insertScore(String name, int points) {
    	ContentValues values = new ContentValues();
    	values.put(KEY_Name, name);
    	values.put(KEY_Points, points);
    	mDb.insert(HIGHSCORES_TABLE, null, values);
    }
    
    /**
     * Returns at most five rows, highest points first; the final "5" is the SQL LIMIT, and tied
     * scores come back in whatever order SQLite picks.
     */
    public Cursor getTop5Highscores(Cursor crs) {
    	if ( crs != null ){
        	crs.close();
        }
    	crs = mDb.query(HIGHSCORES_TABLE, null,
    			null, null, null, null, KEY_Points + " desc", "5");
        if (crs != null)
        	crs.moveToFirst();
        
        return crs;
    }
    
    /**
     * Compares against the lowest of the top five scores. Ties do not qualify. Example: with 90,
     * 80, 70, 60 and 50 stored, 51 returns true and 50 returns false. With fewer than five stored,
     * lastP stays 0, so any positive score qualifies.
     */
    public boolean isInTop5(int points) {
    	Cursor crs = null;
    	int lastP = 0;
    	try {
            crs = mDb.query(HIGHSCORES_TABLE, 
    				new String[] {KEY_Points}, 
    				null, null, null, null, KEY_Points + " desc", "5");
            if (crs != null && crs.getCount() == 5) {
            	crs.moveToLast();
            	lastP = crs.getInt(0);
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return points > lastP;
    }
    
    /**
     * Replaces the game set with up to eight random Type 0 products, each with status 0. With 5
     * such products all 5 are used; with 20, a random 8 are used. It returns false when there is
     * no Type 0 product, which leaves Game empty because it was cleared first.
     */
    public boolean createGame() {
    	
    	String sql = "SELECT " + KEY_ProductId + " FROM " + PRODUCTS_TABLE + 
    			" where " + KEY_Type + "=0 ORDER BY RANDOM() LIMIT 8;";
    	
    	ContentValues values = new ContentValues();
    	Cursor crs = null;
    	boolean gameCreated = false;
    	mDb.delete(GAME_TABLE, null, null);
    	
    	try {
            crs = mDb.rawQuery(sql, null);
            if (crs != null && crs.getCount() > 0) {
            	crs.moveToFirst();
            	while (!crs.isAfterLast()) {
            		
            		String productId = crs.getString(0);
            		values.clear();
            		values.put(KEY_ProductId, productId);
            		// Game's column is spelled status; SQLite matches column names regardless of
            		// case, so KEY_Status reaches it.
            		values.put(KEY_Status, 0);
            		mDb.insert(GAME_TABLE, null, values);
            		
            		crs.moveToNext();
            	}
            	
            	gameCreated = true;
            }
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
    	
    	return gameCreated;
    }
    
    /**
     * Pairs each game row with the Products rows of the same ProductId, in random order; the
     * columns are game _id, product _id and ProductId. A ProductId that appears in several
     * Products rows yields one result row per match.
     */
    public Cursor getGameProducts(Cursor crs) {
    	if ( crs != null ){
        	crs.close();
        }
    	
    	String sql = "select " + GAME_TABLE + "." + KEY_ID + ", "
    			+ PRODUCTS_TABLE + "." + KEY_ID + ", " + GAME_TABLE + "." + KEY_ProductId +
    			" from " + GAME_TABLE + " inner join " + PRODUCTS_TABLE + " on " +
    			GAME_TABLE + "." + KEY_ProductId + " = " + PRODUCTS_TABLE + "." + KEY_ProductId +
    			" ORDER BY RANDOM();";
    	
    	crs = mDb.rawQuery(sql, null);
        crs.moveToFirst();
        
        return crs;
    }
    
    /**
     * Rows for GameCursorAdapter: game _id, ProductId, image data (Products stores none) and ImageURL.
     */
    public Cursor getGameImages(Cursor crs) {
    	if ( crs != null ){
        	crs.close();
        }
    	// ImageURL needs no table prefix because only Products has that column; with no ORDER BY,
    	// rows come back in whatever order SQLite picks.
    	crs = mDb.rawQuery("select " + GAME_TABLE + "." + KEY_ID + ", " + GAME_TABLE + "." + KEY_ProductId + ", null, " +
    			KEY_ImageURL + " from " + GAME_TABLE + " inner join " + PRODUCTS_TABLE + " on " +
    			GAME_TABLE + "." + KEY_ProductId + " = " + PRODUCTS_TABLE + "." + KEY_ProductId, null);
        crs.moveToFirst();
        
        return crs;
    }
}
