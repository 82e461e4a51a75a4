/*
 * Walks every database name the app owns and deletes those that share the base name but are not
 * the current file or its side files.
 */
package com.jd.mrd.common.db;

import android.content.Context;

/**
 * Removes the databases of older versions.
 */
public class DBFileUtils {

    /**
     * Deletes every database whose name starts with baseName (e.g. the old "delivery" and its
     * journal), except baseName + ".db", the database in use.
     */
    public static void delAllDBFile(Context context, String baseName) {
        for (String name : context.databaseList()) {
            // Because the test is startsWith rather than equals, side files such as baseName +
            // ".db-journal" are kept along with the current database.
            if (name.startsWith(baseName) && !name.startsWith(baseName + ".db")) {
                context.deleteDatabase(name);
            }
        }
    }
}
