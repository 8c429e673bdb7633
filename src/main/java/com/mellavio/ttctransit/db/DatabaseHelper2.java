/*
 * Copies a prebuilt SQLite transit database out of the app's assets and answers lookups on it:
 * routes, stops, directions, favourites and map paths. onCreate and onUpgrade create no tables, so
 * every query relies on the file that copyDatabaseFromAssets writes under DB_NAME. Each query
 * method is synchronized on the helper, opens the database, reads rows into Route, Stop,
 * Direction, ListItem or LatLng objects, and closes the database in finally. Most lookups return
 * null when their try fails, while getNearbyStops, getFavourites and getRoutePaths return what
 * they had gathered.
 */
package com.mellavio.ttctransit.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.model.Direction;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Route;
import com.mellavio.ttctransit.model.Stop;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Read-only access to the transit database that copyDatabaseFromAssets installs; every query
 * method closes the helper when it finishes, so each call opens its own connection. Query methods
 * run one at a time, so one task's close never cuts short another task's query.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

	/**
	 * The copy target and the helper share this name, since the copy writes to getDatabasePath of
	 * it.
	 */
	public static String DB_NAME = "ttctransit_db";

	/**
	 * Passed to SQLiteOpenHelper; with onUpgrade empty, raising it alters none of the stored
	 * tables.
	 */
	public static int DB_VERSION = 1;

	public DatabaseHelper2(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Replaces the database file with the asset myttc_db, byte for byte. Returns false if opening
	 * the asset or output stream, or any read or write, throws; failures while deleting or
	 * pre-creating the file are ignored, and FileOutputStream creates or truncates the file in any
	 * case.
	 */
	public static boolean copyDatabaseFromAssets(Context context) {
		try {
			String outputFileName = context.getDatabasePath(DB_NAME).getPath();
			
			File f = new File(outputFileName);
			try {
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
			} catch (Exception e) {
			}
			
			InputStream myInput = context.getAssets().open("myttc_db");

			OutputStream myOutput = new FileOutputStream(outputFileName);

			// Copies in 1024-byte chunks, writing only the length actually read; read returns -1
			// at the end of the asset, which ends the loop.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * No tables are created here; the schema and rows come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the first routes row with a matching tag, built from its first four columns, or null
	 * when no row matches or the query throws.
	 */
	public synchronized Route getRouteByTag(String tag) {
		Route route = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from routes where tag=?",
					new String[] { tag });
			if (c.moveToFirst()) {
				route = new Route(c.getString(0), c.getString(1),
						c.getString(2), c.getString(3));
			}
			c.close();
			return route;
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
	}

	/**
	 * An empty routeTag drops the route filter, so the first stop with that id on any route is
	 * returned; a null routeTag throws inside the try and yields null.
	 */
	public synchronized Stop getStopByIdAndRoute(String stopId, String routeTag) {
		Stop stop = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c;
			if (routeTag.equals("")) {
				c = db.rawQuery("select * from stops where stopid=?",
						new String[] { stopId });
			} else {
				c = db.rawQuery(
						"select * from stops where stopid=? and route=?",
						new String[] { stopId, routeTag });
			}
			if (c.moveToFirst()) {
				stop = new Stop(c.getString(0), c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getString(5),
						c.getString(6));
			}
			c.close();
			return stop;
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
	}

	/**
	 * Wraps every routes row as a type 3 item; an empty table gives an empty list, while any error
	 * gives null.
	 */
	public synchronized List<ListItem> getAllRoutes() {
		List<ListItem> list;
		try {
			list = new ArrayList<ListItem>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from routes ", null);
			if (c.moveToFirst()) {
				do {
					Route route = new Route(c.getString(0), c.getString(1),
							c.getString(2), c.getString(3));
					// item type 3: route entry
					list.add(new ListItem(route, 3));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
		return list;
	}

	/**
	 * Scans every stop with an id, keeps those closer than range metres to the given point and
	 * records their distance in kilometres. noSort returns them in table order; otherwise they are
	 * sorted by distance, or, with distinctRoutes, grouped by route with a header item before each
	 * group.
	 */
	public synchronized List<ListItem> getNearbyStops(double latitude, double longitude,
			float range, boolean distinctRoutes, boolean noSort) {
		List<ListItem> list = new ArrayList<ListItem>();
		// Opened outside the try, so a failure to open the database reaches the caller instead of
		// yielding an empty list.
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// One Location is reused for every stop row; only its coordinates change, and
			// distanceTo gives metres.
			Location locationA = new Location("Point A");
			locationA.setLatitude(latitude);
			locationA.setLongitude(longitude);

			Location locationB = new Location("Point B");

			Cursor c = db.rawQuery(
					"select * from stops where stopid IS NOT NULL", null);
			if (c.moveToFirst()) {
				do {
					locationB.setLatitude(c.getDouble(2));
					locationB.setLongitude(c.getDouble(3));

					float distance = locationA.distanceTo(locationB);
					// Example: with range 500, a stop 320 m away is kept with distance 0.32; one
					// at 500 m or more is dropped.
					if (distance < range) {
						Stop stop = new Stop(c.getString(0), c.getString(1),
								c.getString(2), c.getString(3), c.getString(4),
								c.getString(5), c.getString(6), App.agency,
								distance / 1000);
						// item type 2: nearby stop entry
						list.add(new ListItem(stop, 2));
					}
				} while (c.moveToNext());
			}
			c.close();
			if (noSort) {
				return list;
			} else if (!distinctRoutes) {
				Collections.sort(list, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						Stop stop1 = ((ListItem) lhs).getStop();
						Stop stop2 = ((ListItem) rhs).getStop();
						return stop1.getDistance() > stop2.getDistance() ? 1
								: (stop1.getDistance() < stop2.getDistance() ? -1 : 0);
					}
				});
			} else {
				// Stops are grouped by route, and stops on the same route are ordered by distance.
				Collections.sort(list, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						Stop stop1 = ((ListItem) lhs).getStop();
						Stop stop2 = ((ListItem) rhs).getStop();
						// Routes compare ignoring case, matching the equalsIgnoreCase test used
						// when headers are inserted below.
						int val = stop1.getRoute().compareToIgnoreCase(stop2.getRoute());
						if (val == 0) {
							val = stop1.getDistance() > stop2.getDistance() ? 1
									: (stop1.getDistance() < stop2.getDistance() ? -1 : 0);
						}
						return val;
					}
				});
				// insert a header item (type 4) before each new route; list grows while iterating
				String route = "";
				// Inserting at i shifts the current stop to i + 1, so the next pass sees the same
				// stop, finds its route already matched and moves on. Example: [A1, A2, B1]
				// becomes [header A, A1, A2, header B, B1].
				for (int i = 0; i < list.size(); i++) {
					Stop stop = list.get(i).getStop();
					if (!route.equalsIgnoreCase(stop.getRoute())) {
						route = stop.getRoute();
						// getRouteByTag re-enters this synchronized helper and closes it itself;
						// the stop cursor is already closed by now. If no route matches, getTitle
						// throws and the catch returns the list with the headers added so far.
						Route routeObj = getRouteByTag(route);
						list.add(
								i,
								new ListItem(stop.getRoute() + " - "
										+ routeObj.getTitle(), 4));
					}
				}
			}
		} catch (Exception e) {
			// Errors inside the try return whatever has been collected, possibly still unsorted.
			return list;
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Returns title and towards for each direction row of the route: empty when there are none,
	 * null on error.
	 */
	public synchronized List<Direction> getDirectionsForRoute(String routeTag) {
		List<Direction> list;
		try {
			list = new ArrayList<Direction>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(
					"select title,towards from directions where route=?",
					new String[] { routeTag });
			if (c.moveToFirst()) {
				do {
					Direction direction = new Direction(c.getString(0),
							c.getString(1));
					list.add(direction);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
		return list;
	}

	public synchronized List<ListItem> getStopsForRouteAndDirection(String routeTag,
			String direction) {
		List<ListItem> list;
		try {
			list = new ArrayList<ListItem>();
			SQLiteDatabase db = this.getReadableDatabase();
			// The empty string as the third argument also matches stops whose towards column is
			// empty, so those stops appear under every direction of the route.
			Cursor c = db
					.rawQuery(
							"select * from stops where route=? and towards in (?,?) and stopid IS NOT NULL",
							new String[] { routeTag, direction, "" });
			if (c.moveToFirst()) {
				do {
					// Column 5 is not read for these stops; null is passed in its place.
					Stop stop = new Stop(c.getString(0), c.getString(1),
							c.getString(2), c.getString(3), c.getString(4),
							null, c.getString(6));
					// item type 6: stop on a route direction
					list.add(new ListItem(stop, 6));
				}

				while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
		return list;
	}

	/**
	 * None of the statements uses IF NOT EXISTS, so when routes_tag already exists the first one
	 * throws and the other two are skipped without notice.
	 */
	public synchronized void createIndexes() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("CREATE INDEX routes_tag ON routes(tag)");
			db.execSQL("CREATE INDEX directions_route ON directions(route)");
			db.execSQL("CREATE INDEX stops_stopid ON stops(stopid)");
		} catch (Exception e) {
		} finally {
			this.close();
		}
	}

	/**
	 * Reads every tbl_favourite row into a Stop by column position, with towards empty and the
	 * agency fixed to ttc. Errors are swallowed, leaving the rows read before the failure.
	 */
	public synchronized List<Stop> getFavourites() {
		List<Stop> list = new ArrayList<Stop>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor c = db.query("tbl_favourite", null, null, null, null, null,
					null);
			if (c.moveToFirst()) {
				do {
					Stop stop = new Stop();
					stop.setStopId(c.getString(0));
					stop.setTitle(c.getString(1));
					stop.setLat(c.getString(2));
					stop.setLon(c.getString(3));
					stop.setUrl(c.getString(4));
					stop.setDetails(c.getString(5));

					stop.setTowards("");
					stop.setAgency("ttc");

					list.add(stop);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		return list;
	}

	public synchronized List<Direction> getTowardsForRoute(String routeTag) {
		List<Direction> list;
		try {
			list = new ArrayList<Direction>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(
					"select distinct towards from directions where route=?",
					new String[] { routeTag });
			if (c.moveToFirst()) {
				do {
					Direction direction = new Direction(c.getString(0));
					list.add(direction);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
		return list;
	}

	/**
	 * A missing stop leaves stop null, so setAgency throws and the catch returns null; to the
	 * caller, no match and a query error look the same.
	 */
	public synchronized Stop getStopById(String stopId) {
		Stop stop = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from stops where stopid=?",
					new String[] { stopId });
			if (c.moveToFirst()) {
				stop = new Stop(c.getString(0), c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getString(5),
						c.getString(6));
			}
			c.close();
			stop.setAgency(App.agency);
			return stop;
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
	}

	/**
	 * Looks up by the tag column rather than stopid, and does not call setAgency on the result.
	 */
	public synchronized Stop getStopByTag(String tag) {
		Stop stop = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from stops where tag=?",
					new String[] { tag });
			if (c.moveToFirst()) {
				stop = new Stop(c.getString(0), c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getString(5),
						c.getString(6));
			}
			c.close();

			return stop;
		} catch (Exception e) {
			return null;
		} finally {
			this.close();
		}
	}

	/**
	 * Builds one list of points per path row of the route, reading each path's points with a
	 * second query on the same open database. A route with no paths gives an empty list; errors
	 * return the paths gathered so far.
	 */
	public synchronized List<List<LatLng>> getRoutePaths(String routeTag) {
		List<List<LatLng>> list = new ArrayList<List<LatLng>>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor c = db.query("path", new String[] { "id" }, "route=?",
					new String[] { routeTag }, null, null, null);
			if (c.moveToFirst()) {
				do {
					// Columns are found by name here, unlike the positional reads elsewhere in
					// this helper.
					String id = c.getString(c.getColumnIndex("id"));
					Cursor c2 = db.query("points", new String[] { "lat", "lon" }, "path=?", new String[] {id},
							null, null, null);
					List<LatLng> points = new ArrayList<LatLng>();
					if (c2.moveToFirst()) {
						do {
							points.add(new LatLng(c2.getDouble(c2.getColumnIndex("lat")), c2.getDouble(c2.getColumnIndex("lon"))));
						} while (c2.moveToNext());
					}
					c2.close();
					list.add(points);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		return list;
	}
}
