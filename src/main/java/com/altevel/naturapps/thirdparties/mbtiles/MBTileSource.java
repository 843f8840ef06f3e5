/*
 * Opens an MBTiles file as an osmdroid bitmap tile source: createFromFile reads the zoom range and
 * optional bounds from the metadata table, and the open database is then shared with
 * MBTileModuleProvider, which queries tiles through getDatabase. The database stays open for the
 * source's lifetime, so onDestroy must be called once tiles are no longer needed, and no query may
 * run after it.
 */
package com.altevel.naturapps.thirdparties.mbtiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

import java.io.File;

/**
 * Tile source of an MBTiles file (SQLite): its zoom range and bounds come from the metadata
 * table, and it keeps the database open for MBTileModuleProvider until onDestroy.
 */
public class MBTileSource extends BitmapTileSourceBase {

	/** MBTiles tiles are 256 pixels square. */
	private static final int TILE_SIZE = 256;

	private final SQLiteDatabase mDatabase;
	private double mLimitNorth = Double.MIN_VALUE;
	private double mLimitEast = Double.MIN_VALUE;
	private double mLimitSouth = Double.MIN_VALUE;
	private double mLimitWest = Double.MIN_VALUE;

	private MBTileSource(SQLiteDatabase database, int minZoom, int maxZoom) {
		super("mbtiles", ResourceProxy.string.unknown, minZoom, maxZoom, TILE_SIZE, ".png");
		mDatabase = database;
	}

	/**
	 * Opens the file read-only. minzoom and maxzoom come from the metadata, or else from the
	 * zoom levels in the tiles table. bounds ("west,south,east,north") sets the limits; without
	 * it every limit is Double.MIN_VALUE.
	 */
	public static MBTileSource createFromFile(File file) {
		// NO_LOCALIZED_COLLATORS skips the android_metadata locale setup, which a read-only open
		// could not create.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String minZoom = getMetadata(database, "minzoom");
		String maxZoom = getMetadata(database, "maxzoom");
		// If either zoom key is missing, both come from the tiles table; for example, tiles at
		// zooms 10 to 14 give minZoom 10 and maxZoom 14.
		if (minZoom == null || maxZoom == null) {
			Cursor cursor = database.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null);
			cursor.moveToFirst();
			minZoom = cursor.getString(0);
			maxZoom = cursor.getString(1);
			cursor.close();
		}
		MBTileSource source = new MBTileSource(database, Integer.parseInt(minZoom.trim()),
				Integer.parseInt(maxZoom.trim()));
		String bounds = getMetadata(database, "bounds");
		if (bounds != null) {
			// The order is west, south, east, north: "-4.5,40.1,-3.2,41.0" sets west -4.5, south
			// 40.1, east -3.2 and north 41.0.
			String[] values = bounds.split(",");
			source.mLimitWest = Double.parseDouble(values[0].trim());
			source.mLimitSouth = Double.parseDouble(values[1].trim());
			source.mLimitEast = Double.parseDouble(values[2].trim());
			source.mLimitNorth = Double.parseDouble(values[3].trim());
		}
		return source;
	}

	private static String getMetadata(SQLiteDatabase database, String name) {
		Cursor cursor = database.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[] { name });
		// Returns null when the name has no row, which is the signal callers use to fall back.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public double getLimitNorth() {
		return mLimitNorth;
	}

	public double getLimitEast() {
		return mLimitEast;
	}

	public double getLimitSouth() {
		return mLimitSouth;
	}

	public double getLimitWest() {
		return mLimitWest;
	}

	/** Closes the database. */
	public void onDestroy() {
		mDatabase.close();
	}
}
