/*
 * An osmdroid tile module that answers tile requests from the SQLite MBTiles database held open by
 * an MBTileSource. Each request runs on the base class's filesystem worker threads, converts the
 * tile's y to the file's row numbering, fetches the blob, and decodes it through the source, whose
 * zoom range this module reports as its own.
 */
package com.altevel.naturapps.thirdparties.mbtiles;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase.LowMemoryException;
import org.osmdroid.tileprovider.tilesource.ITileSource;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Loads tiles from the MBTiles file of its MBTileSource, never from the network. MBTiles rows
 * count from the south (TMS), so row = 2^zoom - 1 - y. A tile missing from the file fails.
 */
public class MBTileModuleProvider extends MapTileModuleProviderBase {

	private final MBTileSource mTileSource;

	public MBTileModuleProvider(IRegisterReceiver receiverRegistrar, File file, MBTileSource tileSource) {
		super(NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
		mTileSource = tileSource;
	}

	@Override
	protected String getName() {
		return "MBTiles Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "mbtiles";
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader() {
			@Override
			protected Drawable loadTile(MapTileRequestState state) throws CantContinueException {
				MapTile tile = state.getMapTile();
				int zoom = tile.getZoomLevel();
				// Flips y because MBTiles rows count from the south: at zoom 3 there are 8 rows,
				// so y = 2 gives row 8 - 1 - 2 = 5.
				int row = (1 << zoom) - 1 - tile.getY();
				Cursor cursor = mTileSource.getDatabase().rawQuery(
						"SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
						new String[] { String.valueOf(zoom), String.valueOf(tile.getX()), String.valueOf(row) });
				// With no matching row, data stays null and the method returns null, which the
				// base treats as a failed load.
				byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
				cursor.close();
				if (data == null) {
					return null;
				}
				try {
					return mTileSource.getDrawable(new ByteArrayInputStream(data));
				} catch (LowMemoryException e) {
					// Low memory aborts this load with CantContinueException instead of returning
					// a tile.
					throw new CantContinueException(e);
				}
			}
		};
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	@Override
	public int getMinimumZoomLevel() {
		return mTileSource.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return mTileSource.getMaximumZoomLevel();
	}

	/** The file gives one source only, so another one is not taken. */
	@Override
	public void setTileSource(ITileSource tileSource) {
	}
}
