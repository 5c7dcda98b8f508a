/*
 * Robolectric tests of the three local database helpers. Each test writes rows through its own DAO
 * on the application context and reads them back through a Cursor. The tests check that an update
 * changes only the named column of the keyed row, and that a delete removes only the rows matching
 * its key.
 */
package com.briravia.caigou.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three local tables: what is stored is read back, updated and deleted by its key. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cartMarksGoodsAndUnmarksThem() {
        ShoppCarInDao dao = new ShoppCarInDao(context);
        // Each row pairs a goods id with the checked flag, stored as text.
        dao.insert(7, "true");
        dao.insert(8, "false");
        assertTrue(dao.hasData(7));
        dao.update("false", 7);
        Cursor c = dao.findByTyGoodsId(7);
        assertTrue(c.moveToNext());
        assertEquals("false", c.getString(c.getColumnIndex("isChecked")));
        c.close();
        // Deleting goods 7 leaves goods 8's row in place.
        dao.delete(7);
        assertFalse(dao.hasData(7));
        assertTrue(dao.hasData(8));
    }

    @Test
    public void chatTargetsAreKeptByTargetId() {
        ChatDao dao = new ChatDao(context);
        dao.insert("u1", "13800000001", "Ann", "head.png");
        // update(phone, targetId) rewrites only the phone; the nick read back is still the one
        // inserted.
        dao.update("13800000009", "u1");
        Cursor c = dao.findByTargetId("u1");
        assertTrue(c.moveToNext());
        assertEquals("13800000009", c.getString(c.getColumnIndex("targetPhone")));
        assertEquals("Ann", c.getString(c.getColumnIndex("targetNick")));
        c.close();
        dao.delete("u1");
        assertFalse(dao.hasData("u1"));
    }

    @Test
    public void orderIdsAreGroupedByType() {
        OrderIdDao dao = new OrderIdDao(context);
        dao.insert(101, 1);
        dao.insert(102, 1);
        dao.insert(201, 2);
        // update(type, orderId) moves order 102 to type 2, so type 2 now holds 201 and 102, a
        // count of 2.
        dao.update(2, 102);
        Cursor c = dao.findByType(2);
        assertEquals(2, c.getCount());
        c.close();
        // delete takes a type, not an order id: both type-2 rows go and only order 101 is left.
        dao.delete(2);
        Cursor all = dao.findAll();
        assertEquals(1, all.getCount());
        assertTrue(all.moveToNext());
        assertEquals(101, all.getInt(all.getColumnIndex("orderid")));
        all.close();
    }
}
