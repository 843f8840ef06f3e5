package com.altevel.naturapps.dataBaseLayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Image;
import com.altevel.naturapps.dataLayer.Poi;
import com.altevel.naturapps.dataLayer.PoiInformation;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.RouteInformation;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.dataLayer.WorldPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Clase que engloba todas las operaciones relacionadas con la base de datos
 *
 */
public class NaturappsDBHelper extends DataBaseHelper{

	/**
	 * Kind codes written into Recurso.idTipo to tell maps, images, audio and video apart.
	 */
	private static final int TYPE_FOR_RESOURCE_IMAGE=1;
	private static final int TYPE_FOR_RESOURCE_VIDEO=2;
	private static final int TYPE_FOR_RESOURCE_AUDIO=3;
	private static final int TYPE_FOR_RESOURCE_MAP=5;
	private static final String DB_NAME = "NaturAppsDB.sqlite";
	
	private static NaturappsDBHelper INSTANCE =null;
	
	/**
	 * Constructor el cual inicializa el nombre de la base de datos
	 * @param context Contexto necesario para ejecutar la clase en Android
	 */
	private NaturappsDBHelper(Context context){
		super(context, DB_NAME);
	}
	
	/**
	 * Este método es usado para crear la referencia a la clase (Singleton)
	 * @return una referencia a esta clase
	 */
	public static NaturappsDBHelper getSingleton()
	{
		// The instance is built on first call with the application context. Every later call
		// shares the same helper and database handle.
		if(INSTANCE ==null)
			INSTANCE =new NaturappsDBHelper(NaturappsApplication.getContext());
		return INSTANCE ;
	}
	
	/**
	 * Realiza una petición de todos los usuarios de la base de datos
	 * @return Un ArrayList con objetos tipo User, con la informacion de todos los usuarios en la base de datos
	 */
	public ArrayList<User> requestUsers(){
		ArrayList<User> users=new ArrayList<User>();
		String selectQuery="SELECT _id, nombre, apellidos, email FROM Usuario";
		Cursor c=mDataBase.rawQuery(selectQuery, null);
		if(c!=null){
			if(c.moveToFirst()){
				User tempUser;
				do{
					tempUser=new User();
					tempUser.setUserID(c.getLong(0));
					tempUser.setName(c.getString(1));
					// Column 2, apellidos, is selected but not copied into the User.
					tempUser.setEmail(c.getString(3));
					users.add(tempUser);
				}while(c.moveToNext());
			}
			c.close();				
		}
		return users;
	}
	
	/**
	 * Realiza una petición de todas las rutas que se han descargado en el móvil/tablet del usuario
	 * @param language Idioma del que se desea obtener los datos
	 * @return Un ArrayList con las rutas descargadas en el móvil/tablet
	 */
	public ArrayList<Route> requestRoutesInDeviceForLanguage(String language){
		ArrayList<Route> routes=new ArrayList<Route>();
		// Only routes with a row in RutasUsuario are listed. The inner join drops entries whose
		// Ruta row no longer exists.
		String selectQuery="SELECT ru.idRuta FROM RutasUsuario AS ru INNER JOIN Ruta as r ON ru.idRuta = r._id";
		Cursor c=mDataBase.rawQuery(selectQuery, null);
		if(c!=null){
			if(c.moveToFirst()){
				Route route;
				do{
					// requestRoute returns null when the route has no translation for the
					// language, and that null is added to the list as is.
					route=requestRoute(c.getLong(0), language);
					routes.add(route);
				}while(c.moveToNext());
			}
			c.close();
		}
		return routes;
	}
	
	/**
	 * Realiza una petición con un ID de ruta concreto
	 * @param id ID de la ruta que se desea recuperar
	 * @param language Idioma del que se desea obtener los datos
	 * @return objeto con la información ya recuperada de la base de datos para una ruta concreta, o null si no existe
	 */
	public Route requestRoute(long id,String language){
		Route route=new Route();
		route.setID(id);
		// The LEFT JOIN keeps POIs without an image. Each POI still receives an Image object,
		// whose url, path and author are then null.
		String poiRequest="SELECT poi._id, poi.longitud, poi.latitud, img.url, img.path, img.autor, poi.idVideo, poi.idAudio FROM PuntoInteres AS poi LEFT JOIN Recurso AS img ON poi.idImagen = img._id WHERE poi.idRuta = "+id;
		Cursor poiCursor = mDataBase.rawQuery(poiRequest, null);
		if(poiCursor!=null){
			if(poiCursor.moveToFirst()){
				Poi tempPoi;
				PoiInformation tempPoiInformation;
				WorldPoint tempPoint;
				Image tempImage;
				do{
					tempPoi=new Poi();
					tempPoi.setID(poiCursor.getLong(0));
					tempPoint=new WorldPoint();
					tempPoint.setLongitude(poiCursor.getDouble(1));
					tempPoint.setLatitude(poiCursor.getDouble(2));
					tempPoi.setGeopositon(tempPoint);
					tempImage = new Image();
					tempImage.setUrl(poiCursor.getString(3));
					tempImage.setPath(poiCursor.getString(4));
					tempImage.setAuthor(poiCursor.getString(5));
					tempPoi.setImage(tempImage);
					
					// The joins on RecursoTraduccion take the translation in the POI text's language.
					// GROUP BY poi._id reduces the rows to at most one per POI. The language is
					// bound as a LIKE pattern, so % or _ in it would match more than one language.
					String queryString="SELECT pit.idIdioma, pit.nombre, pit.descripcion, rt1.url AS audioUrl, rt1.path AS audioPath, rt2.url AS videoUrl, rt2.path AS videoPath FROM PuntoInteresTraduccion AS pit INNER JOIN PuntoInteres AS poi on pit.idPoi = poi._id LEFT JOIN Recurso AS r1 ON r1._id = poi.idAudio LEFT JOIN RecursoTraduccion AS rt1 ON r1._id = rt1.idRecurso AND rt1.idIdioma = pit.idIdioma LEFT JOIN  Recurso AS r2 ON r2._id = poi.idVideo LEFT JOIN RecursoTraduccion AS rt2 ON r2._id = rt2.idRecurso AND rt2.idIdioma = pit.idIdioma  WHERE poi.idRuta = "+id+" AND poi._id = "+tempPoi.getID()+" AND pit.idIdioma LIKE ? GROUP BY poi._id ORDER BY poi._id";
					
					Cursor poiInfoCursor=mDataBase.rawQuery(queryString, new String[]{String.valueOf(language)});
					if(poiInfoCursor!=null){
						if(poiInfoCursor.moveToFirst()){
							do{
								tempPoiInformation=new PoiInformation();
								tempPoiInformation.setLanguage(poiInfoCursor.getString(0));
								tempPoiInformation.setName(poiInfoCursor.getString(1));
								tempPoiInformation.setDescription(poiInfoCursor.getString(2));
								// The audio url and path are set only when the url column is not
								// null. The same rule applies to video below.
								if(!poiInfoCursor.isNull(3)){
									tempPoiInformation.setAudioURL(poiInfoCursor.getString(3));
									tempPoiInformation.setAudioPath(poiInfoCursor.getString(4));
								}
								if(!poiInfoCursor.isNull(5)){
									tempPoiInformation.setVideoURL(poiInfoCursor.getString(5));
									tempPoiInformation.setVideoPath(poiInfoCursor.getString(6));
								}
								tempPoi.addPoiInformation(tempPoiInformation);								
							}while(poiInfoCursor.moveToNext());
						}
						poiInfoCursor.close();
					}
					route.addPoi(tempPoi);
					
				}while(poiCursor.moveToNext());
			}
			poiCursor.close();
		}
		
		// A route is found only if it has a row in RutasUsuario and a translation matching the
		// language. Otherwise the method returns null, even though POIs were already loaded above.
		String rutaRequest="SELECT ru.descargada, rt.idIdioma, rt.nombre, rt.descripcion, rt.provincia, rt.municipio, r.longitudOrigen, r.latitudOrigen, r.longitudDestino, r.latitudDestino, r.tiempo, r.idTipo, r.longitud, r.idPerfil, r.idMapa, r.afinidadCicloturista, r.afinidadFamiliar, r.desnivelBajada, r.desnivelSubida, r.dificultad, r.precio, r.timestamp, ru.updateNotificado FROM RutasUsuario AS ru INNER JOIN Ruta as R ON ru.idRuta = r._id INNER JOIN RutaTraduccion AS rt ON rt.idRuta = r._id WHERE r._id = "+id+" AND rt.idIdioma LIKE ?";
		Cursor rutaCursor=mDataBase.rawQuery(rutaRequest, new String[]{String.valueOf(language)});
		if(rutaCursor!=null){
			if(rutaCursor.moveToFirst()){
				// This stays -1 when no row is read. A map id that matches no Recurso row leaves
				// the map path unset.
				long mapId=-1;
				RouteInformation tempRouteInformation;
				WorldPoint tempGeoposition;
				Image tempImage;
				do{
					// The loop runs once per matching translation row. Scalar fields are
					// overwritten each time, and the image and map lookups below repeat for every
					// row.
					route.setDownloaded(rutaCursor.getInt(0)==1);
					tempRouteInformation=new RouteInformation();
					tempRouteInformation.setLanguage(rutaCursor.getString(1));
					tempRouteInformation.setName(rutaCursor.getString(2));
					tempRouteInformation.setDescription(rutaCursor.getString(3));
					tempRouteInformation.setProvince(rutaCursor.getString(4));
					tempRouteInformation.setMunicipality(rutaCursor.getString(5));
					route.addRouteInformation(tempRouteInformation);
					tempGeoposition=new WorldPoint();
					tempGeoposition.setLongitude(rutaCursor.getDouble(6));
					tempGeoposition.setLatitude(rutaCursor.getDouble(7));
					route.setGeopositon(tempGeoposition);
					// The start point is a separate WorldPoint built from the same origin columns
					// as the geoposition, so changing one does not change the other.
					tempGeoposition=new WorldPoint();
					tempGeoposition.setLongitude(rutaCursor.getDouble(6));
					tempGeoposition.setLatitude(rutaCursor.getDouble(7));
					route.setStartPoint(tempGeoposition);
					tempGeoposition=new WorldPoint();
					tempGeoposition.setLongitude(rutaCursor.getDouble(8));
					tempGeoposition.setLatitude(rutaCursor.getDouble(9));
					route.setEndPoint(tempGeoposition);
					route.setDuration(rutaCursor.getInt(10));
					route.setType(rutaCursor.getInt(11));
					route.setDistance(rutaCursor.getFloat(12));
					mapId=rutaCursor.getLong(14);
					route.setAffinityCycletourist(rutaCursor.getInt(15)==1);
					route.setAffinityFamily(rutaCursor.getInt(16)==1);
					route.setDropRate(rutaCursor.getInt(17));
					route.setRiseRate(rutaCursor.getInt(18));
					route.setDifficulty(rutaCursor.getInt(19));
					route.setPrice(rutaCursor.getInt(20));
					route.setTimestamp(rutaCursor.getLong(21));
					//creamos el select query de las imagenes de la ruta
		            String imagesRequest = "SELECT RE.autor,RE.url,RE.path FROM Recurso AS RE INNER JOIN ImagenesRuta as IR ON IR.idRecurso = RE._id AND IR.idRuta="+id;
		            Cursor imagesCursor = mDataBase.rawQuery(imagesRequest, null);
		           
		            if(imagesCursor != null){
		                	if(imagesCursor.moveToFirst()){
		                		do{
		                	 		tempImage= new Image();
			                    	tempImage.setAuthor(imagesCursor.getString(0));
			                    	tempImage.setUrl(imagesCursor.getString(1));
			                    	tempImage.setPath(imagesCursor.getString(2));
			                    	route.addImage(tempImage);
		                		}while(imagesCursor.moveToNext());
		                		
		                	}
		                    imagesCursor.close();
		                	
		            }
		            // Only the path of the map resource is loaded. The map url is not read back
		            // here.
		            String mapRequest="SELECT path FROM Recurso WHERE _id = "+mapId;
					Cursor mapCursor=mDataBase.rawQuery(mapRequest, null);
					if(mapCursor!=null){
						if(mapCursor.moveToFirst()){
							route.setMapPath(mapCursor.getString(0));
						}
						mapCursor.close();
					}
					
				}while(rutaCursor.moveToNext());
				rutaCursor.close();
	        } 
			else {
	            // No se ha encontrado la ruta para el idioma indicado
	            rutaCursor.close();
	        	 route=null;
	          }
	        }
			else {
	            // No se ha podido consultar la ruta
				route=null;
	          }
					
		
		return route;
	}

	/**
	 * Comprueba si una ruta está cacheada o no dado un ID
	 * @param routeID de la ruta de la que se desea saber si está cacheada en el sistema o no
	 * @return true si la ruta está cacheada, false en caso contrario
	 */
	public boolean isRouteCached(long routeID){
		boolean routeCached=false;
		// A route with no RutasUsuario row counts as not cached.
		String query="SELECT descargada FROM RutasUsuario where idRuta ="+routeID;
		Cursor cursor=mDataBase.rawQuery(query, null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				routeCached=(cursor.getInt(0)==1);
			}
			cursor.close();
		}
		return routeCached;
	}
	
	/**
	 * Inserta todos los datos de una ruta que se le pasa al método en la base de datos.
	 * @param route Objeto ruta con todos los atributos ya guardados
	 * @return true si la inserción del objeto ruta en la base de datos tiene éxito, false en caso contrario
	 */
	public boolean insertRoute(Route route){
		//Insertamos en la tabla de recurso el mapa
		ContentValues insertMap=new ContentValues();
		// The map resource is inserted first because Ruta.idMapa needs its generated id.
		insertMap.put("idTipo", TYPE_FOR_RESOURCE_MAP);
		insertMap.put("url", route.getMapUrl());
		insertMap.put("path", route.getMapPath());
		// Every insert below stops the method with false on failure. Rows written before that
		// point stay in their tables.
		long insertedID=mDataBase.insert("Recurso", null, insertMap);
		if(insertedID==-1){
			return false;
		}
		
		//insertamos la ruta en la tabla Ruta
		ContentValues insertRoute=new ContentValues();
		// Route and POI ids come from the objects, not from SQLite. Inserting a route that is
		// already stored makes this insert fail.
		insertRoute.put("_id", route.getID());
		//Perfil por defecto
        insertRoute.put("idPerfil", 0);
		insertRoute.put("idMapa", insertedID);
		insertRoute.put("idTipo", route.getType());
		// Booleans are stored as 1 or 0, which is what requestRoute compares against.
		insertRoute.put("afinidadCicloturista", route.isAffinityCycletourist());
		insertRoute.put("afinidadFamiliar", route.isAffinityFamily());
		insertRoute.put("desnivelBajada", route.getDropRate());
		insertRoute.put("desnivelSubida", route.getRiseRate());
		insertRoute.put("dificultad", route.getDifficulty());
		insertRoute.put("longitud", route.getDistance());
		insertRoute.put("tiempo", route.getDuration());
		insertRoute.put("longitudOrigen", route.getStartPoint().getLongitude());
		insertRoute.put("latitudOrigen", route.getStartPoint().getLatitude());
		insertRoute.put("longitudDestino", route.getEndPoint().getLongitude());
		insertRoute.put("latitudDestino", route.getEndPoint().getLatitude());
        insertRoute.put("precio", route.getPrice());
		insertRoute.put("timestamp", route.getTimestamp());
		insertedID=mDataBase.insert("Ruta", null, insertRoute);
		if(insertedID==-1){
			return false;
		}
		
		//Insertamos en RutaTraduccion la información de cada idioma soportado
		RouteInformation keyRoute;
		ContentValues insertRouteInformation;
		Iterator<Map.Entry<String, RouteInformation>> itRouteInformation;
		itRouteInformation=route.getRouteInformationMap().entrySet().iterator();
		while(itRouteInformation.hasNext()){
			keyRoute=itRouteInformation.next().getValue();
			insertRouteInformation=new ContentValues();
			insertRouteInformation.put("idRuta", route.getID());
			insertRouteInformation.put("idIdioma", keyRoute.getLanguage());
			insertRouteInformation.put("nombre", keyRoute.getName());
			insertRouteInformation.put("descripcion", keyRoute.getDescription());
			insertRouteInformation.put("municipio", keyRoute.getMunicipality());
			insertRouteInformation.put("provincia", keyRoute.getProvince());
            if(mDataBase.insert("RutaTraduccion", null, insertRouteInformation)==-1){
                return false;
            }
		}
		
		
		//Insertamos las imagenes de la ruta en la tabla Recurso
		//y cogemos esa clave para insertarla en la tabla ImagenesRuta
		for (Image image : route.getImageList()) {
			insertedID=-1;
			ContentValues insertar= new ContentValues();
			insertar.put("autor", image.getAuthor());
			insertar.put("idTipo", TYPE_FOR_RESOURCE_IMAGE);
			insertar.put("path", image.getPath());
			insertar.put("url", image.getUrl());
			insertedID=mDataBase.insert("Recurso", null, insertar);
			if (insertedID==-1){
				return false;
			}
			
			ContentValues insertar2= new ContentValues();
			insertar2.put("idRuta", route.getID());
			insertar2.put("idRecurso", insertedID);
			if (mDataBase.insert("ImagenesRuta", null, insertar2)==-1){
				return false;
			}
	
		}
		
		//Insertamos la ruta en la tabla RutasUsuario
		ContentValues insertRutasUsuario=new ContentValues();
		insertRutasUsuario.put("idRuta", route.getID());
		// A newly inserted route starts as not downloaded, with updateNotificado at 0.
		insertRutasUsuario.put("descargada", 0);
		insertRutasUsuario.put("updateNotificado", 0);
		if(mDataBase.insert("RutasUsuario", null, insertRutasUsuario)==-1){
			return false;
		}
	
		//Insertamos en recurso los videos y los audios de cada Poi y tomo su ID para insertar el poi en la tabla Poi
		PoiInformation poiInformation;
		Iterator<Map.Entry<String, PoiInformation>> itPoiInformation;
		long auxIdAudio,auxIdImage,auxIdVideo;
		// -1 means "no resource" for the current POI. It is turned into SQL NULL when the
		// PuntoInteres row is written.
		auxIdImage=auxIdVideo=auxIdAudio=-1;
		ContentValues insertRecursoAudio,insertRecursoVideo,insertRecursoTraduccion;
		for (Poi poi : route.getPoiList()) {
			// Every POI must have an entry for the current app language. Only that entry decides
			// whether audio and video resources are created, even though translations are written
			// for every language in the map.
			poiInformation=poi.getPoiInformationMap().get(DataManager.getSingleton().getLang());
			//Comprobamos si tiene audio y en caso de tenerlo lo insertamos en Recurso
			if(poiInformation.getAudioPath()!=null && poiInformation.getAudioPath().length()>0)
			{
				insertRecursoAudio=new ContentValues();
				insertRecursoAudio.put("idTipo", TYPE_FOR_RESOURCE_AUDIO);
				// The audio Recurso row holds only its type. The url and path for each language go
				// into RecursoTraduccion below.
				auxIdAudio=mDataBase.insert("Recurso", null, insertRecursoAudio);
				if(auxIdAudio==-1)
				{
					return false;
				}			
			}
			
			//Comprobamos si tiene video y en caso de tenerlo lo insertamos en Recurso
			if(poiInformation.getVideoPath()!=null && poiInformation.getVideoPath().length()>0)
			{
				insertRecursoVideo=new ContentValues();
				insertRecursoVideo.put("idTipo", TYPE_FOR_RESOURCE_VIDEO);
				auxIdVideo=mDataBase.insert("Recurso", null, insertRecursoVideo);
				if(auxIdVideo==-1)
				{
					return false;
				}	
				
			}
			//Para cada Poi debemos insertar toda la información en los recursos traducción, en función de los idiomas que tenga
			itPoiInformation=poi.getPoiInformationMap().entrySet().iterator();
			while(itPoiInformation.hasNext()){
				PoiInformation keyRoiInfo=itPoiInformation.next().getValue();
				if(auxIdAudio!=-1){
					insertRecursoTraduccion=new ContentValues();
					insertRecursoTraduccion.put("idRecurso", auxIdAudio);
					insertRecursoTraduccion.put("idIdioma", keyRoiInfo.getLanguage());
					// A translation row is written for every language of the POI, even when that
					// language's url or path is null.
					insertRecursoTraduccion.put("url", keyRoiInfo.getAudioURL());
					insertRecursoTraduccion.put("path", keyRoiInfo.getAudioPath());
					if(mDataBase.insert("RecursoTraduccion", null, insertRecursoTraduccion)==-1){
						return false;
					}
				}
				if(auxIdVideo!=-1){
					insertRecursoTraduccion=new ContentValues();
					insertRecursoTraduccion.put("idRecurso", auxIdVideo);
					insertRecursoTraduccion.put("idIdioma", keyRoiInfo.getLanguage());
					insertRecursoTraduccion.put("url", keyRoiInfo.getVideoURL());
					insertRecursoTraduccion.put("path", keyRoiInfo.getVideoPath());
					if(mDataBase.insert("RecursoTraduccion", null, insertRecursoTraduccion)==-1){
						return false;
					}
				}
				ContentValues insertPoiTraduccion=new ContentValues();
				insertPoiTraduccion.put("idPoi",  poi.getID());
				insertPoiTraduccion.put("idIdioma", keyRoiInfo.getLanguage());
				insertPoiTraduccion.put("nombre", keyRoiInfo.getName());
				insertPoiTraduccion.put("descripcion", keyRoiInfo.getDescription());
				if(mDataBase.insert("PuntoInteresTraduccion",null, insertPoiTraduccion)==-1)
				{
					return false;
				}
				
			}
			//insertamos en recurso la imagen de cada poi
			if(poi.getImage()!=null)
			{
					ContentValues insertPoiImage=new ContentValues();
					insertPoiImage.put("idTipo", TYPE_FOR_RESOURCE_IMAGE);
					insertPoiImage.put("url", poi.getImage().getUrl());
					insertPoiImage.put("path", poi.getImage().getPath());
					insertPoiImage.put("autor", poi.getImage().getAuthor());
					auxIdImage=mDataBase.insert("Recurso", null, insertPoiImage);
					if(auxIdImage==-1)
					{
						return false;
					}
				
			}
			//Una vez hemos obtenido los ID de audio y video insertados en recurso al igual que los id de las traducciones se insertan toda la informacion del poi en la tabla Poi
			ContentValues insertPuntoInteres=new ContentValues();
			insertPuntoInteres.put("_id", poi.getID());
			insertPuntoInteres.put("idRuta", route.getID());
			insertPuntoInteres.put("latitud", poi.getGeoposition().getLatitude());
			insertPuntoInteres.put("longitud", poi.getGeoposition().getLongitude());
			// NULL rather than -1 is stored, so the LEFT JOINs in requestRoute find no resource
			// for the POI.
			insertPuntoInteres.put("idImagen",(auxIdImage==-1)?null:auxIdImage);
			insertPuntoInteres.put("idVideo",(auxIdVideo==-1)?null:auxIdVideo);
			insertPuntoInteres.put("idAudio",(auxIdAudio==-1)?null:auxIdAudio);
			if(mDataBase.insert("PuntoInteres", null, insertPuntoInteres)==-1){
					return false;
			}
			//Reseteamos los campos ID para el siguiente poi
			auxIdAudio=-1;
			// All three ids are cleared before the next POI. Without this, a POI with no audio,
			// video or image would be linked to the previous POI's resource.
			auxIdImage=-1;
			auxIdVideo=-1;
					
		}
		
		return true;
		
	}
	
	/**
	 * Realiza una actualización de una ruta ya guardada en la base de datos; se actualizan los datos de la ruta,
	 * sus traducciones e imágenes, y los recursos de los poi se borran para insertarlos de nuevo
	 * @param route Objeto ruta con toda la información ya actualizada en el
	 * @return true si la actualización tiene éxito, false en caso contrario
	 */
	public boolean updateRoute(Route route){
		// This stays -1 when the route has no row, and then no map resource is updated.
		int idMap=-1;
		//Actualizamos la url y el path del mapa de la ruta
		String queryMap="SELECT idMapa FROM RUTA where _id = "+route.getID();
		Cursor cursorMap=mDataBase.rawQuery(queryMap, null);
		if(cursorMap!=null){
			if(cursorMap.moveToFirst()){
				do{
					idMap=cursorMap.getInt(0);
					ContentValues newMap= new ContentValues();
					newMap.put("url", route.getMapUrl());
			        newMap.put("path", route.getMapPath());
			        mDataBase.update("RECURSO", newMap, "_id = ?", new String[]{String.valueOf(idMap)});
				} while (cursorMap.moveToNext());
		
			}
			cursorMap.close();
		}
        //Actualizamos la ruta en la tabla Ruta
        ContentValues newRuta= new ContentValues();
        newRuta.put("idTipo", route.getType());
        newRuta.put("afinidadCicloturista", route.isAffinityCycletourist());
        newRuta.put("afinidadFamiliar", route.isAffinityFamily());
        newRuta.put("desnivelBajada", route.getDropRate());
        newRuta.put("desnivelSubida", route.getRiseRate());
        newRuta.put("dificultad", route.getDifficulty());
        newRuta.put("longitud", route.getDistance());
        newRuta.put("tiempo", route.getDuration());
        newRuta.put("longitudOrigen", route.getStartPoint().getLongitude());
        newRuta.put("latitudOrigen", route.getStartPoint().getLatitude());
        newRuta.put("longitudDestino", route.getEndPoint().getLongitude());
        newRuta.put("latitudDestino", route.getEndPoint().getLatitude());
        newRuta.put("timestamp", route.getTimestamp());

        // Only the listed columns change. precio and idPerfil keep the values written by
        // insertRoute.
        mDataBase.update("RUTA", newRuta, "_id = ?", new String[]{String.valueOf(route.getID())});

        // Actualizamos/insertamos la información asociada con la ruta para cada
        // uno de los idiomas soportados
        RouteInformation keyRoute;
        ContentValues insertRouteInformation;
        Iterator<Map.Entry<String, RouteInformation>> itRouteInformation = route.getRouteInformationMap().entrySet().iterator();
        while(itRouteInformation.hasNext()){
            keyRoute=itRouteInformation.next().getValue();
            insertRouteInformation=new ContentValues();
            insertRouteInformation.put("nombre", keyRoute.getName());
            insertRouteInformation.put("descripcion", keyRoute.getDescription());
            insertRouteInformation.put("municipio", keyRoute.getMunicipality());
            insertRouteInformation.put("provincia", keyRoute.getProvince());
            int result=0;
            // update returns the number of rows changed. 0 means this language has no translation
            // yet, so one is inserted below. Translations for languages missing from the map are
            // left in place.
            result=mDataBase.update("RutaTraduccion", insertRouteInformation, "idRuta = ? AND idIdioma = ?", new String[]{String.valueOf(route.getID()), keyRoute.getLanguage()});
            //Si no había información insertamos una nueva linea
            if(result==0){
                insertRouteInformation.put("idRuta", route.getID());
                insertRouteInformation.put("idIdioma", keyRoute.getLanguage());
                if(mDataBase.insert("RutaTraduccion", null, insertRouteInformation)==-1){
                    return false;
                }
            }

        }

        //Actualizamos/insertamos las imagenes de la ruta en la tabla Recurso
        //En caso de ser menos que las que ya se han insertado se borrarán o se insertarán en caso de ser más
        String queryImage="SELECT idRecurso FROM ImagenesRuta WHERE idRuta = "+route.getID();
        ContentValues insertPoiImage;
        Cursor cursorImage= mDataBase.rawQuery(queryImage, null);
        if(cursorImage != null){
            // Stored images are matched to new images by position: the n-th existing Recurso row
            // gets the n-th image of the list. With no stored rows every image is inserted.
            Iterator<Image> itImage=route.getImageList().iterator();
            if (cursorImage.moveToFirst() || itImage.hasNext()){
                int idImage;
                while(itImage.hasNext()){
                    Image image = itImage.next();
                    if(!cursorImage.isAfterLast()){
                        idImage=cursorImage.getInt(0);
                        insertPoiImage=new ContentValues();
                        insertPoiImage.put("autor", image.getAuthor());
                        insertPoiImage.put("path", image.getPath());
                        insertPoiImage.put("url", image.getUrl());
                        mDataBase.update("Recurso", insertPoiImage, "_id = ?", new String[]{String.valueOf(idImage)});
                    }
                    else
                    {
                        ContentValues insertar= new ContentValues();
                        insertar.put("autor", image.getAuthor());
                        insertar.put("idTipo", TYPE_FOR_RESOURCE_IMAGE);
                        insertar.put("path", image.getPath());
                        insertar.put("url", image.getUrl());
                        long insertedID=mDataBase.insert("Recurso", null, insertar);
                        ContentValues insertar2= new ContentValues();
                        insertar2.put("idRuta", route.getID());
                        insertar2.put("idRecurso", insertedID);
                        if (mDataBase.insert("ImagenesRuta", null, insertar2)==-1){
                            return false;
                        }
                    }

                    // Once the cursor is past its last row, each remaining image becomes a new
                    // Recurso row plus a new ImagenesRuta link.
                    cursorImage.moveToNext();

                }
                // Any rows still left in the cursor are stored images beyond the new count. They
                // are unlinked from the route and then deleted from Recurso.
                if(!cursorImage.isAfterLast()){
                    do{
                        mDataBase.delete("ImagenesRuta", "idRuta = ? AND idRecurso = ?", new String[]{String.valueOf(route.getID()),String.valueOf(cursorImage.getInt(0))});
                        mDataBase.delete("Recurso", "_id = ?", new String[]{String.valueOf(cursorImage.getInt(0))});
                    }while(cursorImage.moveToNext());
                }

            }
            cursorImage.close();
        }

        //Como la ruta ya ha sido actualizada con una nueva información actualizamos la columna updateNotificado en la tabla RutasUsuario
        ContentValues insertRutasUsuario=new ContentValues();
        // This resets updateNotificado to 0, the same value insertRoute writes for a new route.
        insertRutasUsuario.put("updateNotificado", 0);
        mDataBase.update("RutasUsuario", insertRutasUsuario,"idRuta = ?",new String[]{String.valueOf(route.getID())});
        //Borramos los recursos asociados con los poi para volver a insertarlos
        String removeTraduccionPoi="DELETE FROM RecursoTraduccion WHERE idRecurso in " +
                "(SELECT PuntoInteres.idAudio FROM PuntoInteres WHERE idRuta="+ route.getID() + " UNION SELECT idImagen FROM PuntoInteres WHERE idRuta="+ route.getID() + " UNION SELECT idVideo FROM PuntoInteres WHERE idRuta="+ route.getID()+")";
        // The old POI resources are found through the ids still stored in PuntoInteres. Both
        // deletes must therefore run before the loop below rewrites those columns. The
        // translations go first because they are also selected by those same resource ids.
        mDataBase.execSQL(removeTraduccionPoi);
        // SQLite table names are case-insensitive, so RECURSO is the same table as Recurso. After
        // this delete the old PuntoInteres rows still point at removed ids until the loop
        // overwrites or deletes them.
        String removeRecursoPoi="DELETE FROM Recurso WHERE RECURSO._id IN (SELECT PuntoInteres.idAudio FROM PuntoInteres WHERE idRuta="+ route.getID() + " UNION SELECT idImagen FROM PuntoInteres WHERE idRuta="+ route.getID() + " UNION SELECT idVideo FROM PuntoInteres WHERE idRuta="+ route.getID()+")";
        mDataBase.execSQL(removeRecursoPoi);
        String idsUpdatePoi="";

        for (Poi poi : route.getPoiList()) {
            // As in insertRoute, the POI needs an entry for the current app language, and only
            // that entry decides whether audio or video resources are created.
            String audioPath = poi.getPoiInformationMap().get(DataManager.getSingleton().getLang()).getAudioPath();
            String videoPath = poi.getPoiInformationMap().get(DataManager.getSingleton().getLang()).getVideoPath();
            long auxvideoID = -1;
            long auxAudioID = -1;
            long auxImageID = -1;
            if ((videoPath != null) && videoPath.length() > 0)
            {
                ContentValues valoresV = new ContentValues();
                valoresV.put("idTipo", TYPE_FOR_RESOURCE_VIDEO);
                auxvideoID = mDataBase.insert("Recurso", null, valoresV);
                if (auxvideoID == -1)
                {
                    return false;
                }
            }
            if ((audioPath != null) && audioPath.length() > 0)
            {
                ContentValues valoresA = new ContentValues();
                valoresA.put("idTipo", TYPE_FOR_RESOURCE_AUDIO);
                auxAudioID = mDataBase.insert("Recurso", null, valoresA);
                if (auxAudioID == -1)
                {
                    return false;
                }
            }


            Iterator<Map.Entry<String, PoiInformation>> itPoiInformation;
            itPoiInformation = poi.getPoiInformationMap().entrySet().iterator();
            while (itPoiInformation.hasNext())
            {
                PoiInformation poiInfo = itPoiInformation.next().getValue();
                if (auxAudioID != -1)
                {
                    ContentValues valoresAC = new ContentValues();
                    valoresAC.put("idRecurso", auxAudioID);
                    valoresAC.put("idIdioma", poiInfo.getLanguage());
                    valoresAC.put("url", poiInfo.getAudioURL());
                    valoresAC.put("path", poiInfo.getAudioPath());
                    if (mDataBase.insert("RecursoTraduccion", null, valoresAC) == -1)
                    {
                        return false;
                    }
                }
                if (auxvideoID != -1)
                {
                    ContentValues valoresVC = new ContentValues();
                    valoresVC.put("idRecurso", auxvideoID);
                    valoresVC.put("idIdioma", poiInfo.getLanguage());
                    valoresVC.put("url", poiInfo.getVideoURL());
                    valoresVC.put("path", poiInfo.getVideoPath());
                    if (mDataBase.insert("RecursoTraduccion", null, valoresVC) == -1)
                    {
                        return false;
                    }
                }


                //Intentamos actualizar el poiInformation para el idioma, en caso de no existir se inserta
                ContentValues insertPoiTraduccion = new ContentValues();
                insertPoiTraduccion.put("nombre", poiInfo.getName());
                insertPoiTraduccion.put("descripcion", poiInfo.getDescription());
                int result = mDataBase.update("PuntoInteresTraduccion", insertPoiTraduccion, "idPoi = ? AND idIdioma = ?", new String[]{String.valueOf(poi.getID()), poiInfo.getLanguage()});
                if (result == 0)
                {
                    insertPoiTraduccion.put("idPoi", poi.getID());
                    insertPoiTraduccion.put("idIdioma", poiInfo.getLanguage());
                    mDataBase.insert("PuntoInteresTraduccion", null, insertPoiTraduccion);
                }
            }
            if (poi.getImage() != null)
            {
                Image img = poi.getImage();
                ContentValues valores = new ContentValues();
                valores.put("idTipo", TYPE_FOR_RESOURCE_IMAGE);
                valores.put("url", img.getUrl());
                valores.put("path", img.getPath());
                valores.put("autor", img.getAuthor());
                auxImageID = mDataBase.insert("Recurso", null, valores);
                if (auxImageID == -1)
                {
                    return false;
                }
            }

            ContentValues valoresP = new ContentValues();
            valoresP.put("idRuta", route.getID());
            valoresP.put("latitud", poi.getGeoposition().getLatitude());
            valoresP.put("longitud", poi.getGeoposition().getLongitude());
            valoresP.put("idImagen", (auxImageID == -1) ? null : auxImageID);
            valoresP.put("idVideo", (auxvideoID == -1) ? null : auxvideoID);
            valoresP.put("idAudio", (auxAudioID == -1) ? null : auxAudioID);
            //Si el poi no existía se inserta
            if (mDataBase.update("PuntoInteres", valoresP, "_id = ?", new String[]{String.valueOf(poi.getID())}) == 0)
            {
                // update returns 0 when no row has this _id. The POI is then inserted with its own
                // id, keeping the same values.
                valoresP.put("_id", poi.getID());
                if (mDataBase.insert("PuntoInteres", null, valoresP) == -1)
                {
                    return false;
                }
            }
            idsUpdatePoi += "," + String.valueOf(poi.getID());
        }
        String queryRemovePoi= "";
        // An empty POI list gets its own branch so that no IN list is built without ids. In that
        // case every POI of this route is removed.
        if(!route.getPoiList().isEmpty()){
            //Se borran de la tabla PuntoInteresTraduccion las traducciones de los puntos de interes que ya no pertenecen a ninguna ruta
            idsUpdatePoi=idsUpdatePoi.replaceFirst(",","");
            // The leading comma is stripped, so the POI ids 3, 7 and 9 give ",3,7,9" and then
            // "3,7,9". A translation is kept if its POI is still in the route or belongs to
            // another route.
            queryRemovePoi="DELETE FROM PuntoInteresTraduccion WHERE idPoi NOT IN (" + idsUpdatePoi + ") AND idPoi NOT IN (SELECT _id FROM PuntoInteres WHERE idRuta!="+route.getID()+")";
            mDataBase.execSQL(queryRemovePoi);
            //Se borran de la tabla PuntoInteres los puntos de interes de la ruta que no han sido actualizados
            queryRemovePoi="DELETE FROM PuntoInteres WHERE _id NOT IN (" + idsUpdatePoi + ") AND idRuta="+route.getID();
            // The POIs dropped from the route lose only their rows here. Their resources were
            // already deleted before the loop.
            mDataBase.execSQL(queryRemovePoi);
        }
        else{
            // This removes the translations of every POI that is not in another route, including
            // all POIs of this one.
            queryRemovePoi="DELETE FROM PuntoInteresTraduccion WHERE idPoi NOT IN (SELECT _id FROM PuntoInteres WHERE idRuta!="+route.getID()+")";
            mDataBase.execSQL(queryRemovePoi);
            queryRemovePoi="DELETE FROM PuntoInteres WHERE idRuta="+route.getID();
            mDataBase.execSQL(queryRemovePoi);
        }

        return true;


	}

	/**
	 * Marca una ruta como cacheada en el sistema
	 * @param routeID id de la ruta que se va a marcar como cacheada
	 */
	public void cacheRoute(long routeID){
		ContentValues contentValues=new ContentValues();
		contentValues.put("descargada", 1);
		// SQLite table names are case-insensitive, so this updates RutasUsuario. If the route has
		// no row there, nothing changes.
		mDataBase.update("rutasUsuario", contentValues, "idRuta = ?", new String[]{String.valueOf(routeID)});
	}
	
	/**
	 * Marca una ruta como no cacheada en el sistema
	 * @param routeID id de la ruta que se va a marcar como no cacheada
	 */
	public void uncacheRoute(long routeID){
		ContentValues contentValues=new ContentValues();
		contentValues.put("descargada", 0);
		mDataBase.update("rutasUsuario", contentValues, "idRuta = ?", new String[]{String.valueOf(routeID)});
	}

    public void deleteAllData() {
        // Tables that refer to others come before the tables they refer to, and Recurso comes
        // last. A null where clause deletes every row.
        String[] tables={"Usuario","RutasUsuario","PuntoInteresTraduccion","ImagenesRuta","RutaTraduccion","RecursoTraduccion","PuntoInteres","Ruta","Recurso"};
        for (String table : tables) {
            mDataBase.delete(table,null,null);
        }
    }

}
