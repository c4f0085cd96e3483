/*
 * Checks helper rules directly, without screens: Common's query building, formatting and file
 * checks; XmlHandler parsing; UpdateAsync on failure; QAdapter lookups and favourites;
 * MergeAdapter's mapping of rows and view types; and UnZipper keeping entries inside dest_path.
 */
package net.ixdevik.newglobal;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.MergeAdapter;
import net.ixdevik.newglobal.comm.QAdapter;
import net.ixdevik.newglobal.comm.UnZipper;
import net.ixdevik.newglobal.comm.UpdateAsync;
import net.ixdevik.newglobal.comm.XmlHandler;
import net.ixdevik.newglobal.comm.XmlList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RulesTest extends TestSupport {
	@Test
	public void createQueryBuildsTheInsertValues() {
		// createQuery turns column=value pairs into an insert's value list. A comma inside quotes
		// stays within one value, and the columns that are not given appear as defaults in table
		// order: null before T_UCCLIST's values, and for T_UCCFILE "N" and 0 after VERSION and "N"
		// after SORT_SEQ.
		assertEquals("null, 104, \"A, B\", \"S\", 4",
			Common.createQuery("UCC_IDX=104,TITLE_ENG=\"A, B\",CATEGORY_GB=\"S\",SORT_SEQ=4", "T_UCCLIST"));
		assertEquals("10, 104, 1, \"T\", \"02:45\", \"K_4.mp4\", 1, \"N\", 0, 4, \"N\"",
			Common.createQuery("_id=10,UCC_IDX=104,LANG_IDX=1,UCC_TITLE=\"T\",PLAY_TIME=\"02:45\",FILE_NAME=\"K_4.mp4\",VERSION=1,SORT_SEQ=4", "T_UCCFILE"));
		assertEquals("3, \"L\"", Common.createQuery("_id=3,LANG_ENG=\"L\"", "T_LANG"));
	}

	@Test
	public void convertDirFormatSizeAndDateDiff() {
		// convertDir turns the file's prefix before the underscore into a capitalised folder with
		// a slash, and passes empty and null through.
		assertEquals("English/", Common.convertDir("english_1.mp4"));
		assertEquals("", Common.convertDir(""));
		assertNull(Common.convertDir(null));
		// 1023 stays in plain bytes with a comma, 2048 becomes 2KB, and 1500 times 1024 times 1024
		// prints as 1,500MB.
		assertEquals("1,023", Common.formatSize(1023));
		assertEquals("2KB", Common.formatSize(2048));
		assertEquals("1,500MB", Common.formatSize(1500L * 1024 * 1024));
		// dateDiff of this value is the milliseconds divided by 1000.
		assertEquals(1400000000L, Common.dateDiff(1400000000000L));
	}

	@Test
	public void checkFileComparesWithTheServersLength() throws Exception {
		installDatabase();
		QAdapter.setDBtable();
		File dir = new File(QAdapter.getDataDir());
		dir.mkdirs();
		Files.write(new File(dir, "English_1.mp4").toPath(), new byte[1500]);
		String url = server.url() + "~svcuser/";
		// The local file is 1500 bytes. checkFile is true where the server's file has that length
		// and false for a file of another length or one the server lacks.
		assertTrue(Common.checkFile("English_1.mp4", url + "mweb/English/English_1.mp4"));
		assertFalse(Common.checkFile("English_1.mp4", url + "ucc_binder/English/English_1.mp4"));
		assertFalse(Common.checkFile("English_1.mp4", url + "mweb/English/English_9.mp4"));
		// Binding port 0 takes a free port, and closing the socket leaves that port with nothing
		// listening; checkFile then returns true.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertTrue(Common.checkFile("English_1.mp4", "http://127.0.0.1:" + closed + "/English_1.mp4"));
	}

	@Test
	public void xmlHandlerReadsEachItem() throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		XmlHandler handler = new XmlHandler();
		reader.setContentHandler(handler);
		// The entity in data is decoded, and the second item's empty data element still leaves
		// where, table and del filled.
		reader.parse(new InputSource(new StringReader("<LIST>\n<ITEM><where>_id=3</where><table>T_LANG</table><data>LANG_ETC=\"x &amp; y\"</data><del>N</del></ITEM>\n"
			+ "<ITEM><where>_id=9</where><table>T_UCCFILE</table><data></data><del>Y</del></ITEM>\n</LIST>")));
		List<XmlList> items = handler.getParsedData();
		assertEquals(2, items.size());
		assertEquals("_id=3|T_LANG|LANG_ETC=\"x & y\"|N", String.join("|", items.get(0).getWhere(), items.get(0).getTable(), items.get(0).getData(), items.get(0).getDel()));
		assertEquals("_id=9|T_UCCFILE|Y", String.join("|", items.get(1).getWhere(), items.get(1).getTable(), items.get(1).getDel()));

		// Nested and lower-case item tags are mixed here; the same handler's second parse reports
		// 2 items, the second with where _id=2.
		reader.parse(new InputSource(new StringReader("<LIST><item><where>_id=1</where></item><ITEM><item><where>_id=2</where></item></ITEM></LIST>")));
		assertEquals(2, handler.getParsedData().size());
		assertEquals("_id=2", handler.getParsedData().get(1).getWhere());
	}

	@Test
	public void updateKeepsTheOldTimeWhenTheFileOrAnItemFails() throws Exception {
		installDatabase();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File update = new File(home(), Common.UPDATE_FILE_NM);
		// The first file breaks off mid-item and the second names a column T_LANG does not have;
		// each run deletes the file.
		String[] files = { "<LIST><ITEM><where>_id=3</where>", "<LIST><ITEM><where>_id=3</where><table>T_LANG</table><data>LANG_XX=\"x\"</data><del>N</del></ITEM></LIST>" };
		for (String xml : files) {
			Files.write(update.toPath(), xml.getBytes());
			// lastServerTimeStamp is set before each run, so update staying 0 shows that the
			// failure kept the old time.
			Common.lastServerTimeStamp = 1400000200L;
			new UpdateAsync(activity).execute();
			waitFor(() -> !update.exists());
			assertEquals(0, app().getSharedPreferences("cur_ver", 0).getLong("update", 0));
		}
	}

	@Test
	public void getExistRunsOnlyAConditionOnAKnownTable() throws Exception {
		installDatabase();
		assertTrue(QAdapter.get_exist("UCC_IDX = 101", "T_UCCLIST"));
		assertFalse(QAdapter.get_exist("UCC_IDX = 999", "T_UCCLIST"));
		// A condition that is not a plain equality gives false even though rows match, and
		// T_BOOKMARK gives false for a row that insert_fav has just added.
		assertFalse(QAdapter.get_exist("UCC_IDX > 0", "T_UCCLIST"));
		QAdapter.insert_fav(101);
		assertFalse(QAdapter.get_exist("UCC_IDX = 101", "T_BOOKMARK"));
	}

	@Test
	public void favouritesAppendInOrderOnce() throws Exception {
		installDatabase();
		// 102 gets 1 and 101 gets 2, the second insert of 102 adds nothing, and after 102 is
		// deleted 103 gets 3, so sequence numbers keep growing instead of reusing a gap.
		QAdapter.insert_fav(102);
		QAdapter.insert_fav(101);
		QAdapter.insert_fav(102);
		QAdapter.delete_fav(102);
		QAdapter.insert_fav(103);
		assertEquals("101:2,103:3", query("SELECT GROUP_CONCAT(UCC_IDX || ':' || SORT_SEQ) FROM (SELECT * FROM T_BOOKMARK ORDER BY SORT_SEQ)"));
	}

	@Test
	public void downListPartLeavesOutDownloadedFiles() throws Exception {
		installDatabase();
		// With Korean_2 downloaded, part returns 2 of language 1's 3 files, and column 3 of each
		// row is the file name.
		QAdapter.set_down_mov("Korean_2.mp4", "low");
		assertEquals(2, QAdapter.get_down_list_ucc(1, "part").length);
		assertEquals("Korean_3.mp4", QAdapter.get_down_list_ucc(1, "part")[1][3]);
		assertEquals(3, QAdapter.get_down_list_ucc(1, "all").length);
	}

	@Test
	public void mergeAdapterJoinsViewsAndAdapters() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View first = new View(activity), second = new View(activity);
		SimpleAdapter a = adapter(activity, "a0", "a1"), b = adapter(activity, "b0");
		MergeAdapter merge = new MergeAdapter();
		merge.addView(first);
		merge.addAdapter(a);
		merge.addView(second);
		merge.addAdapter(b);
		// Five rows: two views, two from a and one from b. Each SimpleAdapter has one view type,
		// so the total is 2; b's type is shifted by a's count to 1, and view rows report
		// ITEM_VIEW_TYPE_IGNORE.
		assertEquals(5, merge.getCount());
		assertEquals(2, merge.getViewTypeCount());
		assertSame(first, merge.getView(0, null, null));
		assertEquals(a.getItem(1), merge.getItem(2));
		assertSame(second, merge.getItem(3));
		assertEquals(b.getItem(0), merge.getItem(4));
		int[] types = { AdapterView.ITEM_VIEW_TYPE_IGNORE, 0, 0, AdapterView.ITEM_VIEW_TYPE_IGNORE, 1 };
		for (int i = 0; i < types.length; i++) assertEquals(types[i], merge.getItemViewType(i));
	}

	private static SimpleAdapter adapter(Activity activity, String... names) {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (String name : names) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("select", name);
			rows.add(row);
		}
		return new SimpleAdapter(activity, rows, R.layout.list_lang_row, new String[] { "select" }, new int[] { R.id.txt_select });
	}

	@Test
	public void unZipperKeepsEntriesInsideDestPath() throws Exception {
		Intro.iContext = Robolectric.buildActivity(Activity.class).setup().get();
		File dest = new File(home(), "unzip");
		dest.mkdirs();
		File zip = new File(home(), "test.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// One entry lands inside dest, and the other climbs out of it with ../.
			for (String name : new String[] { "db/a.db", "../escaped.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		// Option T does not restart Intro; the zip being deleted marks the end of the background
		// task.
		new UnZipper(zip.getPath(), dest.getPath() + "/", "T").unzip();
		waitFor(() -> !zip.exists());
		assertEquals("db/a.db", new String(Files.readAllBytes(new File(dest, "db/a.db").toPath())));
		// The escaping entry is skipped, so nothing is written next to the unzip folder.
		assertFalse(new File(home(), "escaped.txt").exists());
	}
}
