/*
 * Reads one saved integer from a private preferences file; nothing here writes it, so any writer
 * must use the same file name and key.
 */
package com.caldador.wallpaper.background;

import android.content.Context;

public final class IndexStore {
    private IndexStore() {
    }

    /**
     * The stored index of the gallery that the photo index shows; 0, the first gallery, until one
     * is stored.
     */
    public static int loadIndex(Context context) {
        return context.getSharedPreferences("IndexStore", Context.MODE_PRIVATE).getInt("galleryIndex", 0);
    }
}
