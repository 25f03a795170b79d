/*
 * Opens the SQLite database at version 13, creates its two tables and reads the saved locations
 * back as OldLocation objects. onUpgrade drops two tables that onCreate does not create and then
 * reruns onCreate. Because onCreate uses IF NOT EXISTS, url_xml and location_store keep their rows
 * across an upgrade. The locations getter queries location_store with no filter or order, so rows
 * come back in whatever order SQLite returns them.
 */
package app.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eldalio.model.location.OldLocation

internal class LocationDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "eldalio", null, 13) {
    override fun onCreate(db: SQLiteDatabase) {
        // xml content by url
        db.execSQL("CREATE TABLE if not exists  url_xml ( url TEXT, xml TEXT ) ;")
        // store user's locations
        db.execSQL("CREATE TABLE if not exists location_store ( _id INTEGER PRIMARY KEY , name TEXT , geonameid TEXT , lat INTEGER, lng INTEGER, stationname TEXT, selected INTEGER ) ;")
    }

    /**
     * Runs when the stored version is below 13, and both drops use IF EXISTS, so an older database
     * that lacks those tables upgrades without error.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // drop obsolete tables
        db.execSQL("DROP TABLE  IF EXISTS forecast_xml")
        db.execSQL("DROP TABLE  IF EXISTS fishing_times_xml")

        // recreate the tables
        onCreate(db)
    }

    val locations: kotlin.collections.ArrayList<OldLocation>
        // get all locations from database table
        get() {
            val locs = ArrayList<OldLocation>()
            val columns = arrayOf("name", "geonameid", "lat", "lng", "stationname", "selected")
            val db: SQLiteDatabase = getReadableDatabase()
            // Every column except _id is read, and the null selection, grouping and ordering
            // return every row of the table.
            val c: Cursor = db.query("location_store", columns, null, null, null, null, null)

            // An empty table skips the loop, and the getter returns an empty list after the cursor
            // is still closed below.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Columns are looked up by name for each row, so their order in the columns
                    // array does not matter to the constructor arguments.
                    val location = OldLocation(
                        c.getString(
                            c.getColumnIndex("name")
                        ),
                        c.getString(
                            c.getColumnIndex("geonameid")
                        ),
                        c.getDouble(
                            c.getColumnIndex("lat")
                        ),
                        c.getDouble(c.getColumnIndex("lng")),
                        c.getString(
                            c.getColumnIndex("stationname")
                        ),
                        c.getInt(
                            c.getColumnIndex("selected")
                        )
                    )
                    locs.add(location)
                }
            }

            c.close()
            return locs
        }
}
