/* Stand-in for AndroidX's CursorAdapter (not served): with auto-requery it observes its cursor's content. */
package widget;

import android.database.Cursor;
import app.channels.ContentChangeObserver;
import cursor.CursorBackedAdapter;

public class CursorListAdapter extends CursorBackedAdapter {
    public CursorListAdapter(Cursor cursor, boolean autoRequery) {
        this.cursor = cursor;
        this.autoRequery = autoRequery;
        this.dataValid = cursor != null;
        if (cursor != null && autoRequery) {
            cursor.registerContentObserver(new ContentChangeObserver(this));
        }
    }
}
