/*
 * Keeps the cart in a SQLite table through a single process-wide helper. getInstance creates it
 * once with the application context, onCreate builds the table on first open, and the other
 * methods read or change rows by productId. Because productId is the primary key, insert never
 * adds a second row for the same product; quantity changes go through update.
 */
package com.belrozo.yuanpei.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local cart: table cart in cart.db, one row per productId, read back in insertion (rowid) order.
 */
public class CartDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "cart";
    /**
     * queryAll reads the cursor by index, so this order must match the order of the setters there:
     * index 0 is productId and index 5 is quantity.
     */
    private static final String[] COLUMNS = {"productId", "productName", "imageUrl", "price", "marketPrice", "quantity"};
    /**
     * Created once, under the class lock, in getInstance and kept for the life of the process.
     */
    private static CartDatabase instance;

    private CartDatabase(Context context) {
        super(context, "cart.db", null, 1);
    }

    public static synchronized CartDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the helper does not hold on to whichever screen
            // first asked for it.
            instance = new CartDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, including price and quantity, to match the String fields of
        // CartItem.
        db.execSQL("CREATE TABLE cart (productId TEXT PRIMARY KEY, productName TEXT, imageUrl TEXT, price TEXT,"
                + " marketPrice TEXT, quantity TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<CartItem> queryAll() {
        List<CartItem> items = new ArrayList<>();
        // Ordered by rowid, so items come back in the order they were first inserted; a product
        // keeps its place when its quantity changes.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                CartItem item = new CartItem();
                item.setProductId(c.getString(0));
                item.setProductName(c.getString(1));
                item.setImageUrl(c.getString(2));
                item.setPrice(c.getString(3));
                item.setMarketPrice(c.getString(4));
                item.setQuantity(c.getString(5));
                items.add(item);
            }
        } finally {
            // Closed in finally so that a read error does not leave the cursor open.
            c.close();
        }
        return items;
    }

    public void insert(CartItem item) {
        ContentValues values = new ContentValues();
        values.put("productId", item.getProductId());
        values.put("productName", item.getProductName());
        values.put("imageUrl", item.getImageUrl());
        values.put("price", item.getPrice());
        values.put("marketPrice", item.getMarketPrice());
        values.put("quantity", item.getQuantity());
        // With CONFLICT_IGNORE, an existing productId keeps its row unchanged. For example,
        // inserting a product already in the cart with quantity 1 leaves the old quantity in
        // place; raising it needs update.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void update(CartItem item) {
        ContentValues values = new ContentValues();
        values.put("quantity", item.getQuantity());
        // Only quantity is written. A productId with no row changes nothing.
        getWritableDatabase().update(TABLE, values, "productId = ?", new String[]{item.getProductId()});
    }

    public void deleteItem(CartItem item) {
        getWritableDatabase().delete(TABLE, "productId = ?", new String[]{item.getProductId()});
    }

    public void clear() {
        // Removes every row; the table itself stays.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
