/*
 * Turns each server call into a map of request fields and hands it, with the caller's
 * HttpCallBack, to HttpClient.post; the reply reaches the caller only through that callback, and
 * no method returns data. Public methods use one of two private post helpers: the varargs one
 * pairs alternating names and values into a map, the other takes a map the caller built.
 * Config.URL_API is read on every call, so a Config.setServer made earlier re-points all later
 * calls. The only state is a Context, which getNewVersion uses to read the installed version name.
 */
package com.zalvolin.project.base.bo;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.http.HttpClient;
import com.zalvolin.project.base.common.Config;

/**
 * The app's calls to its server. Each method posts its arguments to Config.URL_API + its own name.
 */
public class AppBo {

	/**
	 * Read only by getNewVersion; the other calls ignore it.
	 */
	private Context context;

	private AppBo(Context context) {
		this.context = context;
	}

	/**
	 * Builds a fresh object on each call; instances share nothing.
	 */
	public static AppBo newInstance(Context context) {
		return new AppBo(context);
	}

	/** Posts the name/value pairs to the method's address. */
	private void post(String method, HttpCallBack<BaseResp> cb, String... pairs) {
		// pairs is read two at a time, with the name at i and the value at i + 1: post(m, cb,
		// "user_tel", "555", "type", "1") gives {user_tel=555, type=1}. A repeated name keeps its
		// last value, and an odd count throws ArrayIndexOutOfBoundsException on the last name. No
		// pairs posts an empty map.
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		// Both shapes of post end in the map overload, so URL building lives in one place.
		post(method, cb, params);
	}

	private void post(String method, HttpCallBack<BaseResp> cb, Map<String, String> params) {
		HttpClient.post(Config.URL_API + method, params, cb);
	}

	// ---- accounts

	/** params: first_name, last_name, email_login_id, password */
	public void addEmailUser(HttpCallBack<BaseResp> cb, Map<String, String> params) {
		// The map goes out unchanged; nothing here checks or adds the listed fields.
		post("addEmailUser", cb, params);
	}

	/** params: email_login_id, password */
	public void userEmailLogin(HttpCallBack<BaseResp> cb, Map<String, String> params) {
		post("userEmailLogin", cb, params);
	}

	/** Facebook login: by the token's user id when a token is given, else by the stored id. */
	public void userLogin(HttpCallBack<BaseResp> cb, String fbLoginId, AccessToken token) {
		// A non-null token overrides fbLoginId, so the stored id is sent only when token is null.
		post("userLogin", cb, "fb_login_id", token != null ? token.getUserId() : fbLoginId);
	}

	public void setUserEmailPassword(HttpCallBack<BaseResp> cb, String email) {
		post("setUserEmailPassword", cb, "email_login_id", email);
	}

	/** params: email_login_id, old_password, new_password */
	public void updateUserEmailPassword(HttpCallBack<BaseResp> cb, Map<String, String> params) {
		post("updateUserEmailPassword", cb, params);
	}

	/** type: "1" sign-up, "2" password reset, "3" binding / changing the phone */
	public void getCode(HttpCallBack<BaseResp> cb, String phone, String type) {
		post("getCode", cb, "user_tel", phone, "type", type);
	}

	public void addUser(HttpCallBack<BaseResp> cb, String phone, String password, String passwordConfirm, String code) {
		// password and passwordConfirm are sent as separate fields; nothing here compares them.
		post("addUser", cb, "user_tel", phone, "password", password, "password_confirm", passwordConfirm, "code", code);
	}

	/**
	 * Sends the same user_tel and code field names as addUser.
	 */
	public void updateUserPassword(HttpCallBack<BaseResp> cb, String phone, String password, String code) {
		post("updateUserPassword", cb, "user_tel", phone, "password", password, "code", code);
	}

	public void otherUserFirstLogin(HttpCallBack<BaseResp> cb, String openId, String type, String phone, String code) {
		post("otherUserFirstLogin", cb, "open_id", openId, "type", type, "user_tel", phone, "code", code);
	}

	/** fields and values are comma lists of the same length count. */
	public void updateUser(HttpCallBack<BaseResp> cb, String fields, String values, String count) {
		// All three strings are sent as given; nothing here checks that the lists have count
		// entries.
		post("updateUser", cb, "fields", fields, "values", values, "count", count);
	}

	public void getUserData(HttpCallBack<BaseResp> cb, String userId) {
		post("getUserData", cb, "user_id", userId);
	}

	// ---- goods

	public void getIndexData(HttpCallBack<BaseResp> cb) {
		// With no pairs, the varargs helper posts an empty map, as in every no-argument call
		// below.
		post("getIndexData", cb);
	}

	public void getIndexGoodsList(HttpCallBack<BaseResp> cb, String orderName, String orderRule, int page) {
		// page becomes its decimal string through page + "", so 2 gives "2"; every paged call
		// converts it the same way.
		post("getIndexGoodsList", cb, "order_name", orderName, "order_rule", orderRule, "page", page + "");
	}

	public void getGoodsTypeData(HttpCallBack<BaseResp> cb) {
		post("getGoodsTypeData", cb);
	}

	public void getGoodsTypeList(HttpCallBack<BaseResp> cb, String typeId) {
		post("getGoodsTypeList", cb, "goods_type_id", typeId);
	}

	public void getHotSearchData(HttpCallBack<BaseResp> cb) {
		post("getHotSearchData", cb);
	}

	public void getGoodsSearchList(HttpCallBack<BaseResp> cb, String key) {
		post("getGoodsSearchList", cb, "key", key);
	}

	public void getGoodsInfoData(HttpCallBack<BaseResp> cb, String fightId, String userId) {
		post("getGoodsInfoData", cb, "fight_id", fightId, "user_id", userId);
	}

	public void getFightRecordList(HttpCallBack<BaseResp> cb, String fightId, int page) {
		post("getFightRecordList", cb, "fight_id", fightId, "page", page + "");
	}

	public void getHistoryGoodsFightList(HttpCallBack<BaseResp> cb, String goodId, int page) {
		post("getHistoryGoodsFightList", cb, "good_id", goodId, "page", page + "");
	}

	public void getGoodsFightIdByPeriod(HttpCallBack<BaseResp> cb, String goodId, String period) {
		post("getGoodsFightIdByPeriod", cb, "good_id", goodId, "good_period", period);
	}

	public void getWillDoGoodsList(HttpCallBack<BaseResp> cb, int page) {
		post("getWillDoGoodsList", cb, "page", page + "");
	}

	public void getNewsList(HttpCallBack<BaseResp> cb, String type, int page) {
		post("getNewsList", cb, "type", type, "page", page + "");
	}

	// ---- cart, orders, payment

	/** goodIds and nums are parallel comma lists. */
	public void addShopCart(HttpCallBack<BaseResp> cb, String goodIds, String nums) {
		post("addShopCart", cb, "good_ids", goodIds, "nums", nums);
	}

	public void getShopCartList(HttpCallBack<BaseResp> cb) {
		post("getShopCartList", cb);
	}

	public void updateShopCart(HttpCallBack<BaseResp> cb, String cartId, String num) {
		// The cart row id is sent under the plain key "id".
		post("updateShopCart", cb, "id", cartId, "num", num);
	}

	public void delShopCart(HttpCallBack<BaseResp> cb, String cartIds) {
		post("delShopCart", cb, "ids", cartIds);
	}

	public void getOrderIndexData(HttpCallBack<BaseResp> cb, String fightIds, String buyNums, String isShopCart) {
		// fightIds and buyNums are passed through unchanged under goods_fight_ids and
		// goods_buy_nums, the same keys that paymentGoodsFight and genOrder use.
		post("getOrderIndexData", cb, "goods_fight_ids", fightIds, "goods_buy_nums", buyNums, "is_shop_cart", isShopCart);
	}

	public void paymentGoodsFight(HttpCallBack<BaseResp> cb, String payType, String fightIds, String buyNums,
			String isShopCart, String ticketSendId) {
		// ticketSendId goes out under ticket_send_id; that field and is_shop_cart also appear in
		// the long genOrder form.
		post("paymentGoodsFight", cb, "pay_type", payType, "goods_fight_ids", fightIds, "goods_buy_nums", buyNums,
				"is_shop_cart", isShopCart, "ticket_send_id", ticketSendId);
	}

	/**
	 * This form leaves out is_shop_cart and ticket_send_id entirely, while the longer overload
	 * below sends them.
	 */
	public void genOrder(HttpCallBack<BaseResp> cb, String payMoney, String fightIds, String buyNums, String subject,
			String allMoney) {
		post("genOrder", cb, "pay_money", payMoney, "goods_fight_ids", fightIds, "goods_buy_nums", buyNums,
				"subject", subject, "all_money", allMoney);
	}

	public void genOrder(HttpCallBack<BaseResp> cb, String payMoney, String fightIds, String buyNums, String subject,
			String allMoney, String isShopCart, String ticketSendId) {
		// Same as the short form plus is_shop_cart and ticket_send_id; their place in the argument
		// list does not matter, since a HashMap holds the fields.
		post("genOrder", cb, "pay_money", payMoney, "goods_fight_ids", fightIds, "goods_buy_nums", buyNums,
				"subject", subject, "all_money", allMoney, "is_shop_cart", isShopCart, "ticket_send_id", ticketSendId);
	}

	public void getPayInfo(HttpCallBack<BaseResp> cb) {
		post("getPayInfo", cb);
	}

	public void getMyAlreadyPayList(HttpCallBack<BaseResp> cb, int page) {
		post("getMyAlreadyPayList", cb, "page", page + "");
	}

	// ---- coupons, records, wins, shares

	/** type: "1" usable, "2" used or expired */
	public void getMyTicketList(HttpCallBack<BaseResp> cb, String type, int page) {
		post("getMyTicketList", cb, "type", type, "page", page + "");
	}

	public void addTicketById(HttpCallBack<BaseResp> cb, String code) {
		post("addTicketById", cb, "code", code);
	}

	/** status: "全部", "进行" or "已揭晓" */
	public void getFightRecordInfoList(HttpCallBack<BaseResp> cb, String userId, String status, int page) {
		// status is sent as the caller's string, so it must be one of the exact texts above.
		post("getFightRecordInfoList", cb, "user_id", userId, "status", status, "page", page + "");
	}

	public void getMoreFightNum(HttpCallBack<BaseResp> cb, String fightId, String userId) {
		post("getMoreFightNum", cb, "fight_id", fightId, "user_id", userId);
	}

	public void getFightWinRecordList(HttpCallBack<BaseResp> cb, String userId, int page) {
		post("getFightWinRecordList", cb, "user_id", userId, "page", page + "");
	}

	public void updateOrderAddress(HttpCallBack<BaseResp> cb, String orderId, String name, String phone, String address) {
		// The name and phone go under consignee_name and consignee_tel, unlike saveAddress, which
		// uses user_name and user_tel.
		post("updateOrderAddress", cb, "order_id", orderId, "consignee_name", name, "consignee_tel", phone,
				"consignee_address", address);
	}

	/** imgs: comma list of uploaded image URLs */
	public void publishFightBask(HttpCallBack<BaseResp> cb, String fightId, String title, String content, String imgs) {
		post("publishFightBask", cb, "goods_fight_id", fightId, "title", title, "content", content, "imgs", imgs);
	}

	/** "" for either id means any. */
	public void getBaskList(HttpCallBack<BaseResp> cb, String goodsFightId, String userId, int page) {
		// Both ids are sent even when empty, so both keys are always present.
		post("getBaskList", cb, "goods_fight_id", goodsFightId, "user_id", userId, "page", page + "");
	}

	public void getBaskInfo(HttpCallBack<BaseResp> cb, String baskId) {
		post("getBaskInfo", cb, "bask_id", baskId);
	}

	public void getMessageInfoList(HttpCallBack<BaseResp> cb, int page) {
		post("getMessageInfoList", cb, "page", page + "");
	}

	public void getRotaryGameHistory(HttpCallBack<BaseResp> cb, int page) {
		post("getRotaryGameHistory", cb, "page", page + "");
	}

	// ---- addresses

	public void getUserAddressListData(HttpCallBack<BaseResp> cb) {
		post("getUserAddressListData", cb);
	}

	/** id "" saves a new address. */
	public void saveAddress(HttpCallBack<BaseResp> cb, String id, String phone, String name, String province,
			String city, String detail, String isDefault) {
		// id is sent in both cases, so creating and editing an address share this one call.
		post("saveAddress", cb, "id", id, "user_tel", phone, "user_name", name, "province", province, "city", city,
				"detail_address", detail, "is_default", isDefault);
	}

	public void changeDefaultAddress(HttpCallBack<BaseResp> cb, String id) {
		post("changeDefaultAddress", cb, "id", id);
	}

	public void delAddress(HttpCallBack<BaseResp> cb, String id) {
		post("delAddress", cb, "id", id);
	}

	public void getCityByProvince(HttpCallBack<BaseResp> cb, String provinceId) {
		post("getCityByProvince", cb, "province_id", provinceId);
	}

	// ---- the rest

	public void saveSuggest(HttpCallBack<BaseResp> cb, String contact, String content) {
		post("saveSuggest", cb, "contact", contact, "content", content);
	}

	public void getStaticData(HttpCallBack<BaseResp> cb) {
		post("getStaticData", cb);
	}

	/** Sends the app's version name; the reply's isNew is "y" when it is the current one. */
	public void getNewVersion(HttpCallBack<BaseResp> cb) {
		// Starts empty so that, if the package lookup fails, the request still goes out with
		// version "".
		String version = "";
		try {
			// Flag 0 asks the PackageManager for the basic package info only, and versionName
			// comes from the installed app. A NameNotFoundException is swallowed.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		post("getNewVersion", cb, "version", version);
	}
}
