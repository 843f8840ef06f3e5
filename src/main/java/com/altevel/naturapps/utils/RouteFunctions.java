/*
 * Moves a Route between three states: bought, bought and downloaded, and bought but no longer
 * downloaded. Each method first sets the route's flags, then fetches or deletes files under the
 * app's files directory in a folder named by the route ID, then writes the route through the
 * database helper, and only after that updates DataManager's bought-route map and last search
 * list. A failed database write throws NaturappsException before DataManager is touched, but file
 * changes made earlier in the same call stay on disk.
 */
package com.altevel.naturapps.utils;

import android.util.Log;

import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Poi;
import com.altevel.naturapps.dataLayer.PoiInformation;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;

/**
 * This class implements all functions relating to routes management. Includes functions to buy, download and remove a route.
 *
 */
public class RouteFunctions {

	/**
	 * Folder segment placed after the route ID, so route images land in filesDir/<routeID>/img/;
	 * the three POI segments go one level deeper, after the POI ID.
	 */
	public final static String IMAGE_PATH = "img/";
	public final static String MAP_PATH = "map/";
	public final static String POI_IMAGE_PATH = "poiImg/";
	public final static String POI_VIDEO_PATH = "poiVid/";
	public final static String POI_AUDIO_PATH = "poiAud/";
	
	
	/**
	 * Method responsible for buying a route.
	 * @param route
	 * @throws NaturappsException
	 */
	public static void buyRoute(Route route) throws NaturappsException{	
		// The flag is set before the insert so the stored record already counts the route as
		// bought.
		route.setBought(true);	
		
		// Only the first image is fetched at purchase, as a cover; a null or empty list skips the
		// download entirely.
		if(route.getImageList() != null && !route.getImageList().isEmpty()){
			Image image = route.getImageList().get(0);
			// For route ID 7 this gives filesDir + "/7/img/", and the returned local path is
			// stored on the image.
			String path = NaturappsApplication.getContext().getFilesDir().getPath() + "/" + String.valueOf(route.getID()) + "/" + IMAGE_PATH;
			String fileName = Functions.getFileNameFromUrl(image.getUrl());
			image.setPath( Functions.dowloandImage(fileName, path, image.getUrl()) );
		}
		
		//insert data into database
		if(!NaturappsDBHelper.getSingleton().insertRoute(route)) 
			throw new NaturappsException(NaturappsException.DATA_BASE_ERROR, "Can not insert route information into data base.");

		//save in data layer
		DataManager.getSingleton().addBoughtRoute(route);
		
		// Swaps the matching entry for this route object so the search results show the new flags;
		// indexOf matches through Route's equals, and no match (-1) leaves the list unchanged.
		if(DataManager.getSingleton().getLastSearchRouteList() != null){
			int index = DataManager.getSingleton().getLastSearchRouteList().indexOf(route);
			if(index != -1)
				DataManager.getSingleton().getLastSearchRouteList().set(index, route);
		}	
	}
	
	/**
	 * Method responsible for downloading a route.
	 * @param route
	 * @throws NaturappsException
	 */
	public static void dowloadRoute(Route route) throws NaturappsException {
		// Downloading also marks the route bought, so it can be called on a route that was never
		// passed to buyRoute.
		route.setBought(true);
		route.setDownloaded(true);
		
		// Every image is fetched, including the first one that buyRoute already stored.
		if(route.getImageList() != null){
			for(Image image : route.getImageList() ){
				String path = NaturappsApplication.getContext().getFilesDir().getPath() + "/" + String.valueOf(route.getID()) + "/" + IMAGE_PATH;
				String fileName = Functions.getFileNameFromUrl(image.getUrl());
				image.setPath( Functions.dowloandImage(fileName, path, image.getUrl()) );
			}
		}
		
		if(route.getPoiList() != null){
			for(Poi poi : route.getPoiList() ){
				
				// Audio and video are fetched per PoiInformation entry, and an empty URL skips
				// that medium; the URL getters must not return null, since length() is called on
				// them.
				for(PoiInformation poiInformation: poi.getPoiInformationMap().values()){
					if(poiInformation.getAudioURL().length() > 0 ){
						// Gives filesDir/<routeID>/<poiID>/poiAud/, keeping each POI's media in
						// its own folder.
						String path = NaturappsApplication.getContext().getFilesDir().getPath() + "/" + String.valueOf(route.getID())  + "/" +  poi.getID() +  "/" + POI_AUDIO_PATH;
						String fileAudioName = Functions.getFileNameFromUrl(poiInformation.getAudioURL());
						poiInformation.setAudioPath(Functions.dowloandImage(fileAudioName, path, poiInformation.getAudioURL()));
					}			
					if(poiInformation.getVideoURL().length() > 0){
						String path = NaturappsApplication.getContext().getFilesDir().getPath() + "/" + String.valueOf(route.getID())  + "/" +  poi.getID() +  "/" + POI_VIDEO_PATH;
						String fileVideoName = Functions.getFileNameFromUrl(poiInformation.getVideoURL());
						poiInformation.setVideoPath(Functions.dowloandImage(fileVideoName, path, poiInformation.getVideoURL()));
					}	
				}
				
				// Unlike audio and video, the POI image is always fetched, so every POI needs a
				// non-null image.
				String path = NaturappsApplication.getContext().getFilesDir().getPath() + "/" + String.valueOf(route.getID())  + "/" +  poi.getID() +  "/" + POI_IMAGE_PATH;
				String fileName = Functions.getFileNameFromUrl(poi.getImage().getUrl());
				poi.getImage().setPath(Functions.dowloandImage(fileName, path, poi.getImage().getUrl()));
			}
		}
		
		// A route with an empty map URL is saved without a map path.
		if(route.getMapUrl().length() > 0){
			String path = NaturappsApplication.getContext().getFilesDir().getPath() + "/" + String.valueOf(route.getID()) + "/" + MAP_PATH;
			String fileName = Functions.getFileNameFromUrl(route.getMapUrl());
			route.setMapPath(Functions.dowloandImage(fileName, path, route.getMapUrl()));
			Log.d("ROUTE FUNCTIONS", route.getMapPath());
		}
		
		//update data into database
		if(!NaturappsDBHelper.getSingleton().updateRoute(route)) 
			throw new NaturappsException(NaturappsException.DATA_BASE_ERROR, "Can not update route into data base.");
		
		//save the route in cache
		NaturappsDBHelper.getSingleton().cacheRoute(route.getID());
		

		//save in data layer
		DataManager.getSingleton().getBoughtRouteMap().put(route.getID(), route);
		
		if(DataManager.getSingleton().getLastSearchRouteList() != null){
			int index = DataManager.getSingleton().getLastSearchRouteList().indexOf(route);
			if(index != -1)
				DataManager.getSingleton().getLastSearchRouteList().set(index, route);
		}	
	}

	
	/**
	 * Method responsible for removing a route.
	 * @param route
	 * @throws NaturappsException
	 */
	public static void removeRoute(Route route) throws NaturappsException{
		
		// The route stays bought; only the downloaded flag is cleared, so it can be downloaded
		// again later.
		route.setBought(true);
		route.setDownloaded(false);
		
		// The loop starts at index 1 and keeps the first image, which buyRoute fetched as the
		// cover; a list with one or no images is left untouched.
		if(route.getImageList() != null && route.getImageList().size() > 1){
			for(int i = 1; i < route.getImageList().size() ; i++){
				Image image = route.getImageList().get(i);
				Functions.removeFileFromDisc(image.getPath());
				image.setPath(null);
			}
		}
		
		if(route.getPoiList() != null){
			for(Poi poi : route.getPoiList() ){
				for(PoiInformation poiInformation: poi.getPoiInformationMap().values()){
					// A null or empty path means nothing was downloaded for that medium, so there
					// is no file to delete.
					if(poiInformation.getAudioPath() != null && poiInformation.getAudioPath().length() > 0){
						Functions.removeFileFromDisc(poiInformation.getAudioPath());
						poiInformation.setAudioPath(null);
					}
					if(poiInformation.getVideoPath() != null && poiInformation.getVideoPath().length() > 0){
						Functions.removeFileFromDisc(poiInformation.getVideoPath());
						poiInformation.setVideoPath(null);
					}
				}
				// The POI image path is passed to the removal helper without a null check.
				Functions.removeFileFromDisc(poi.getImage().getPath());
				poi.getImage().setPath(null);
			}
			// The POI list is emptied only after its files are gone, so the following update saves
			// the route without POIs.
			route.getPoiList().clear();
		}
		
		// The map path is cleared so the stored route no longer points at a deleted file.
		if(route.getMapPath() != null && route.getMapPath().length() > 0){
			Functions.removeFileFromDisc(route.getMapPath());
			route.setMapPath(null);
		}
		
		//update data into database
		if(!NaturappsDBHelper.getSingleton().updateRoute(route)){
			throw new NaturappsException(NaturappsException.DATA_BASE_ERROR, "Can not remove route into data base.");
		}
		
		//remove route from cache route
		NaturappsDBHelper.getSingleton().uncacheRoute(route.getID());
		
		// put replaces the entry under the same ID, so the map keeps the route as bought rather
		// than dropping it.
		DataManager.getSingleton().getBoughtRouteMap().put(route.getID(), route);
		
		if(DataManager.getSingleton().getLastSearchRouteList() != null){
			int index = DataManager.getSingleton().getLastSearchRouteList().indexOf(route);
			if(index != -1)
				DataManager.getSingleton().getLastSearchRouteList().set(index, route);
		}	
	}

	
}
