/*
 * Fetches travel content from a server over HTTP GET and turns the JSON replies into the app's
 * entity objects, and also posts user feedback. Each fetch method checks NetworkManager first,
 * adds query parameters to a base URL from Urls, sends the request through HttpUtil, and passes a
 * non-empty body to one of the static parsers below. All fetch methods are synchronized on the
 * instance, so calls through one Requests object run one at a time. Null is the common failure
 * signal: no network, an empty body, an exception or an unusable reply all reach the caller as
 * null.
 */
package com.briberix.wayou.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draveza.util.DebugUtil;
import com.draveza.util.HttpUtil;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.R;
import com.briberix.wayou.db.CityDAO;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.Card;
import com.briberix.wayou.entity.CityMap;
import com.briberix.wayou.entity.Country;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.entity.MapFlag;
import com.briberix.wayou.entity.PageRequest;
import com.briberix.wayou.entity.Servicer;
import com.briberix.wayou.utils.upgrade.UpgradeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Networking requests.
 */
public class Requests {

    /**
     * Log tag for every DebugUtil call in this class, including the calls made from the static
     * parsers.
     */
    private static final String TAG = Requests.class.getSimpleName();

    /**
     * Used for the manifest meta-data lookup in getServicerList and for the telephony and package
     * services in advance.
     */
    private Context context;
    private NetworkManager networkManager;

    public Requests(Context context) {
        this.context = context;

        // Created once per Requests object. Each fetch asks it for connectivity before building
        // the URL. When it reports no network, the method returns its initial null without sending
        // anything.
        networkManager = new NetworkManager(context);
    }

    /**
     * 获取导游列表
     */
    public synchronized List<Servicer> getServicerList() {
        // Only this request adds an app key, read from the application's manifest meta-data. The
        // reply must be a top-level JSON array for parseServicer to return a list.
        String url = Urls.URL_GET_SERVICER_LIST;
        List<Servicer> servicers = null;

        if (networkManager.isNetworkAvailable()) {
            String zalteTro_key = Utils.readAppMetaData(context, "com.zaltetro.lib.appkey");
            url = url + "?appkey=" + zalteTro_key;

            // Any exception from the request or the parser is logged and turned into null, so
            // callers cannot tell a network failure from an empty reply.
            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                // A null or empty body skips parsing and leaves servicers null. TextUtils.isEmpty
                // covers both cases.
                if (!TextUtils.isEmpty(str)) {
                    servicers = parseServicer(str);
                    // The raw reply is logged only after parsing. A JSONException inside
                    // parseServicer is handled there and never reaches this catch.
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return servicers;
    }

    /**
     * 获取地图上标记点信息
     */
    public synchronized CityMap getMapFlags(int cityCode) {
        String url = Urls.URL_GET_MAPFLAG_LIST;
        CityMap cityMap = null;

        if (networkManager.isNetworkAvailable()) {
            // The city code is sent as id, and type is always all.
            url = url + "?id=" + cityCode + "&type=all";

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    // parseMapFlag returns null when the reply has no flags. A city with a center
                    // point but an empty map array therefore still gives null here.
                    cityMap = parseMapFlag(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return cityMap;
    }

    /**
     * 获取景区详情
     */
    public synchronized GeneralEntity getScenicDetail(int scenicId) {
        // The reply is a single JSON object read by parseGeneralEntity. That fills the description
        // and the six-key details map.
        String url = Urls.URL_GET_SCENIC_DETAIL;
        GeneralEntity generalEntity = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + scenicId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntity = parseGeneralEntity(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntity;
    }

    /**
     * 获取交通列表
     */
    public synchronized List<GeneralEntity> getTraffics(int cityId) {
        // Traffic, tips, routes and entries all use parseGeneralEntityList. Their items take
        // content from the content key and carry no details map. Only the base URL differs between
        // these methods.
        String url = Urls.URL_GET_TRAFFIC_LIST;
        List<GeneralEntity> generalEntityList = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + cityId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntityList = parseGeneralEntityList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntityList;
    }

    /**
     * 获取贴士列表
     */
    public synchronized List<GeneralEntity> getTips(int cityId) {
        // Same request and parse path as getTraffics, against the tips URL.
        String url = Urls.URL_GET_TIPS_LIST;
        List<GeneralEntity> generalEntityList = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + cityId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntityList = parseGeneralEntityList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntityList;
    }

    /**
     * 获取路线列表
     */
    public synchronized List<GeneralEntity> getRoutes(int cityId) {
        // Same request and parse path as getTraffics, against the route URL.
        String url = Urls.URL_GET_ROUTE_LIST;
        List<GeneralEntity> generalEntityList = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + cityId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntityList = parseGeneralEntityList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntityList;
    }

    /**
     * 获取一组城市照片列表
     */
    public synchronized List<Card> getCards(int... cityId) {
        // Takes any number of city ids and asks for the cards of all of them in one request.
        String url = Urls.URL_GET_CARD_LIST;
        List<Card> cards = null;

        if (networkManager.isNetworkAvailable()) {
            // With a null or empty id array, no request is sent and the method returns null even
            // when the network is up.
            if (cityId != null && cityId.length > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i : cityId) {
                    buffer.append(i).append("-");
                }
                // The ids are joined with dashes and the trailing dash is then cut off. For ids 3
                // and 7 the loop builds 3-7- and the delete leaves 3-7. A single id 5 goes from 5-
                // to 5.
                buffer.delete(buffer.lastIndexOf("-"), buffer.length());
                url = url + "?ids=" + buffer.toString();

                try {
                    String str = HttpUtil.sendDataToServerByGet(url);

                    if (!TextUtils.isEmpty(str)) {
                        cards = parseCard(str);
                        DebugUtil.debug(TAG, str);
                    }
                } catch (Exception e) {
                    DebugUtil.error(TAG, e.getMessage());
                    return null;
                }
            }
        }

        return cards;
    }

    /**
     * 获取照片卡详情（照片 URL）
     */
    public synchronized String getCardDetail(int cardId) {
        // Returns only the url field of the reply, not a parsed entity.
        String url = Urls.URL_GET_CARD_DETAIL;
        String cardUrl = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + cardId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonObject = new JSONObject(str); // 返回 JSON 对象
                    // When url is absent, optString returns an empty string rather than null. So
                    // null here means only no network, an empty body or a failed parse.
                    cardUrl = jsonObject.optString("url"); // 解析 key 为 URL 的值
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return cardUrl;
    }

    /**
     * 获取娱乐列表
     */
    public synchronized List<GeneralEntity> getRecreations(int cityId) {
        // Recreations go through parseRecreationList, unlike the other city lists. Each item is
        // read with description as content plus the details map.
        String url = Urls.URL_GET_RECREATION_LIST;
        List<GeneralEntity> generalEntityList = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + cityId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntityList = parseRecreationList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntityList;
    }

    /**
     * 获取美食列表
     */
    public synchronized PageRequest getFoods(int cityId) {
        String url = Urls.URL_GET_FOOD_LIST;
        PageRequest pageRequest = null;

        if (networkManager.isNetworkAvailable()) {
            // Sends the same pn and cn values on every call, 0 and 30. A caller has no way to
            // change them, so every call sends the same query for a given city.
            url = new StringBuilder(url).append("?id=").append(cityId)
                    .append("&pn=").append(0)
                    .append("&cn=").append(30)
                    .toString();

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    // parseFoodList has three outcomes. It returns null when total is positive but
                    // the scenics array is missing or empty. It returns a PageRequest with no
                    // result list when total is zero or less. Otherwise the result list is
                    // attached.
                    pageRequest = parseFoodList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return pageRequest;
    }

    /**
     * 获取当前软件的最新版本
     */
    public synchronized UpgradeInfo getLastVersion() {
        // Sends no query parameters. The reply fills the object returned by UpgradeInfo.get()
        // rather than a new one.
        UpgradeInfo info = null;
        String url = Urls.URL_GET_VERSION;

        if (networkManager.isNetworkAvailable()) {
            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    info = parseVersion(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return info;
    }

    /**
     * 获取购物列表
     */
    public synchronized PageRequest getShops(int cityId) {
        String url = Urls.URL_GET_SHOP_LIST;
        PageRequest pageRequest = null;

        if (networkManager.isNetworkAvailable()) {
            // Uses the same fixed pn and cn values as getFoods. parseShopList then reads the items
            // from the shops array, not from scenics.
            url = new StringBuilder(url).append("?id=").append(cityId)
                    .append("&pn=").append(0)
                    .append("&cn=").append(30)
                    .toString();

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    pageRequest = parseShopList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return pageRequest;
    }

    /**
     * 获取入口列表
     */
    public synchronized List<GeneralEntity> getEntries(int cityId) {
        // Same request and parse path as getTraffics, against the entry list URL.
        String url = Urls.URL_GET_ENTRY_LIST;
        List<GeneralEntity> generalEntityList = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + cityId;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntityList = parseGeneralEntityList(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntityList;
    }

    /**
     * 获取购物列表详情
     */
    public synchronized GeneralEntity getShopDetail(int id) {
        // Shop, food and scenic details all go through parseGeneralEntity, so all three share the
        // same six detail keys.
        String url = Urls.URL_GET_SHOP_DETAIL;
        GeneralEntity generalEntity = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + id;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntity = parseGeneralEntity(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntity;
    }

    /**
     * 获取美食详情
     */
    public synchronized GeneralEntity getFoodDetail(int id) {
        // Same shape as getShopDetail, against the food detail URL.
        String url = Urls.URL_GET_FOOD_DETAIL;
        GeneralEntity generalEntity = null;

        if (networkManager.isNetworkAvailable()) {
            url = url + "?id=" + id;

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    generalEntity = parseGeneralEntity(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return generalEntity;
    }

    /**
     * 获取推荐的城市列表
     */
    public synchronized List<Destination> getRecommendCities() {
        // Sends no query parameters. Each element of the returned array becomes a Destination
        // built from id, title and pic.
        String url = Urls.URL_GET_RECOMMEND_LIST;
        List<Destination> destinations = null;

        if (networkManager.isNetworkAvailable()) {

            try {
                String str = HttpUtil.sendDataToServerByGet(url);

                if (!TextUtils.isEmpty(str)) {
                    destinations = parseCities(str);
                    DebugUtil.debug(TAG, str);
                }
            } catch (Exception e) {
                DebugUtil.error(TAG, e.getMessage());
                return null;
            }
        }

        return destinations;
    }

    /**
     * 提交建议至服务器
     */
    public synchronized JSONObject advance(String advance, String contact) {
        // Posts the feedback text and contact along with the app version, device model and device
        // id. Returns the server reply as a JSON object, or null on any failure.
        String url = Urls.URL_SUBMIT_ADVANCE;
        JSONObject jsonObject = null;

        if (networkManager.isNetworkAvailable()) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                PackageManager packageManager = context.getPackageManager();
                // versionCode stays 1 only if getPackageInfo returns null. If the package is not
                // found, NameNotFoundException is thrown instead and the catch below returns null.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                int versionCode = 1;
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
                // The keys and values arrays are matched by index, so a new field must go at the
                // same position in both. version pairs with versionCode, mobile with model and
                // product, user with the device id, content with the advice text and email with
                // the contact.
                String[] keys = new String[]{"version", "mobile", "user", "content", "email"};
                // The mobile value joins two build strings, so model X and product Y give X->Y.
                // getDeviceId throws SecurityException when the app lacks phone-state permission.
                // The catch then returns null and nothing is posted.
                String[] values = new String[]{versionCode + "", Build.MODEL + "->" + Build.PRODUCT, telephonyManager.getDeviceId(), advance, contact};

                String str = HttpUtil.sendDataToServerByPost(url, keys, values);
                // Nothing checks for an empty reply before parsing. An empty or non-JSON reply
                // throws JSONException and the method returns null.
                jsonObject = new JSONObject(str);
            } catch (Exception e) {
                // Errors here go to printStackTrace, not DebugUtil, so they do not appear under
                // TAG.
                e.printStackTrace();
                jsonObject = null;
            }
        }

        return jsonObject;
    }

    /**
     * Reads a top-level JSON array. Name and nick both come from the kefu_name key, and every
     * servicer gets the same drawable icon. Returns null for an empty array or for text that is
     * not a JSON array. Elements that are not objects are skipped, so the list can be shorter than
     * the array.
     */
    public static List<Servicer> parseServicer(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<Servicer> servicers = new ArrayList<Servicer>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Servicer servicer = new Servicer();
                        servicer.setName(jsonObject.optString("kefu_name"));
                        servicer.setNick(jsonObject.optString("kefu_name"));
                        servicer.setIcon(R.drawable.icon_country2);

                        servicers.add(servicer);
                    }
                }

                return servicers;
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Reads one object holding a center lat and lng and a map array of flags. The whole result is
     * null unless that array has at least one element, so a center with no flags is discarded.
     */
    public static CityMap parseMapFlag(String result) {
        try {
            CityMap cityMap = new CityMap();
            JSONObject jsonObject = new JSONObject(result);

            // 地图中心点
            cityMap.setLat(jsonObject.optDouble("lat"));
            // optDouble returns NaN when a coordinate key is missing, and the NaN is stored as it
            // is for both the center and each flag.
            cityMap.setLng(jsonObject.optDouble("lng"));

            // flag 集合
            JSONArray jsonArray = jsonObject.optJSONArray("map");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<MapFlag> medias = new ArrayList<MapFlag>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        MapFlag mapFlag = new MapFlag();
                        mapFlag.setId(obj.optInt("id"));
                        mapFlag.setName(obj.optString("name"));
                        mapFlag.setPicUrl(obj.optString("pic"));
                        mapFlag.setLat(obj.optDouble("lat"));
                        mapFlag.setLng(obj.optDouble("lng"));
                        mapFlag.setFlagType(obj.optInt("flag"));
                        mapFlag.setContent(obj.optString("description"));

                        // rating is read as a string and then parsed. A number 4.5 and a string
                        // "4.5" both become 4.5f. A missing key gives an empty string, which
                        // Float.valueOf rejects, so the score stays 0.
                        String star = obj.optString("rating");
                        float score = 0;
                        try {
                            score = Float.valueOf(star);
                        } catch (NumberFormatException ignored) {
                        }
                        mapFlag.setRating(score);

                        medias.add(mapFlag);
                    }
                }

                // The flag list keeps the array order, with non-object elements left out.
                cityMap.setFlags(medias);
                return cityMap;
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Parses a paged country list in which each country carries a cities array. Each city is
     * marked selected when CityDAO already returns a row for its citId, which costs one database
     * lookup per city. The Context is needed only to open the DAO.
     */
    public static PageRequest parseCountryAndCity(Context context, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            PageRequest pageRequest = new PageRequest();
            pageRequest.setTotal(jsonObject.optInt("total"));
            pageRequest.setEnd(jsonObject.optBoolean("isEnd"));

            // There are three outcomes. A total of zero or less returns the PageRequest with only
            // total and isEnd set. A positive total with a missing or empty countries array
            // returns null. Otherwise the parsed countries are attached.
            int total = pageRequest.getTotal();
            if (total > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("countries");
                if (jsonArray != null && jsonArray.length() > 0) {
                    CityDAO dao = new CityDAO(context);
                    List<Country> countries = new ArrayList<Country>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            Country country = new Country();
                            country.setId(obj.optInt("couId"));
                            country.setName(obj.optString("couName"));
                            country.setImageUrl(obj.optString("couUrl"));

                            // A country whose cities array is missing or empty is still added,
                            // with no city list set on it.
                            JSONArray cityArray = obj.optJSONArray("cities");
                            if (cityArray != null && cityArray.length() > 0) {
                                List<Country.City> cities = new ArrayList<Country.City>();

                                for (int j = 0; j < cityArray.length(); j++) {
                                    JSONObject cityObj = cityArray.optJSONObject(j);
                                    if (cityObj != null) {
                                        Country.City city = new Country.City();
                                        city.setId(cityObj.optInt("citId"));
                                        city.setName(cityObj.optString("citName"));
                                        city.setImageUrl(cityObj.optString("citUrl"));
                                        // The DAO result decides only the selected flag. Every
                                        // city is added either way.
                                        if (dao.getCity(cityObj.optInt("citId")) == null) {
                                            city.setSelected(false);
                                        } else {
                                            city.setSelected(true);
                                        }

                                        cities.add(city);
                                    }
                                }

                                country.setCities(cities);
                            }
                            countries.add(country);
                        }
                    }

                    // Non-object entries are skipped, so the country list can be shorter than the
                    // array and shorter than total.
                    pageRequest.setResultList(countries);
                    return pageRequest;
                }
                return null;
            }
            // 无数据时仍返回分页信息
            return pageRequest;
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 解析类似：
     * <p/>
     * "total": 10,
     * "isEnd": false,
     * "scenics":
     */
    public static PageRequest parseGridPage(String result) {
        // Follows the same three outcomes as parseCountryAndCity. {"total":0} gives a PageRequest
        // with no list, and {"total":4,"scenics":[]} gives null. Otherwise each object in scenics
        // becomes a BaseGridEntity.
        try {
            JSONObject jsonObject = new JSONObject(result);
            PageRequest pageRequest = new PageRequest();
            pageRequest.setTotal(jsonObject.optInt("total"));
            pageRequest.setEnd(jsonObject.optBoolean("isEnd"));

            int total = pageRequest.getTotal();
            if (total > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("scenics");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<BaseGridEntity> baseGridEntityList = new ArrayList<BaseGridEntity>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            BaseGridEntity baseGridEntity = new BaseGridEntity();

                            baseGridEntity.setId(obj.optInt("id"));
                            baseGridEntity.setName(obj.optString("name"));
                            baseGridEntity.setPicUrl(obj.optString("pic"));
                            baseGridEntity.setLat(obj.optDouble("lat"));
                            baseGridEntity.setLng(obj.optDouble("lng"));
                            // A missing width or height becomes 0 through optInt, and missing
                            // coordinates become NaN.
                            baseGridEntity.setPicWidth(obj.optInt("width"));
                            baseGridEntity.setPicHeight(obj.optInt("height"));
                            baseGridEntity.setContent(obj.optString("description"));

                            baseGridEntityList.add(baseGridEntity);
                        }
                    }

                    pageRequest.setResultList(baseGridEntityList);
                    return pageRequest;
                }
                return null;
            }
            return pageRequest;
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 解析类似：
     * <p/>
     * "total": 10,
     * "isEnd": false,
     * "scenics"
     */
    public static PageRequest parseFoodList(String result) {
        // Reads exactly what parseGridPage reads, including the scenics key. A food reply must
        // therefore list its items under scenics.
        try {
            JSONObject jsonObject = new JSONObject(result);
            PageRequest pageRequest = new PageRequest();
            pageRequest.setTotal(jsonObject.optInt("total"));
            pageRequest.setEnd(jsonObject.optBoolean("isEnd"));

            int total = pageRequest.getTotal();
            if (total > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("scenics");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<BaseGridEntity> baseGridEntityList = new ArrayList<BaseGridEntity>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            BaseGridEntity baseGridEntity = new BaseGridEntity();

                            baseGridEntity.setId(obj.optInt("id"));
                            baseGridEntity.setName(obj.optString("name"));
                            baseGridEntity.setPicUrl(obj.optString("pic"));
                            baseGridEntity.setLat(obj.optDouble("lat"));
                            baseGridEntity.setLng(obj.optDouble("lng"));
                            baseGridEntity.setPicWidth(obj.optInt("width"));
                            baseGridEntity.setPicHeight(obj.optInt("height"));
                            baseGridEntity.setContent(obj.optString("description"));

                            baseGridEntityList.add(baseGridEntity);
                        }
                    }

                    pageRequest.setResultList(baseGridEntityList);
                    return pageRequest;
                }
                return null;
            }
            return pageRequest;
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 解析类似：
     * <p/>
     * "total": 10,
     * "isEnd": false,
     * "shops"
     */
    public static PageRequest parseShopList(String result) {
        // Same mapping as parseGridPage, except the items come from the shops array. A reply with
        // a positive total that puts its items under scenics gives null.
        try {
            JSONObject jsonObject = new JSONObject(result);
            PageRequest pageRequest = new PageRequest();
            pageRequest.setTotal(jsonObject.optInt("total"));
            pageRequest.setEnd(jsonObject.optBoolean("isEnd"));

            int total = pageRequest.getTotal();
            if (total > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("shops");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<BaseGridEntity> baseGridEntityList = new ArrayList<BaseGridEntity>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            BaseGridEntity baseGridEntity = new BaseGridEntity();

                            baseGridEntity.setId(obj.optInt("id"));
                            baseGridEntity.setName(obj.optString("name"));
                            baseGridEntity.setPicUrl(obj.optString("pic"));
                            baseGridEntity.setLat(obj.optDouble("lat"));
                            baseGridEntity.setLng(obj.optDouble("lng"));
                            baseGridEntity.setPicWidth(obj.optInt("width"));
                            baseGridEntity.setPicHeight(obj.optInt("height"));
                            baseGridEntity.setContent(obj.optString("description"));

                            baseGridEntityList.add(baseGridEntity);
                        }
                    }

                    pageRequest.setResultList(baseGridEntityList);
                    return pageRequest;
                }
                return null;
            }
            return pageRequest;
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 解析类似：
     * <p/>
     * "id",
     * "title",
     * "description",
     * "pic",
     * "english_title",
     * "address",
     * "transport",
     * "price",
     * "tel",
     * "trip_time"
     */
    public static GeneralEntity parseGeneralEntity(String result) {
        // Reads one object. description fills content, and six more keys fill the details map.
        // Each missing key is stored as an empty string, so the map always holds all six keys.
        GeneralEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The entity is created only after the JSONObject parse succeeds, so malformed text
            // returns null. After that point the opt getters do not throw, so a complete entity is
            // returned.
            entity = new GeneralEntity();

            entity.setId(jsonObject.optInt("id"));
            entity.setTitle(jsonObject.optString("title"));
            entity.setContent(jsonObject.optString("description"));
            entity.setPic(jsonObject.optString("pic"));

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("english_title", jsonObject.optString("english_title"));
            map.put("address", jsonObject.optString("address"));
            map.put("transport", jsonObject.optString("transport"));
            map.put("price", jsonObject.optString("price"));
            map.put("tel", jsonObject.optString("tel"));
            map.put("trip_time", jsonObject.optString("trip_time"));
            entity.setDetails(map);
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
        }

        return entity;
    }

    /**
     * Like parseGeneralEntity, except content comes from the content key instead of description
     * and no details map is set.
     */
    public static GeneralEntity parseContentEntity(String result) {
        GeneralEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            entity = new GeneralEntity();

            entity.setId(jsonObject.optInt("id"));
            entity.setTitle(jsonObject.optString("title"));
            entity.setContent(jsonObject.optString("content"));
            entity.setPic(jsonObject.optString("pic"));
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
        }

        return entity;
    }

    /**
     * Each object element is turned back into text and parsed again by parseContentEntity. Because
     * the element was already valid JSON, that second parse succeeds and each object element adds
     * one entity.
     */
    public static List<GeneralEntity> parseGeneralEntityList(String result) {
        try {
            // An empty array returns null, not an empty list, as in every list parser here.
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<GeneralEntity> generalEntities = new ArrayList<GeneralEntity>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        GeneralEntity entity = parseContentEntity(obj.toString());
                        generalEntities.add(entity);
                    }
                }

                return generalEntities;
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Same loop as parseGeneralEntityList but through parseGeneralEntity. Each item therefore
     * takes content from description and gets the details map.
     */
    public static List<GeneralEntity> parseRecreationList(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<GeneralEntity> generalEntities = new ArrayList<GeneralEntity>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        GeneralEntity entity = parseGeneralEntity(obj.toString());
                        generalEntities.add(entity);
                    }
                }

                return generalEntities;
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * 解析一组照片 JSONArray
     */
    public static List<Card> parseCard(String result) {
        try {
            // Maps cardId, cityId, title, content, pic and price from each object. price is kept
            // as the string sent, and missing ids become 0.
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<Card> cards = new ArrayList<Card>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        Card card = new Card();

                        card.setCardId(obj.optInt("cardId"));
                        card.setCityId(obj.optInt("cityId"));
                        card.setTitle(obj.optString("title"));
                        card.setContent(obj.optString("content"));
                        card.setImageUrl(obj.optString("pic"));
                        card.setPrice(obj.optString("price"));

                        cards.add(card);
                    }
                }

                return cards;
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * 解析城市名称，图片 URL JSONArray
     */
    public static List<Destination> parseCities(String result) {
        try {
            // The id is passed to the Destination constructor, title becomes its name and pic its
            // image URL. Missing strings become empty strings.
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<Destination> destinations = new ArrayList<Destination>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        Destination destination = new Destination(obj.optInt("id"));
                        destination.setName(obj.optString("title"));
                        destination.setDestUrl(obj.optString("pic"));

                        destinations.add(destination);
                    }
                }

                return destinations;
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * 解析类似：
     * <p/>
     * version
     * name
     * content
     * time
     * url
     */
    public static UpgradeInfo parseVersion(String result) {
        // Fills the object from UpgradeInfo.get() in place. An empty result returns that object
        // with whatever values it already held.
        UpgradeInfo info = null;
        try {
            info = UpgradeInfo.get();
            if (!TextUtils.isEmpty(result)) {
                // The JSONObject constructor throws before any setter runs, so a malformed reply
                // leaves the object unchanged and the method returns null.
                JSONObject jsonObject = new JSONObject(result); // 返回 JSON 对象
                // Every field, version included, is stored as a string via optString, so a numeric
                // version 12 is kept as the text 12.
                info.setVersionCode(jsonObject.optString("version"));
                info.setVersionName(jsonObject.optString("name"));
                info.setContent(jsonObject.optString("content"));
                info.setDate(jsonObject.optString("time"));
                info.setApkUrl(jsonObject.optString("url"));
            }
        } catch (JSONException e) {
            DebugUtil.debug(TAG, e.getMessage());
            info = null;
        }

        return info;
    }
}
