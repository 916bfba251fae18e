/*
 * Lets the user pick an address in the current city and returns it to the caller. Typing in the
 * search box runs a city POI search. A map long-press, a marker drag, a stored favorite or a
 * one-time location fix all go through moveTo, which drops a draggable marker and reverse-geocodes
 * the point. Both search callbacks replace the shared poiList that backs the list adapter. Tapping
 * a row stores that point as the favorite and finishes with the address, latitude and longitude as
 * string extras.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.favorite.FavoriteManager;
import com.baidu.mapapi.favorite.FavoritePoiInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.adapter.PoiAdapter;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细地址填写界面
 *
 */
public class AddressActivity extends SwipeBackActivity implements View.OnClickListener, BaiduMap.OnMapLongClickListener, BaiduMap.OnMarkerDragListener {

    private ImageView backButton;
    private EditText searchEdit;
    private ListView resultList;

    private ImageView clearButton;

    private InputMethodManager inputMethodManager;
    private PoiSearch poiSearch;
    GeoCoder geoCoder;

    private List<PoiInfo> poiList;
    private PoiAdapter adapter;
    /**
     * Holds the last chosen address; the text watcher starts no search for text equal to it.
     */
    private String lastKeyword = "";

    private BaiduMap baiduMap;
    /**
     * The point most recently passed to showLocation; favorites are saved at this point.
     */
    private LatLng currentLatLng;
    private FavoriteManager favoriteManager;
    /**
     * The single favorite this screen reads and rewrites; null until one is loaded from the
     * manager or first added.
     */
    private FavoritePoiInfo favoritePoi;

    /**
     * Created only by startLocation, so it stays null when a stored favorite already exists.
     */
    private LocationClient locationClient = null;
    private MapView mapView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_address);

        // Views must be found before listeners are bound and before initSearch, which also sets up
        // the map through initMap.
        findViews();
        bindClickListeners();
        initSearch();
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        clearButton = (ImageView) findViewById(R.id.ic_del);
        resultList = (ListView) findViewById(R.id.lv);
        searchEdit = (EditText) findViewById(R.id.et_search);
        mapView = (MapView) findViewById(R.id.bmapView);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        // The title shows the same city that the keyword search is limited to.
        tvTitle.setText(TeacherContext.getInstance().city);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    private void initSearch() {
        // The adapter keeps this same list, so the callbacks below change it in place and then
        // call notifyDataSetChanged.
        poiList = new ArrayList<PoiInfo>();
        adapter = new PoiAdapter(this, poiList);
        resultList.setAdapter(adapter);

        // The geocoder is created before initMap runs, because initMap may call moveTo, which
        // starts a reverse geocode at once.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
                // A null or failed result (no location) shows a toast and leaves the list as it was.
                if (res == null || res.getLocation() == null) {
                    UiHelper.getInstance().showToast("未找到附近的描述信息，请重新选择位置");
                    return;
                }
                // 以选择地址为第一项
                PoiInfo info = new PoiInfo();
                info.name = res.getAddress();
                info.location = res.getLocation();

                if (info.hasCaterDetails) {
                    ReverseGeoCodeResult.AddressComponent component = res.getAddressDetail();
                    info.address = component.city + " " + component.street + " " + component.streetNumber;
                } else {
                    info.address = res.getAddress();
                }

                // The list is replaced, not appended: a point with three nearby POIs gives four
                // rows, with the picked point first.
                poiList.clear();
                poiList.add(info);
                if (res.getPoiList() != null) {
                    poiList.addAll(res.getPoiList());
                    if (poiList.size() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }
        });

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult result) {
                // Each keyword result replaces the list; a null POI list leaves it empty and hides
                // the clear button.
                poiList.clear();
                if (result.getAllPoi() != null) {
                    poiList.addAll(result.getAllPoi());
                }
                if (poiList.size() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult res) {

            }

        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keyword = editable.toString();
                // Text equal to lastKeyword is skipped, so putting the chosen address into the box
                // after a tap starts no new search. Empty text, such as the clear button sets, is
                // skipped too.
                if (!lastKeyword.equals(keyword) && !"".equals(keyword)) {
                    // Asks for up to 20 POIs a page, limited to the current city.
                    poiSearch.searchInCity((new PoiCitySearchOption()).city(TeacherContext.getInstance().city)
                            .keyword(keyword).pageCapacity(20));
                }
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo info = poiList.get(position);
                // lastKeyword is set before setText, so the text watcher sees the same string and
                // does not search.
                lastKeyword = info.address;
                // moveTo sets currentLatLng to this row's location, which the favorite below
                // stores; for a null location moveTo returns and the earlier point is kept.
                moveTo(info.location);
                searchEdit.setText(lastKeyword);
                //保存当前地址
                if (favoritePoi != null) {
                    // 更新地址
                    favoritePoi.pt(currentLatLng).addr(lastKeyword);
                    favoriteManager.updateFavPoi(favoritePoi.getID(), favoritePoi);
                } else {
                    favoritePoi = new FavoritePoiInfo().poiName("我的地址").pt(currentLatLng).addr(lastKeyword);
                    favoriteManager.add(favoritePoi);
                }
                hideKeyboard();
                // The caller gets the address plus latitude and longitude as decimal strings; for
                // example, "" + 31.2 gives "31.2".
                Intent intent = new Intent();
                intent.putExtra("address", lastKeyword);
                intent.putExtra("lat", "" + info.location.latitude);
                intent.putExtra("lon", "" + info.location.longitude);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        initMap();
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerDragListener(this);
        baiduMap.setOnMapLongClickListener(this);
        // 获取历史收藏地址
        favoriteManager = FavoriteManager.getInstance();
        // The manager is initialised before getAllFavPois reads the stored entries.
        favoriteManager.init();

        List<FavoritePoiInfo> infos = favoriteManager.getAllFavPois();
        // With a stored favorite the map centres on its point and no location request is made;
        // otherwise a fix from the device is requested.
        if (infos != null && infos.size() > 0) {
            // 取出历史第一条
            favoritePoi = infos.get(0);
            moveTo(favoritePoi.getPt());
        } else {
            startLocation();
        }

    }

    private void startLocation() {
        // Requests a high-accuracy fix in the map's own bd09ll coordinates, so the result can go
        // to moveTo without conversion.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // A scan span of 0 asks for no periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS

        option.setLocationNotify(false);
        // 设置是否当GPS有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);
        // 设置需要位置语义化结果
        option.setIsNeedLocationPoiList(true);
        // 设置需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
        locationClient.start();
    }

    public BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Network-based and GPS fixes are used; any other result calls start on the client,
            // which is still started, so no further result comes.
            if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                moveTo(latLng);
                // Stopping after the first network or GPS fix keeps later fixes from moving the
                // marker again.
                locationClient.stop();
            } else {
                locationClient.start();
            }
        }
    };

    private void moveTo(LatLng latLng) {
        // Every caller passes a point already in map coordinates, so no conversion is requested.
        showLocation(latLng, false);
    }


    private void showLocation(LatLng latLng, boolean isFromBaidu) {
        if (latLng == null) {
            return;
        }
        // Records the point and asks for its address and nearby POIs; these arrive later in
        // onGetReverseGeoCodeResult.
        currentLatLng = latLng;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
        // Clearing every overlay first keeps exactly one marker on the map.
        baiduMap.clear();

        LatLng showLatLng;
        // When isFromBaidu is true, only the drawn marker and the camera use the converted point;
        // the reverse geocode and currentLatLng keep the point as given.
        if (isFromBaidu) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.coord(latLng);
            converter.from(CoordinateConverter.CoordType.COMMON);
            showLatLng = converter.convert();
        } else {
            showLatLng = currentLatLng;
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        // The marker is draggable, and onMarkerDragEnd feeds its new position back into moveTo.
        OverlayOptions option = new MarkerOptions().position(showLatLng).icon(bitmap).zIndex(4).draggable(true);
        baiduMap.addOverlay(option);

        // Animates the camera to centre on the point at zoom level 17.
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(showLatLng, 17);
        baiduMap.animateMapStatus(statusUpdate);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // Back leaves without setResult, so the caller sees a cancelled result.
                hideKeyboard();
                finish();
                break;
            case R.id.tv_save:
                // Saving requires a point; a new favorite made here has a name and a point but no
                // address.
                if (currentLatLng != null) {
                    if (favoritePoi != null) {
                        favoritePoi.pt(currentLatLng);
                        favoriteManager.updateFavPoi(favoritePoi.getID(), favoritePoi);
                    } else {
                        favoritePoi = new FavoritePoiInfo().poiName("我的地址").pt(currentLatLng);
                        favoriteManager.add(favoritePoi);
                    }
                    hideKeyboard();
                    finish();
                } else {
                    UiHelper.getInstance().showToast("地址不能为空");
                }
                break;
            case R.id.ic_del://清除文字
                // Clearing the box empties the list at once; the text watcher ignores the empty
                // text, so no search is sent.
                hideKeyboard();
                searchEdit.setText("");
                poiList.clear();
                clearButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The geocoder, POI search, location client and favorite manager are released here.
        geoCoder.destroy();
        poiSearch.destroy();
        // The client exists only if startLocation ran, and it is stopped only while it is still
        // running.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        if (favoriteManager != null) {
            favoriteManager.destroy();
        }
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 启动地址选择界面
     */
    public static void start(Activity activity, int requestCode) {
        // The caller's onActivityResult receives this request code, with the "address", "lat" and
        // "lon" extras on RESULT_OK.
        Intent intent = new Intent(activity, AddressActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dropping the marker reverse-geocodes its new spot and redraws it there.
        moveTo(marker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMapLongClick(LatLng point) {
        // A long-press moves the marker to the pressed point and lists that point's address and
        // nearby POIs.
        moveTo(point);
    }

    public boolean hideKeyboard() {
        // Returns true when the keyboard was active for the search box and a hide was requested.
        boolean visible = inputMethodManager.isActive(searchEdit);
        if (visible) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        return visible;
    }

}
