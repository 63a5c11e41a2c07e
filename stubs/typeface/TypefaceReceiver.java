// Stand-in for typeface.TypefaceReceiver: not served by any registry; only the members this app calls.
package typeface;

import android.graphics.Typeface;

public interface TypefaceReceiver {
    void apply(Typeface typeface);
}
