/*
 * Exercises the storage channel of MainActivity with read, write and profile-removal requests. The
 * tests check what reads return afterwards, including that a refused write leaves neither its
 * records nor its directory value behind.
 */
package app.drabetro.aac_context;

import static app.drabetro.aac_context.MainActivityTest.call;
import static org.junit.Assert.assertEquals;

import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotStorageTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so every test builds its own
     * activity.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    Object storage(String method, Object args) {
        return call(activity, activity.storageChannelName, method, args);
    }

    @Test
    public void writeThenReadDirectoryAndRecords() {
        // One write stores value under id and each entry of records under its own id, as the reads
        // below show. An id that was never written reads back null.
        assertEquals(null, storage("write", Map.of("id", "local.directory.v1", "value", "dir", "records", Map.of("local.p1.cards", "c", "local.p1.history", "h"))));
        assertEquals("dir", storage("read", Map.of("id", "local.directory.v1")));
        assertEquals("c", storage("read", Map.of("id", "local.p1.cards")));
        assertEquals("h", storage("read", Map.of("id", "local.p1.history")));
        assertEquals(null, storage("read", Map.of("id", "local.never.written")));
    }

    @Test
    public void removeProfileDeletesThePrimarySnapshot() {
        storage("write", Map.of("id", "local.primary.p1", "value", "p"));
        assertEquals("p", storage("read", Map.of("id", "local.primary.p1")));
        // A removeProfile entry in a directory write deletes the snapshot it names, so the earlier
        // value p reads back null.
        storage("write", Map.of("id", "local.directory.v1", "value", "d", "removeProfile", "local.primary.p1"));
        assertEquals(null, storage("read", Map.of("id", "local.primary.p1")));
    }

    @Test
    public void rejectedIdsAndRecordsStoreNothing() {
        // An id holding a path segment is answered with an error value.
        assertEquals("error:snapshot_id", storage("read", Map.of("id", "../x")));
        // Records of two profiles in one write are refused as a whole. Neither those records nor
        // the directory itself are stored, as the next two reads show.
        assertEquals("error:snapshot_unavailable", storage("write", Map.of("id", "local.directory.v1", "value", "d", "records", Map.of("local.p1.a", "1", "local.p2.b", "2"))));
        assertEquals(null, storage("read", Map.of("id", "local.p1.a")));
        assertEquals(null, storage("read", Map.of("id", "local.directory.v1")));
        // Six records of a single profile are refused too, while two were accepted above.
        Map<String, String> six = Map.of("local.p1.a", "1", "local.p1.b", "2", "local.p1.c", "3", "local.p1.d", "4", "local.p1.e", "5", "local.p1.f", "6");
        assertEquals("error:snapshot_unavailable", storage("write", Map.of("id", "local.directory.v1", "value", "d", "records", six)));
    }
}
