/*
 * SQLite store for favourites, recent stops and saved routes, mostly filtered by the current
 * App.agency. onCreate builds nothing, so the tables exist only once createTables has run. Most
 * methods open the database, run one statement through rawQuery or query, then close it, so each
 * call stands alone. Most failures are caught and become false, 0, null or an empty list.
 * getFavoriteList calls getRoutes, and restoreFavorites calls getFavoriteList and
 * updateFavoriteStop; each of these closes the helper, and the next getReadableDatabase or
 * getWritableDatabase reopens it.
 */
package com.mellavio.ttctransit.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Route;
import com.mellavio.ttctransit.model.Stop;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static String dbName = "appDB";
    /**
     * Kept at 1 with an empty onUpgrade, so the helper runs no schema migration.
     */
    public static int dbVersion = 1;

    public DatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the id of the first route row matching App.agency and the tag, or 0 when no row
     * matches or the query throws.
     */
    public int getRouteId(String route) {
        int rt = 0;
        try {
            String sq = "select id from routes where agency=? and tag=?";
            Cursor cursor = getReadableDatabase().rawQuery(sq, new String[]{App.agency, route});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                rt = cursor.getInt(0);
                cursor.close();
            } else
                cursor.close();

        } catch (Exception e) {
            close();
        }
        return rt;
    }

    /**
     * No IF NOT EXISTS is used, so if favorites already exists the first execSQL throws and the
     * remaining tables are not created; the exception is ignored.
     */
    public void createTables() {
        String st = "CREATE TABLE favorites (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT)";

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(st);
            st = "CREATE TABLE recent_stops (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT, stopid TEXT,towards TEXT, route TEXT, agency TEXT)";
            db.execSQL(st);

            st = "CREATE TABLE routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT)";
            db.execSQL(st);
            close();
        } catch (Exception e) {

        }
    }

    /**
     * For each favourite stop that the second helper no longer finds by stop id and route, looks
     * the stop up by tag and, if found, rewrites the favourite's stopid. Favourites that still
     * match, or whose tag is also unknown, and items with no stop are left alone.
     */
    public void restoreFavorites(DatabaseHelper2 d2) {
        try {
            List<ListItem> favList = getFavoriteList();
            for (ListItem li : favList) {
                if (li.getStop() != null) {
                    Stop stopInDB = d2.getStopByIdAndRoute(li.getStop().getStopId(), li.getStop().getRoute());
                    if (stopInDB == null) {
                        Stop s = d2.getStopByTag(li.getStop().getTag());
                        if (s != null) {
                            updateFavoriteStop(li.getStop(), s);
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            close();
        }
    }

    public void addRecentStop(Stop stp) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A recent stop counts as a duplicate when stopid, route and agency all match. A
            // duplicate leaves the table unchanged, so a revisited stop keeps its old id and
            // position in getRecentStops.
            Cursor cursor = db.query("recent_stops", new String[]{"id"}, "stopid=? and route=? and agency=?", new String[]{stp.getStopId(), stp.getRoute(), stp.getAgency()}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            cursor.close();

            try {
                String st = "insert into recent_stops (tag,title,lat,lon,stopid,towards,route,agency) values (?,?,?,?,?,?,?,?)";

                Cursor cursor2 = getWritableDatabase().rawQuery(st, new String[]{stp.getTag(), stp.getTitle(), stp.getLat(), stp.getLon(), stp.getStopId(), stp.getTowards(), stp.getRoute(), stp.getAgency()});
                // rawQuery compiles the statement but runs it only when the cursor is first
                // stepped, so this moveToNext is what performs the insert; the same pattern recurs
                // in each write below.
                cursor2.moveToNext();
                cursor2.close();
            } catch (Exception e) {

            }
        } finally {
            db.close();
        }
    }

    public boolean deleteFavorite(int id) {
        boolean sc = false;
        try {
            String st = "delete from favorites where id=" + id;
            Cursor cursor = getWritableDatabase().rawQuery(st, null);
            cursor.moveToNext();
            cursor.close();
            // True whenever the statement ran, even if no row had this id.
            sc = true;
        } catch (Exception e) {
            close();
        }
        return sc;
    }

    public boolean renameFavorite(int id, String newTitle) {
        boolean sc = false;
        try {
            String st = "update favorites set title=? where id=" + id;
            Cursor cursor = getWritableDatabase().rawQuery(st, new String[]{newTitle});
            cursor.moveToNext();
            cursor.close();
            sc = true;
        } catch (Exception e) {
            close();
        }
        return sc;
    }

    public boolean addRoute(Route route) {
        boolean sc = false;
        try {
            String st = "select count(*) from routes where agency=? and tag=?";
            Cursor cursor = getReadableDatabase().rawQuery(st, new String[]{App.agency, route.getTag()});
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();
            // Returns true only when a new row is inserted; an existing agency and tag pair, or an
            // error, gives false. The stored agency comes from App.agency, not from the route
            // object.
            if (count == 0) {
                st = "insert into routes (tag,title,color,opposite_color,agency) values (?,?,?,?,?)";

                Cursor cursor2 = getWritableDatabase().rawQuery(st, new String[]{route.getTag(), route.getTitle(), route.getColor(), route.getOppositeColor(), App.agency});
                cursor2.moveToNext();
                cursor2.close();
                sc = true;
            }
        } catch (Exception e) {
            close();
        }
        return sc;
    }

    public boolean updateFavoriteStop(Stop source, Stop newStop) {
        boolean sc = false;
        try {
            String st = "update favorites set stopid=? where id=" + source.getId();
            Cursor cursor = getWritableDatabase().rawQuery(st, new String[]{newStop.getStopId()});
            cursor.moveToNext();
            cursor.close();
            sc = true;
        } catch (Exception e) {

        } finally {
            // Closes the helper on success too, so inside restoreFavorites' loop each later lookup
            // reopens the database.
            close();
        }
        return sc;
    }

    public boolean addFavorite(Stop stop, String title) {
        boolean sc = false;
        try {
            int order = 0;
            // max covers every agency's rows. On an empty table max is NULL, getInt reads it as 0
            // and the new favourite gets sort_order 1; with orders 1 to 3 present it gets 4.
            String q = "select max(sort_order) from favorites";
            Cursor cc = getReadableDatabase().rawQuery(q, null);
            cc.moveToNext();
            order = cc.getInt(0);
            cc.close();

            String st = "insert into favorites (tag,title,lat,lon,stopid,towards,route,sort_order,agency) values (?,?,?,?,?,?,?,?,?)";

            Cursor cursor = getWritableDatabase().rawQuery(st, new String[]{stop.getTag(), title, stop.getLat(), stop.getLon(), stop.getStopId(), stop.getTowards(), stop.getRoute(), (order + 1) + "", stop.getAgency()});
            cursor.moveToNext();
            cursor.close();
            sc = true;
        } catch (Exception e) {
            close();
        }
        return sc;
    }

    public boolean removeFavoriteStop(String stopID, String routeTag) {
        boolean sc = false;
        try {
            // Matches on stop id and route only, so a matching pair stored under another agency is
            // removed too.
            String st = "delete from favorites where stopid=? and route=?";
            Cursor cursor = getWritableDatabase().rawQuery(st, new String[]{stopID, routeTag});
            cursor.moveToNext();
            cursor.close();
            sc = true;
        } catch (Exception e) {
            close();
        }
        return sc;
    }

    public List<ListItem> getFavoriteList() {
        List<ListItem> items;
        try {
            items = new ArrayList<ListItem>();

            String sq = "select * from favorites where agency=?";
            Cursor cursor = getReadableDatabase().rawQuery(sq, new String[]{App.agency});
            if (cursor.moveToFirst()) {
                do {
                    // Column positions follow the favorites CREATE TABLE order: id, tag, title,
                    // lat, lon, stopid, towards, route, sort_order, agency. No ORDER BY is
                    // applied, so sort_order is carried in each Stop but does not order the list.
                    items.add(new ListItem(new Stop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), cursor.getInt(8), cursor.getString(9)), 0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Example: two favourites and one route give the Stops label item, two stops, the
            // Lines label item and the route. With no favourites the Stops label is left out, and
            // a null from getRoutes just omits the Lines part.
            if (items.size() > 0)
                items.add(0, new ListItem("Stops", 4));

            List<ListItem> routes = getRoutes();
            if (routes != null)
                if (routes.size() > 0) {
                    items.add(new ListItem("Lines", 4));
                    items.addAll(routes);
                }
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
        return items;
    }

    public boolean deleteRoute(int id) {
        boolean sc = false;
        try {
            String st = "delete from routes where id=" + id;
            Cursor cursor = getWritableDatabase().rawQuery(st, null);
            cursor.moveToNext();
            cursor.close();
            sc = true;
        } catch (Exception e) {
            close();
        }
        return sc;
    }

    public boolean isFavorite(String stopID, String routeTag) {
        try {
            // Like removeFavoriteStop, matches stop id and route across all agencies; any error is
            // reported as false.
            String sq = "select id from favorites where stopid=? and route=?";
            Cursor cursor = getReadableDatabase().rawQuery(sq, new String[]{stopID, routeTag});
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else
                cursor.close();

            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            close();
        }
    }

    public List<ListItem> getRecentStops() {
        List<ListItem> items = new ArrayList<ListItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            String sq = "select * from recent_stops where agency=? order by id desc";
            Cursor cursor = db.rawQuery(sq, new String[]{App.agency});
            // Example: with 12 rows for this agency, ids 1 to 12, the delete keeps ids 3 to 12.
            // The table is then queried again, so the list holds exactly those ten, newest first.
            // With 10 or fewer rows nothing is deleted.
            if (cursor.getCount() > 10) {
                // Keep only the ten most recent stops of this agency
                String st = "DELETE FROM recent_stops WHERE agency=? and id NOT IN ( SELECT id FROM recent_stops where agency=? ORDER BY id DESC LIMIT 10)";
                db.execSQL(st, new Object[]{App.agency, App.agency});

                cursor.close();
                sq = "select * from recent_stops where agency=? order by id desc";
                cursor = db.rawQuery(sq, new String[]{App.agency});
            }
            if (cursor.moveToFirst()) {
                do {
                    // recent_stops has no sort_order column, so 0 fills that slot and agency is
                    // read from column 8.
                    items.add(new ListItem(new Stop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), 0, cursor.getString(8)), 1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            // Closes the database object itself rather than the helper. The label is added
            // afterwards, so an error midway still returns the rows read so far and never null.
            db.close();
        }
        if (items.size() > 0)
            items.add(0, new ListItem("Recent Stops", 4));

        return items;
    }

    public List<ListItem> getRoutes() {
        List<ListItem> items;
        try {
            items = new ArrayList<ListItem>();
            String sq = "select * from routes where agency=?";

            Cursor cursor = getReadableDatabase().rawQuery(sq, new String[]{App.agency});

            if (cursor.moveToFirst()) {
                do {
                    // Columns follow the routes table: id, tag, title, color, opposite_color,
                    // agency. A null return on error is treated by getFavoriteList as having no
                    // routes.
                    items.add(new ListItem(new Route(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5)), 3));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
        return items;
    }
}
