/*
 * Keeps verification orders in a private SQLite database, one row per purchase token with the
 * order id, the order as JSON text, an integer state and the creation time in milliseconds. save
 * inserts a row without a state, update and updateOrder rewrite the JSON and set the state, and
 * getUnverifiedOrder returns the oldest row whose state is still NULL. The keys toJson writes are
 * the ones PurchaseRetryVerifier reads back, so they change together.
 */
package billing.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import billing.verify.PurchaseOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The orders sent for verification, in an SQLite table of the app. An order without a stored
 * state has had no final answer yet and is sent again later.
 */
public class OrderStore {
    private final SQLiteDatabase db;

    private OrderStore(SQLiteDatabase db) {
        this.db = db;
    }

    public static OrderStore create(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("billing_orders.db", Context.MODE_PRIVATE, null);
        // Runs on every create, and IF NOT EXISTS keeps an existing table and its rows as they
        // are.
        db.execSQL("CREATE TABLE IF NOT EXISTS orders(token TEXT PRIMARY KEY, orderid TEXT, purchase TEXT, state INTEGER, creattime INTEGER)");
        return new OrderStore(db);
    }

    public boolean contains(String token) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM orders WHERE token = ?", new String[]{token})) {
            return c.moveToFirst();
        }
    }

    public boolean save(String token, String orderId, PurchaseOrder order) throws JSONException {
        ContentValues row = new ContentValues();
        row.put("token", token);
        row.put("orderid", orderId);
        row.put("purchase", toJson(order).toString());
        row.put("creattime", System.currentTimeMillis());
        // insert reports failure as -1 instead of throwing; a token already stored breaks the
        // primary key, so saving it twice returns false and keeps the first row.
        return db.insert("orders", null, row) != -1;
    }

    /**
     * Takes the state from the order's responseState, while updateOrder takes an explicit state
     * and the order's own token.
     */
    public boolean update(String token, PurchaseOrder order) throws JSONException {
        return store(token, order.responseState, order);
    }

    public boolean updateOrder(int state, PurchaseOrder order) throws JSONException {
        return store(order.purchaseToken, state, order);
    }

    private boolean store(String token, int state, PurchaseOrder order) throws JSONException {
        ContentValues row = new ContentValues();
        row.put("purchase", toJson(order).toString());
        row.put("state", state);
        // update returns the number of rows changed, so a token with no saved row gives false; no
        // row is created here.
        return db.update("orders", row, "token = ?", new String[]{token}) > 0;
    }

    /**
     * The oldest order without a final state, or null.
     */
    public JSONObject getUnverifiedOrder() throws JSONException {
        try (Cursor c = db.rawQuery("SELECT orderid, purchase, creattime FROM orders WHERE state IS NULL ORDER BY creattime LIMIT 1", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The purchase value is the stored JSON text, not a parsed object.
            return new JSONObject().put("__orderid", c.getString(0)).put("__purchase", c.getString(1)).put("__creattime", c.getLong(2));
        }
    }

    private static JSONObject toJson(PurchaseOrder o) throws JSONException {
        return new JSONObject().put("SkuType", o.productType).put("ProductId", o.productId).put("Price", o.price)
                .put("PriceAmountMicros", o.priceAmountMicros).put("PriceCurrencyCode", o.priceCurrencyCode)
                .put("OrderId", o.orderId).put("PurchaseToken", o.purchaseToken).put("PurchaseTime", o.purchaseTime)
                .put("Notes", o.expandInfo).put("MmpCondition", o.mmpCondition).put("CallbackConfig", o.callbackConfig)
                .put("Signature", o.signature);
    }
}
