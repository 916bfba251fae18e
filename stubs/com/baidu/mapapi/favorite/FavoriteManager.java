// Stand-in for the Baidu map SDK: FavoriteManager, the device's store of favourite places, kept in
// memory for the life of the process.
package com.baidu.mapapi.favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {

	private static final FavoriteManager INSTANCE = new FavoriteManager();

	private final List<FavoritePoiInfo> pois = new ArrayList<>();
	private int lastId;

	public static FavoriteManager getInstance() {
		return INSTANCE;
	}

	// The store lives in memory, so there is nothing to open or release.
	public void init() {
	}

	public void destroy() {
	}

	public List<FavoritePoiInfo> getAllFavPois() {
		return new ArrayList<>(pois);
	}

	public void add(FavoritePoiInfo poi) {
		poi.id = String.valueOf(++lastId);
		pois.add(poi);
	}

	public void updateFavPoi(String id, FavoritePoiInfo poi) {
		for (int i = 0; i < pois.size(); i++) {
			if (pois.get(i).id.equals(id)) {
				poi.id = id;
				pois.set(i, poi);
			}
		}
	}
}
