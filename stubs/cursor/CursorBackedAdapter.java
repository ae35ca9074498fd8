/* Stand-in for AndroidX's CursorAdapter state (not served). */
package cursor;

import android.database.Cursor;

public class CursorBackedAdapter {
    public boolean autoRequery;
    public Cursor cursor;
    public boolean dataValid;
}
