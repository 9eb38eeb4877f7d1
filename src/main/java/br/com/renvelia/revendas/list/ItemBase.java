package br.com.renvelia.revendas.list;

import android.net.Uri;

/**
 * Base for list models; entries are exposed only through ItemInfo.
 */
public abstract class ItemBase {
    /**
     * Provides required fields for each entry at list.
     */
    public static abstract class ItemInfo {
        /**
         * Each list entry must supply an id, a type and a uri; getUri may return null.
         */
        public abstract long getId();

        public abstract int getType();

        public abstract Uri getUri();
    }
}
