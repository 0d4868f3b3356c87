/*
 * Answers whether an edition's hash has any row in page_favorites, through a lazily created shared
 * instance and the shared Database.
 */
package com.dravato.vnp2;

import android.database.Cursor;

import manage.Database;

/**
 * Page favourites, stored in the "page_favorites" table by edition hash.
 */
public class managePageFavorites {
    private static managePageFavorites sharedInstance;

    public static managePageFavorites getSharedInstance(){
        if(sharedInstance == null)
            sharedInstance = new managePageFavorites();
        return managePageFavorites.sharedInstance;
    }

    public boolean editionHasFavorites(String hash){
        Cursor c = Database.getInstance().getReadableDatabase()
                .rawQuery("SELECT id FROM page_favorites WHERE edition_hash = ?", new String[]{hash});
        // Counted before closing, so the cursor never outlives the call; the hash is bound as a
        // parameter and matched exactly.
        boolean has = c.getCount() > 0;
        c.close();
        return has;
    }
}
