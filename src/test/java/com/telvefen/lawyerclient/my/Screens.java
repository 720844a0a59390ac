package com.telvefen.lawyerclient.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.shadows.ShadowDialog;



import static org.robolectric.Shadows.shadowOf;

/** Small helpers the my/find job tests share: texts on screen, dialogs, results, and a member's own POST. */
public final class Screens {

    /**
     * Static helpers only; no instances.
     */
    private Screens() {
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Arguments alternate key, value. For example, bundle("page", "4") puts "4" under "page". An
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    public static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /** Hands the child's result back to the screen that started it. */
    public static void returnTo(Activity parent, Intent started, Activity child) {
        // Robolectric does not deliver activity results itself. The child's recorded code and
        // intent are passed to the parent's onActivityResult.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A view of the dialog shown last. */
    public static View dialogView(int id) {
        // Throws NullPointerException when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The first view under g showing the text s (or of the given class when s is null). */
    public static <T extends View> T find(ViewGroup g, String s, Class<T> type) {
        // Depth-first and in child order, so the first match in layout order wins.
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // When s is given, the match is cast to TextView, so type must be a TextView or a
            // subclass of it.
            if (type.isInstance(c) && (s == null || s.equals(((TextView) c).getText().toString()))) return type.cast(c);
            if (c instanceof ViewGroup) {
                T p = find((ViewGroup) c, s, type);
                if (p != null) return p;
            }
        }
        return null;
    }

}
