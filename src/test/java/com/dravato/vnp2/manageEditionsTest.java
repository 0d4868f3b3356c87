/*
 * Exercises the manageEditions store against the real Database and DownloadManager folder: adding
 * and reading editions, removal with their files, the saved-editions limit and clean. Files are
 * faked as empty files at the paths DownloadManager gives their URLs. The configuration is set
 * through the kept-configuration load, so each test picks what removal sees.
 */
package com.dravato.vnp2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import manage.Database;
import manage.Versioning;
import manage.downloadmanager.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class manageEditionsTest {
    static final String SERVER = "http://localhost:8765/editions/";
    /**
     * The shared store is the same object in every test; start() empties its tables.
     */
    final manageEditions store = manageEditions.getSharedInstance();

    @Before
    public void start() {
        // Sets Utility.mainActivity, which Database, Versioning and DownloadManager need before
        // any call below.
        Robolectric.buildActivity(AppViewActivity.class).setup();
        // The database stays open across tests, rows and all
        Database.getInstance().mysql_query("DELETE FROM editions").close();
        Database.getInstance().mysql_query("DELETE FROM page_favorites").close();
        configure("{}");
    }

    /** Keeps a configuration as its download would, then loads it as the splash screen does. */
    static void configure(String json) {
        Versioning.getInstance().setValue("configuration", json);
        // The kept load applies the configuration on this thread before returning, so no waiting
        // is needed.
        Configuration.shared.loadConfiguration(data -> {}, true);
    }

    /** A downloaded file, as DownloadManager keeps it. */
    static File downloaded(String url) throws Exception {
        File file = DownloadManager.getInstance().file(url);
        // An empty file is enough, since the assertions only check existence; file() has already
        // made the folder.
        file.createNewFile();
        return file;
    }

    /** Adds an edition with one page whose PDF and preview are downloaded. */
    File add(String hash, String titleId, String publishedTs) throws Exception {
        HashMap page = new HashMap();
        page.put("pdf", SERVER + hash + "/1.pdf");
        page.put("preview", SERVER + hash + "/1.jpg");
        // Only the preview is made before store.add; the PDF file is made after and returned for
        // the test to check.
        downloaded(SERVER + hash + "/1.jpg");
        HashMap info = new HashMap();
        info.put("title_id", titleId);
        info.put("published_at_ts", publishedTs);
        info.put("pages", new ArrayList(Collections.singletonList(page)));
        store.add(hash, "name " + hash, "Today's " + hash, SERVER + hash, info, SERVER + hash + ".jpg");
        Thread.sleep(2); // added is in milliseconds
        return downloaded(SERVER + hash + "/1.pdf");
    }

    List<Object> hashes() {
        List<Object> hashes = new ArrayList<>();
        for (Object edition : store.getEditions())
            hashes.add(((Map) edition).get("id"));
        return hashes;
    }

    @Test
    public void addsAndReadsEditions() throws Exception {
        add("1", "t1", "100");
        add("2", "t2", "200");
        // Adding hash 1 again neither adds a row nor replaces the first one's data: the order and
        // the title below are unchanged.
        store.add("1", "again", "again", "", new HashMap(), "");

        // Newest first: 2 was added after 1.
        assertEquals(Arrays.asList("2", "1"), hashes());
        HashMap edition = store.getEdition("1");
        assertEquals("Today's 1", edition.get("edition_title"));
        assertEquals("t1", ((Map) edition.get("info")).get("title_id"));
        assertNull(store.getEdition("3"));
    }

    @Test
    public void removesAnEditionWithItsFilesAndCorrelatesOnlyWhenConfigured() throws Exception {
        File pdf = add("a", "1", "100");
        File correlatePdf = add("b", "3", "100");
        add("c", "2", "200");
        add("d", "9", "100");

        configure(new String(Files.readAllBytes(Paths.get("stubs/content/configuration.json")), "UTF-8"));
        // With that configuration, removing a also removes b and b's PDF, while d, with the same
        // timestamp but title 9, stays.
        store.remove("a");
        assertEquals(Arrays.asList("d", "c"), hashes());
        assertFalse(pdf.exists());
        assertFalse(correlatePdf.exists());
        assertFalse(DownloadManager.getInstance().file(SERVER + "a/1.jpg").exists());

        add("e", "2", "200");
        configure("{}");
        // Without it, removing c leaves e, although both have title 2 and timestamp 200.
        store.remove("c");
        assertEquals(Arrays.asList("e", "d"), hashes());
    }

    @Test
    public void limitKeepsHighestIdsAndFavourites() throws Exception {
        assertEquals(30, store.getLimitSavedEditions());
        add("1", "t", "1");
        add("2", "t", "2");
        add("3", "t", "3");
        Database.getInstance().mysql_query("INSERT INTO page_favorites (edition_hash, page) VALUES ('1', 4)").close();

        // Limit 1 keeps the highest id, 3, and keeps 1 because it has a favourite; 2 goes.
        store.setLimitSavedEditions(1);
        assertEquals(1, store.getLimitSavedEditions());
        assertEquals(Arrays.asList("3", "1"), hashes());
    }

    @Test
    public void cleanDeletesEveryFileThenEveryRow() throws Exception {
        List<File> files = new ArrayList<>();
        for (String hash : new String[]{"1", "2"}) {
            HashMap info = new HashMap();
            // These editions list their files under pdfPages and thumbnails rather than pages.
            info.put("pdfPages", new ArrayList(Collections.singletonList(SERVER + hash + "/1.pdf")));
            info.put("thumbnails", new ArrayList(Collections.singletonList(SERVER + hash + "/1.jpg")));
            files.add(downloaded(SERVER + hash + "/1.pdf"));
            files.add(downloaded(SERVER + hash + "/1.jpg"));
            store.add(hash, "", "", "", info, "");
        }

        store.clean();
        // Polls for up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round
        // until the rows are gone.
        for (int i = 0; i < 250 && !store.getEditions().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(store.getEditions().isEmpty());
        for (File file : files)
            assertFalse(file.exists());
    }
}
