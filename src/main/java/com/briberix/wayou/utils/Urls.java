package com.briberix.wayou.utils;

/**
 * URL 类
 * 
 */
public class Urls {

	/**
	 * The API root; the setting wayou.url.root points it elsewhere, such as at a local server.
	 */
	private static final String URL_ROOT = System.getProperty("wayou.url.root",
			"http://203.0.113.10:8000/api/");
	/**
	 * 维格币/地图版更新url
	 */
	public static final String URL_GET_VERSION = URL_ROOT + "upgrade";
	/**
	 * 城市列表url
	 */
	public static final String URL_GET_CITY_LIST = URL_ROOT + "cities/";
	/**
	 * 推荐行程列表url
	 */
	public static final String URL_GET_RECOMMEND_LIST = URL_ROOT
			+ "city/recommend/";
	/**
	 * 景点列表url
	 */
	public static final String URL_GET_SCENIC_LIST = URL_ROOT + "city/scene/";
	/**
	 * 景点详情url
	 */
	public static final String URL_GET_SCENIC_DETAIL = URL_ROOT + "scene/";
	/**
	 * 玩乐列表url
	 */
	public static final String URL_GET_RECREATION_LIST = URL_ROOT
			+ "city/play/";
	/**
	 * 美食列表url
	 */
	public static final String URL_GET_FOOD_LIST = URL_ROOT + "city/food/";
	/**
	 * 美食详情url
	 */
	public static final String URL_GET_FOOD_DETAIL = URL_ROOT + "food/";
	/**
	 * 购物列表url
	 */
	public static final String URL_GET_SHOP_LIST = URL_ROOT + "city/shopping/";
	/**
	 * 购物详情url
	 */
	public static final String URL_GET_SHOP_DETAIL = URL_ROOT + "shop/";
	/**
	 * 交通指南组列表url
	 */
	public static final String URL_GET_TRAFFIC_LIST = URL_ROOT
			+ "city/traffic/";
	/**
	 * 线路列表url
	 */
	public static final String URL_GET_ROUTE_LIST = URL_ROOT + "city/line/";

	/**
	 * 出入境信息url
	 */
	public static final String URL_GET_ENTRY_LIST = URL_ROOT + "city/export/";
	/**
	 * 维格卡列表url
	 */
	public static final String URL_GET_CARD_LIST = URL_ROOT + "photocard/list/";
	/**
	 * 维格卡详情url
	 */
	public static final String URL_GET_CARD_DETAIL = URL_ROOT + "photocard/url/";

	/**
	 * 提交bug url
	 */
	public static final String URL_SUBMIT_ERROR = URL_ROOT + "bug";
	/**
	 * 提交建议url
	 */
	public static final String URL_SUBMIT_ADVANCE = URL_ROOT + "about_app/";
	/**
	 * tips列表url
	 */
	public static final String URL_GET_TIPS_LIST = URL_ROOT + "city/tip/";

	/**
	 * mapflag列表url
	 */
	public static final String URL_GET_MAPFLAG_LIST = URL_ROOT + "city/map/";

	/**
	 * 客服列表url
	 */
	public static final String URL_GET_SERVICER_LIST = System.getProperty("wayou.url.servicers",
			"http://zaltetro.com/ZalteTro/admin/index.php/productKefuMap/json");

}
