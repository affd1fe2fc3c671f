/*
 * Keeps one product entry (its id, numeric sort order and localized names) in step with the
 * product, productname and video_product_link tables. Data arrives either from a server JSON
 * object through updateFromJSON, which saves at once through localSaveChanges, or from the
 * database through loadProductsFromDatabase and loadFromDatabase. saveToDatabase checks whether
 * the id already exists, then updates or inserts, and saves the names through RJDMLanguageTextList
 * in the same transaction. Display refreshes go through the shared RJDMDelcamModel view manager
 * and are skipped when none is set.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.database.RJDMDBManager;
import com.zalvivan.delcamlzandroid.view.productlistview.RJDMProductListCellTableViewCell;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class RJDMCategoryModel implements Comparable<RJDMCategoryModel>, Serializable {
    public String productId = null;

    public RJDMLanguageTextList productNames = null;
    public Integer sortOrder;


    /**
     * Reference to the list cell showing this product; deleteFromDB clears it.
     */
    public RJDMProductListCellTableViewCell viewCell = null;

    public RJDMCategoryModel()  {
        productId = null;
        sortOrder = null;
        productNames = new RJDMLanguageTextList();

    }

    /**
     * Any exception here, such as a missing key or a sort order that is not a whole number, is
     * caught below and logged; productId may already have been replaced by then, and nothing is
     * saved.
     */
    public void updateFromJSON(JSONObject argJsonDictionary) {

        try {
            productId = argJsonDictionary.getString(RJDMDelcamModel.JSON_PRODUCT_ID);

           String sortOrderAsString = argJsonDictionary.getString(RJDMDelcamModel.JSON_SORT_ORDER);

            if (sortOrderAsString == null) {
                sortOrder = null;
            } else {
                // A value such as "3" becomes Integer 3; a non-numeric value throws
                // NumberFormatException and ends the update.
                sortOrder = new Integer(sortOrderAsString);
            }




            JSONObject nameDictionary = argJsonDictionary.getJSONObject(RJDMDelcamModel.JSON_PRODUCT_NAMES);
            productNames = RJDMLanguageTextList.loadFromJSONStatic(nameDictionary, RJDMLanguageTextList.NAME_TYPE_PRODUCT_NAME, productId);

            // Saves straight away on its own database connection, so each JSON update reaches the
            // database without a separate save call.
            localSaveChanges();


        }
        catch (Exception e) {
            Log.e("RJDMCategoryModel.updateFromJSON", "Exception: " + e.getMessage());
        }
    }

    /**
     * Compares by sortOrder widened to long, so 2 sorts before 10; both objects need a non-null
     * sortOrder because intValue is called on each.
     */
    public int compareTo(RJDMCategoryModel otherObject) {
        Long thisInt = (long) this.sortOrder.intValue();
        Long otherInt = (long)otherObject.sortOrder.intValue();

        return thisInt.compareTo(otherInt);
    }


    public static HashMap<String, RJDMCategoryModel> loadProductsFromDatabase(SQLiteDatabase mDb) {
        HashMap<String, RJDMCategoryModel> returnValue = new HashMap<String, RJDMCategoryModel>();

        // The ORDER BY casts sortorder to an integer so "10" comes after "9", but the results go
        // into a HashMap keyed by product id, which does not keep that order.
        String sql = "SELECT productid FROM product ORDER BY  CAST(sortorder as INTEGER)";
        String[] args = new String[0];

        Cursor crs = mDb.rawQuery(sql, args);

        if (crs != null) {

            crs.moveToFirst();
            do {
                // An exception while reading one product is logged and only that product is left
                // out; the loop carries on with the next row.
                try {
                    String oneProductId = RJDMDBManager.getColumnAsString(crs, "productid");

                    RJDMCategoryModel oneItem = new RJDMCategoryModel();

                    // Runs a second query per product to fetch its sort order and names.
                    oneItem.loadFromDatabase(mDb, oneProductId);

                    // A repeated product id would replace the earlier entry.
                    returnValue.put(oneProductId, oneItem);
                } catch (Exception e) {
                    Log.e("RJDMCategoryModel.loadProductsFromDatabase", "Exception Loading Category: " + e.getMessage());
                }

            } while(crs.moveToNext());

            crs.close();
        }

        return returnValue;
    }

    public void loadFromDatabase(SQLiteDatabase mDb, String argProductId) {
        productId = argProductId;

        String sql = "SELECT productid, sortorder FROM product WHERE productid = ?";
        String[] args = {productId};

        Cursor crs = mDb.rawQuery(sql, args);

        if (crs != null) {

            crs.moveToFirst();

            try {

                // A NULL sort order stays null instead of being read as an integer.
                if (crs.isNull(1) == true) {
                    sortOrder = null;
                }
                else {
                    sortOrder = RJDMDBManager.getColumnAsInteger(crs, "sortorder");
                }


            } catch (Exception e) {
                Log.e("RJDMCategoryModel.loadFromDatabase", "Exception Loading Category: " + e.getMessage());
            }

            crs.close();
        }


        // Names are loaded even when the product row query failed, because this runs outside the
        // cursor block.
        productNames = new RJDMLanguageTextList();
        productNames.loadFromDatabase(mDb, productId, RJDMLanguageTextList.NAME_TYPE_PRODUCT_NAME);
    }

    public void updateViewForChanges() {
        reloadViewCellForProduct();
    }

    public void updateTextualFieldsInView() {
        reloadViewCellForProduct();
    }






    /**
     * Passes this object itself to the view manager, whereas the industry model passes only its
     * id.
     */
    public void reloadViewCellForProduct() {

        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();

        if (sharedModel.viewManager != null) {
            sharedModel.viewManager.reloadProductCell(this);
        }

    }

    /**
     * Counts rows with this productId; returns false if the query throws, which makes
     * saveToDatabase insert.
     */
    private boolean isProductAlreadyInDB(SQLiteDatabase argDatabase) {
        boolean returnValue = false;

        String sql = "SELECT COUNT(*) as counter FROM product WHERE productid = ?";
        String[] args = {productId};

        Cursor crs = argDatabase.rawQuery(sql, args);

        if (crs != null) {

            crs.moveToFirst();

            try {
                int numberOfRows = RJDMDBManager.getColumnAsInteger(crs, "counter");

                if (numberOfRows > 0) {
                    returnValue = true;
                }
            } catch (Exception e) {
                Log.e("RJDMCategoryModel.isProductAlreadyInDB", "Exception Loading Category: " + e.getMessage());
            }

            crs.close();
        }
        return  returnValue;
    }

    /**
     * Opens a fresh database manager on the application context, saves, and closes it again, so it
     * needs no open connection from the caller.
     */
    private void localSaveChanges() {

        Context context = DelcamLZApplication.getContext();
        RJDMDBManager localDb = new RJDMDBManager(context);
        localDb.open();

        this.saveToDatabase(localDb.mDb);

        localDb.close();
    }

    /**
     * Removes the video links and names before the product row, then clears the fields so the
     * object no longer names a row; the three deletes must read productId before it is set to
     * null.
     */
    public void deleteFromDB(Context context) {

        RJDMDBManager localDb = new RJDMDBManager(context);
        localDb.open();

        deleteVideoProductLink(localDb.mDb);
        deleteProductName(localDb.mDb);
        deleteProduct(localDb.mDb);

        localDb.close();

        productId = null;
        sortOrder = null;
        productNames = null;
        viewCell = null;
    }

    private void deleteProduct(SQLiteDatabase argDatabase) {
        argDatabase.delete("product", "productid = ?", new String[]{productId});
    }

    private void deleteProductName(SQLiteDatabase argDatabase) {
        argDatabase.delete("productname", "productid = ?", new String[]{productId});
    }

    private void deleteVideoProductLink(SQLiteDatabase argDatabase) {
        argDatabase.delete("video_product_link", "productid = ?", new String[]{productId});
    }

    /**
     * The existence check and the insert or update run in one transaction. If any step throws, the
     * error is logged, and the transaction is never marked successful and is rolled back. Locking
     * on this keeps two saves of the same object from interleaving.
     */
    public void saveToDatabase(SQLiteDatabase argDatabase) {

        synchronized (this)
        {

            argDatabase.beginTransaction();

            try {

                if (isProductAlreadyInDB(argDatabase) == true) {
                    updateExistingProduct(argDatabase);
                }
                else {
                    insertNewProduct(argDatabase);
                }

                argDatabase.setTransactionSuccessful();
            }
            catch (Exception e) {
                Log.e("RJDMCategoryModel.saveToDatabase", "Exception Saving Category: " + productId + ", Exception = " + e.getMessage());
            }
            finally {
                argDatabase.endTransaction();
            }

        }
    }


    /**
     * Only sortorder is written to the row matched by productId; the names are saved on the same
     * database handle, so they join the caller's transaction.
     */
    public void updateExistingProduct(SQLiteDatabase database) {

        ContentValues newValues = new ContentValues();

        newValues.put("sortorder", sortOrder);

        String[] args = {productId};

        database.update("product", newValues, "productid = ?", args);

        productNames.saveToDatabase(database);
    }

    /**
     * Adds the row with both id and sort order (a null sortOrder gives a NULL column), then stores
     * the names on the same handle.
     */
    public void insertNewProduct(SQLiteDatabase database) {

        ContentValues newValues = new ContentValues();

        newValues.put("productid", productId);
        newValues.put("sortorder", sortOrder);

        database.insert("product", null, newValues);

        productNames.saveToDatabase(database);
    }

    public String getLocalizedProductName() {
        return productNames.getLocalizedString();
    }
}
