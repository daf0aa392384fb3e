/*
 * Builds the StorIOSQLite database lazily on first read of db, opening it through DbOpenHelper and
 * registering a type mapping for every entry in ObjectMapping's ALL set.
 */
package com.misaren.dependencyinjection

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.misaren.datamodel.DbModel
import com.misaren.db.DbOpenHelper
import com.misaren.db.ObjectMapping
import com.pushtorefresh.storio3.sqlite.SQLiteTypeMapping
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.impl.DefaultStorIOSQLite

interface DbModule {

    val db: StorIOSQLite

    class Impl(context: Context) : DbModule{

        val dbOpenHelper: DbOpenHelper by lazy {
            DbOpenHelper(context)
        }

        val dbHelper: SQLiteOpenHelper by lazy {
            // The same DbOpenHelper object, typed as SQLiteOpenHelper for the builder.
            dbOpenHelper
        }

        override val db: StorIOSQLite by lazy {
            val builder = DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(dbHelper)

            ObjectMapping.ObjectMappingSet.ALL.forEach {
                // Casts each class and mapping to DbModel to fit addTypeMapping's generic
                // signature.
                @Suppress("UNCHECKED_CAST")
                builder.addTypeMapping(it.cls as Class<DbModel>, it.mapping as SQLiteTypeMapping<DbModel>)
            }

            builder.build()
        }
    }
}
