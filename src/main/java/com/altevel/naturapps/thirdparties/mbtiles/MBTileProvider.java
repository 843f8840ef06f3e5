/*
 * Builds an osmdroid provider array backed by a single MBTiles file. The tile source is created
 * from the file first, then one MBTiles module provider that shares that source is added to the
 * provider list. onDestroy passes shutdown on to the tile source.
 */
package com.altevel.naturapps.thirdparties.mbtiles;

import java.io.File;
import java.util.Collections;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

/**
 * Main class representing tile provider for MBTiles format tiles.
 */
public class MBTileProvider extends MapTileProviderArray {

	public MBTileProvider(IRegisterReceiver pRegisterReceiver, File file){
		// The source has to exist before the module is built, because the module receives this
		// same source object back through getTileSource.
		super(MBTileSource.createFromFile(file), pRegisterReceiver);
        // add the MBTiles module provider
		MBTileModuleProvider moduleProvider = new MBTileModuleProvider(pRegisterReceiver, file, (MBTileSource)this.getTileSource());
        MapTileModuleProviderBase[] providersToAdd = { moduleProvider };
        Collections.addAll(mTileProviderList, providersToAdd);
	}
	
	public void onDestroy(){
		((MBTileSource)this.getTileSource()).onDestroy();
	}
}
