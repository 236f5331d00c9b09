/*
 * Tests DatabaseDao against a real memo.db opened through DatabaseOpenHelper; the size checks need
 * each test to start from an empty table. They pin down return values: selectById gives -1 and
 * null defaults for an absent id and the last inserted row otherwise, and deleteById returns 1 or
 * 0 rather than a row count.
 */
package jp.co.ixterex.memo.android.database;

import static jp.co.ixterex.memo.android.Host.memo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDaoTest {

	private DatabaseDao dao;

	@Before
	public void openDatabase() {
		SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication())
				.getWritableDatabase();
		dao = new DatabaseDao(db);
	}

	@Test
	public void insertedRowsComeBackFromSelectAll() {
		assertEquals(2, dao.insert(memo(7, 11, "/memo/a.png", "NEW")));
		dao.insert(memo(8, 12, "/memo/b.png", null));

		List<MemoData> all = dao.selectAll();
		assertEquals(2, all.size());
		// selectAll returns rows in insert order here, so index 0 is widget 7.
		MemoData first = all.get(0);
		assertEquals(7, first.getWidgetId());
		assertEquals(11, first.getLayoutId());
		assertEquals("/memo/a.png", first.getMemoPath());
		assertEquals("NEW", first.getIsNewVer());
		// A null marker is stored and read back as null, not as text.
		assertNull(all.get(1).getIsNewVer());
	}

	@Test
	public void selectByIdGivesDefaultsWhenAbsentAndTheLastRowOfAWidget() {
		// An absent widget gives an object holding -1 and null values, not null itself.
		MemoData absent = dao.selectById(5);
		assertEquals(-1, absent.getWidgetId());
		assertEquals(-1, absent.getLayoutId());
		assertNull(absent.getMemoPath());
		assertNull(absent.getIsNewVer());

		dao.insert(memo(5, 1, "/memo/old.png", null));
		dao.insert(memo(5, 2, "/memo/new.png", "NEW"));
		dao.insert(memo(6, 3, "/memo/other.png", "NEW"));
		// Widget 5 has two rows and the later one is returned; widget 6's row is not mixed in.
		MemoData last = dao.selectById(5);
		assertEquals(2, last.getLayoutId());
		assertEquals("/memo/new.png", last.getMemoPath());
		assertEquals("NEW", last.getIsNewVer());
	}

	@Test
	public void deleteByIdReportsWhetherRowsWentAndDeleteAllEmptiesTheTable() {
		dao.insert(memo(5, 1, "/memo/a.png", "NEW"));
		dao.insert(memo(5, 2, "/memo/b.png", "NEW"));
		dao.insert(memo(6, 3, "/memo/c.png", "NEW"));

		// Returns 1 although both rows of widget 5 go, as the size of 1 below shows, so it reports
		// whether any row went; the second call finds none.
		assertEquals(1, dao.deleteById(5));
		assertEquals(0, dao.deleteById(5));
		assertEquals(1, dao.selectAll().size());

		dao.deleteAll();
		assertEquals(0, dao.selectAll().size());
	}
}
