/*
 * Wraps the app's server HTTP API as one method per endpoint. Nearly every method builds a fresh
 * HashMap of string parameters under short wire keys, appends a controller/action path to URL, and
 * passes the map and the caller's TaskCallback to BaseHttp.get(activity).post. EditGoodsV2 is the
 * exception: it runs its own AsyncTask that shows a progress dialog, uploads local image files and
 * a JSON text part through HttpPostUtil, then hands the response string, or null on any failure,
 * to callback.processResp on the UI thread. The only shared state is the static BASE_URL and URL
 * pair, and no method depends on another having been called first.
 */
package com.quariren.cszs.data;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.quariren.cszs.App;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields, so every request method reads only the static URL and its own arguments,
 * and any instance can serve any call.
 */
public class DataUtil {

	/**
	 * Public, static and not final, so other code may reassign it. URL below is computed from it
	 * once, when the class initializes, so a later change to BASE_URL does not change the address
	 * any request method uses.
	 */
	public static String BASE_URL = "http://www.service.example";
	


	/**
	 * Prefix for every endpoint. Each method appends a path with no leading slash, so URL +
	 * "Member/ResetPassword" yields BASE_URL, then "/cktx/service/", then "Member/ResetPassword".
	 * Each method concatenates at call time, so reassigning URL itself does affect later calls.
	 */
	public static String URL = BASE_URL + "/cktx/service/";
	

	 /**
     * 获取APP配置信息
     */
    public void getConfig4App(String city,

    TaskCallback taskCallback, Activity context) {
        // A new map is built on every call, so two requests in flight never share parameters. city
        // is forwarded unchanged, and a null city is stored as a null value because HashMap
        // accepts nulls.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("city", city);
        // vt is fixed to "2" here and in ToShare, and callers cannot send any other value.
        obj.put("vt", "2");
        BaseHttp.get(context).post(URL + "SysConfig/GetConfig4App", obj, taskCallback);
    }
    /**
     * 设置默认收货地址
     */
    public void SetDefaultAddress(String aid, TaskCallback taskCallback,
            Activity context) {

        // Sends only aid to MemberAddress/SetDefaultAddress. The overload that also takes sid
        // posts to a path starting memberAddress with a lower-case m, so the two build different
        // endpoint strings.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("aid", aid);
        
        BaseHttp.get(context).post(URL + "MemberAddress/SetDefaultAddress", obj, taskCallback);
    }
    /**
     * 登录
     */
    public void Login(String acc, String pw, String mid,String code, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("acc", acc);
        // The password goes through MD5Util.MD5 before it enters the map, so the raw pw argument
        // is never placed in the request. ResetPassword, GetRegInfo and UpdatePassword treat their
        // password arguments the same way, which keeps every password-bearing request in one form.
        obj.put("pw", MD5Util.MD5(pw));
        obj.put("mid", mid);
        // cid is always the empty string here. SaveDeviceInfo is the method in this class that
        // sends a caller-chosen cid.
        obj.put("cid", "");
        obj.put("code", code);
        // acc, mid and code are forwarded exactly as given, with no trimming or validation.
        BaseHttp.get(activity).post(URL + "BrandMember/LoginV2", obj, callback);
    }
    
    /**
     * 重置密码
     * */
    public void ResetPassword(String acc,String code, String npw, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("acc", acc);
        obj.put("code", code);
        // Only npw passes through MD5Util.MD5. acc and code go out unchanged.
        obj.put("npw", MD5Util.MD5(npw));
        BaseHttp.get(activity).post(URL + "Member/ResetPassword", obj, callback);
    }
    
    /**
     * 获取注册验证码
     * */
    public void GetRegIdentifyingCode(String acc, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Posts to Member/GetRegIdentifyingCode, a different path from GetIdentifyingCode, even
        // though both send the single key acc.
        obj.put("acc", acc);
        BaseHttp.get(activity).post(URL + "Member/GetRegIdentifyingCode", obj, callback);
    }
    
    /**
     * 获取注册信息
     * */
    public void GetRegInfo(String acc, String code, String pw, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("acc", acc);
        obj.put("code", code);
        // pw is hashed the same way as in Login, so a password sent here reaches the server in the
        // same form a later Login call sends.
        obj.put("pw", MD5Util.MD5(pw));
        BaseHttp.get(activity).post(URL + "Member/GetRegisterInfo", obj, callback);
    }
    
    /**
     * 商品详情获取
     * */
    public void GetGoodsDetail(String gdid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("gdid", gdid);
        // Posts gdid to the BrandGoods controller. GetGoodsDetailPurchaseGoods sends the same key
        // to PurchaseGoods/GetGoodsDetail, so pick the method by the controller the screen needs.
        BaseHttp.get(activity).post(URL + "BrandGoods/GetGoodsDetail", obj, callback);
    }
    
    /**
     * 商品详情
     * */
    public void GetGoodsDetailPurchaseGoods(String gdid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("gdid", gdid);
        // Same single gdid key as GetGoodsDetail, but under the PurchaseGoods controller.
        BaseHttp.get(activity).post(URL + "PurchaseGoods/GetGoodsDetail", obj, callback);
    }
    
    /**
     * 获取商家公告
     */
    public void GetShopNotice(String spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("spid", spid);
        BaseHttp.get(activity).post(URL + "Merchant/GetShopNotice", obj, callback);
    }
    
    /**
     * 获取评论列表
     */
    public void GetEvaluateList(String gdid, String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("gdid", gdid);
        // pidx is a page index carried as a string. Nothing parses or range-checks it here, so
        // "0", "1" or "" all reach the server as typed. The same holds for every pidx in this
        // class.
        obj.put("pidx", pidx);
        BaseHttp.get(activity).post(URL + "Evaluate/GetEvaluateList", obj, callback);
    }
    
    
    /**
     * 我要采购商品分页列表V2
     */
    public void GetGoodsListV2(String isact, String pidx, String sewd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("isact", isact);
        obj.put("pidx", pidx);
        obj.put("sewd", sewd);
        // isact, pidx and sewd are sent unchanged. An empty sewd still sends the key, with an
        // empty value.
        BaseHttp.get(activity).post(URL + "BrandGoods/GetGoodsListV2", obj, callback);
    }
    
    
    /**
     * 获取依单独下单商品管理列表V2
     */
    public void GetManageList4Normal(String pidx, String sewd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("pidx", pidx);
        obj.put("sewd", sewd);
        // The Java name has no V2 suffix, but the path is BrandGoods/GetManageList4NormalV2.
        BaseHttp.get(activity).post(URL + "BrandGoods/GetManageList4NormalV2", obj, callback);
    }
    
    /**
     * 获取依商品对应的分类进行搜索商品
     */
    public void GetGoodsList(String pidx, String sewd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("pidx", pidx);
        obj.put("sewd", sewd);
        // Posts to Purchase/GetGoodsListV2, the same path the no-argument GetGoodsListV2 overload
        // uses, but this method adds pidx and sewd.
        BaseHttp.get(activity).post(URL + "Purchase/GetGoodsListV2", obj, callback);
    }
    
    /**
     * 获取角标信息
     */
    public void GetCornerImgList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The map stays empty, so the endpoint path alone selects the data. Every no-parameter
        // method below follows this pattern.
        BaseHttp.get(activity).post(URL + "SysConfig/GetCornerImgList", obj, callback);
    }
    
    /**
     * 商家首页头部获取
     */
    public void GetShopHead(String spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetShopHead", obj, callback);
    }
    
    
    /**
     * Sends isuse to BrandMerchant/UpdateBiz as the caller's string, like the isuse flags in
     * OpenBrandStorm, OpenTieUpActivity and OpenVouchers.
     */
    public void UpdateBiz(String isuse, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("isuse", isuse);
        BaseHttp.get(activity).post(URL + "BrandMerchant/UpdateBiz", obj, callback);
    }
    
    /**
     * 获取商家基本信息
     */
    public void GetShopHead(String spid, String sptp, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // This overload shares its name with the single-spid GetShopHead. It posts spid and sptp
        // to Purchase/GetShopHead instead, and Java picks between the two by argument count.
        obj.put("spid", spid);
        obj.put("sptp", sptp);
        BaseHttp.get(activity).post(URL + "Purchase/GetShopHead", obj, callback);
    }
    
    /**
     * 商家首页
     * */
    public void GetShopHomeV2(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Posts with no parameters to BrandMerchant/GetShopHomeV2. The four-argument GetShopHomeV2
        // below posts to Purchase/GetShopHomeV2 instead.
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetShopHomeV2", obj, callback);
    }
    
    /**
     * 获取采新首页
     */
    public void GetPurchaseShopHomeV2(String spid, String hasad, String pidx, String sewd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // spid, hasad, pidx and sewd go to Purchase/GetShopHomeV2. The four-argument GetShopHomeV2
        // builds exactly these keys for exactly this path, so the two calls send identical
        // requests.
        obj.put("spid", spid);
        obj.put("hasad", hasad);
        obj.put("pidx", pidx);
        obj.put("sewd", sewd);
        BaseHttp.get(activity).post(URL + "Purchase/GetShopHomeV2", obj, callback);
    }
    
    /**
     * 首页
     */
    public void GetPurchaseShopHome(String spid, String hasad, String pidx, String sewd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Uses the same four keys as the V2 variants but posts to Purchase/GetShopHome, without
        // the V2 suffix.
        obj.put("spid", spid);
        obj.put("hasad", hasad);
        obj.put("pidx", pidx);
        obj.put("sewd", sewd);
        BaseHttp.get(activity).post(URL + "Purchase/GetShopHome", obj, callback);
    }
    
    /**
     * 首页
     */
    public void GetShopHomeV2(String spid, String hasad, String pidx, String sewd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("spid", spid);
        obj.put("hasad", hasad);
        obj.put("pidx", pidx);
        obj.put("sewd", sewd);
        BaseHttp.get(activity).post(URL + "Purchase/GetShopHomeV2", obj, callback);
    }
    
    /**
     * 获取采新故事链接地址
     * */
    public void GetStoryUrl(String spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only spid is sent. Purchase/GetStoryUrl, GetPromotionInfo and GetShopData below share
        // this one-key shape under the Purchase controller.
        obj.put("spid", spid);
        BaseHttp.get(activity).post(URL + "Purchase/GetStoryUrl", obj, callback);
    }
    
    /**
     * 获取促销信息
     * */
    public void GetPromotionInfo(String spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("spid", spid);
        BaseHttp.get(activity).post(URL + "Purchase/GetPromotionInfo", obj, callback);
    }
    
    /**
     * 获取商家数据
     * */
    public void GetShopData(String spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // This spid overload targets Purchase/GetShopData. The no-argument GetShopData targets
        // BrandMerchant/GetShopData.
        obj.put("spid", spid);
        BaseHttp.get(activity).post(URL + "Purchase/GetShopData", obj, callback);
    }
    
    /**
     * 订单列表
     * */
    public void GetOrderList(String pidx, String otp, String exptel, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The argument order here is pidx, otp, exptel, and the request goes to
        // BrandOrder/GetOrderList. The two-argument overload takes otp before pidx and posts to
        // SpPurchaseOrder/GetOrderList, so swapping the arguments silently changes the request.
        obj.put("pidx", pidx);
        obj.put("otp", otp);
        obj.put("exptel", exptel);
        BaseHttp.get(activity).post(URL + "BrandOrder/GetOrderList", obj, callback);
    }
    
    /**
     * 商品管理首页
     */
    public void GetManageHome(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // No paging or search keys are sent. GetManageList4Normal and GetGoodsListV2 are the paged
        // BrandGoods list calls.
        BaseHttp.get(activity).post(URL + "BrandGoods/GetManageHome", obj, callback);
    }
    
    /**
     * 我要采购商品列表
     */
    public void GetGoodsListV2(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map, unlike GetGoodsList, which posts pidx and sewd to this same path.
        BaseHttp.get(activity).post(URL + "Purchase/GetGoodsListV2", obj, callback);
    }
    
    /**
     * 商家首页
     */
    public void GetShopData(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // This no-argument overload reads from BrandMerchant, while the spid overload reads from
        // Purchase.
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetShopData", obj, callback);
    }
    
    /**
     * 申请延迟配送
     */
    public void ApplyDelayed(String odcode, String dytm, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        // dytm goes out exactly as the caller formatted it. No date parsing or checking happens
        // here.
        obj.put("dytm", dytm);
        BaseHttp.get(activity).post(URL + "BrandOrder/ApplyDelayed", obj, callback);
    }
    
    /**
     * 配货状态
     */
    public void GetAssignInfo(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends only odcode. The same one-key shape serves CancelOrder, OrderSendOut,
        // GetSendOutInfo, OrderPrint, OrderDetail and GetDeliveryInfo, each under its own
        // BrandOrder action.
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/GetAssignInfo", obj, callback);
    }
    
    /**
     * 配货
     */
    public void OrderAppoint(String odcode, String destp, String desid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        // destp and desid travel with odcode, and this method passes all three through untouched.
        obj.put("destp", destp);
        obj.put("desid", desid);
        BaseHttp.get(activity).post(URL + "BrandOrder/OrderAppoint", obj, callback);
    }
    
    /**
     * 取消订单
     */
    public void CancelOrder(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // A null odcode is stored as a null map value, and how that value is encoded is left to
        // BaseHttp.
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/CancelOrder", obj, callback);
    }
    
    /**
     * 发货
     */
    public void OrderSendOut(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/OrderSendOut", obj, callback);
    }
    
    /**
     * 获取发货信息
     */
    public void GetSendOutInfo(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/GetSendOutInfo", obj, callback);
    }
    
    /**
     * 对账
     */
    public void OrderBalance(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The argument named odcode is stored under the plural key odcodes, the same key PayNotify
        // uses.
        obj.put("odcodes", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/OrderBalance", obj, callback);
    }
    
    /**
     * 赠送礼品
     */
    public void GiveGift(String odcode, String den, String cl, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        // den and cl are forwarded alongside odcode without any conversion.
        obj.put("den", den);
        obj.put("cl", cl);
        BaseHttp.get(activity).post(URL + "BrandOrder/GiveGift", obj, callback);
    }
    
    /**
     * 订单打印
     * */
    public void OrderPrint(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/OrderPrint", obj, callback);
    }
    
    /**
     * 订单详情
     * */
    public void OrderDetail(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // OrderDetail reads from BrandOrder. OrderDetail1 sends the same odcode key to
        // SpPurchaseOrder/OrderDetail.
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/OrderDetail", obj, callback);
    }
    
    /**
     * 订单详情
     * */
    public void OrderDetail1(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Same key as OrderDetail but under the SpPurchaseOrder controller, the controller the
        // purchase order list and creation methods also use.
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "SpPurchaseOrder/OrderDetail", obj, callback);
    }
    
    /**
     * 获取配送信息
     */
    public void GetDeliveryInfo(String odcode, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("odcode", odcode);
        BaseHttp.get(activity).post(URL + "BrandOrder/GetDeliveryInfo", obj, callback);
    }
    
    /**
     * 品牌风暴商品列表
     */
    public void GetBrandStormList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. OpenBrandStorm is the call that changes a brand storm entry, through
        // bgid and isuse.
        BaseHttp.get(activity).post(URL + "Brand/GetBrandStormList", obj, callback);
    }
    
    /**
     * Sends pidx and ftcd to BrandMerchant/GetFlowList. Both are strings passed through without
     * checks.
     */
    public void GetFlowList(String pidx, String ftcd, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("pidx", pidx);
        obj.put("ftcd", ftcd);
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetFlowList", obj, callback);
    }
    
    /**
     * Sends only pidx, so every page request returns the grades for that page index.
     */
    public void GetMemberGradeList(String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("pidx", pidx);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/GetMemberGradeList", obj, callback);
    }
    
    /**
     * 获取流水类型列表
     */
    public void GetFlowTypeList(String hasall, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // hasall is forwarded as the caller's string. GetMemberGradeTypeList sends the same key to
        // SpMemberGrade.
        obj.put("hasall", hasall);
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetFlowTypeList", obj, callback);
    }
    
    /**
     * 获取会员列表
     */
    public void GetMemberList(String mgid, String key, String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // pidx, mgid and key are all forwarded. A HashMap keeps no insertion order, so the order
        // of these put calls decides nothing about the request.
        obj.put("pidx", pidx);
        obj.put("mgid", mgid);
        obj.put("key", key);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/GetMemberList", obj, callback);
    }
    
    /**
     * 餐厅列表
     */
    public void GetRestList(String key, String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // key and pidx are sent to SpMemberGrade/GetRestList, the same controller that holds the
        // member list and grade calls.
        obj.put("pidx", pidx);
        obj.put("key", key);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/GetRestList", obj, callback);
    }
    
    /**
     * 对比商品
     */
    public void CompareGoodsPrice(String pidx, String bgid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // pidx and bgid are passed through unchanged to BrandGoods/CompareGoodsPrice.
        obj.put("pidx", pidx);
        obj.put("bgid", bgid);
        BaseHttp.get(activity).post(URL + "BrandGoods/CompareGoodsPrice", obj, callback);
    }
    
    /**
     * 促销-获取单点促销列表
     */
    public void GetDZPromotionList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // DZ and LJ promotions have separate list, info and edit endpoints under BrandMerchant,
        // and only the delete call is shared.
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetDZPromotionList", obj, callback);
    }
    
    /**
     * 获取累计促销列表
     * */
    public void GetLJPromotionList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetLJPromotionList", obj, callback);
    }
    
    /**
     * mny is sent as the caller's string with no numeric check or rounding, so "10", "10.00" and
     * "abc" all reach the server as typed.
     */
    public void ApplyToCash(String ptid, String mny, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("mny", mny);
        obj.put("ptid", ptid);
        BaseHttp.get(activity).post(URL + "BrandMerchant/ApplyToCash", obj, callback);
    }
    
    /**
     * 提现申请信息
     */
    public void GetToCashInfo(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetToCashInfo", obj, callback);
    }
    
    /**
     * 获取充值信息
     */
    public void GetRechargeInfo(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetRechargeInfo", obj, callback);
    }
    
    /**
     * 充值
     */
    public void PayRecharge(String payType, String money, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // payType and money go under the short keys paytp and mny. PayDeposit, PayPackage and
        // BuyInformation also send the pay type under paytp.
        obj.put("paytp", payType);
        obj.put("mny", money);
        BaseHttp.get(activity).post(URL + "BrandMerchant/PayRecharge", obj, callback);
    }
    
    public void GetDZPromotionInfo(String promid, TaskCallback callback, Activity activity) {
        // Only promid is sent. GetLJPromotionInfo sends the same key for the other promotion kind.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("promid", promid);
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetDZPromotionInfo", obj, callback);
    }

    
    public void GetLJPromotionInfo(String promid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("promid", promid);
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetLJPromotionInfo", obj, callback);
    }
    
    /**
     * 保存单点促销
     */
    public void EditDZPromotionInfo(String citys, String promId, String promName, String goodsid, String goodsQuantity,
            String giftQuantity, String promQuantity, String btm, String etm, String st, TaskCallback callback,
            Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The Java names differ from the wire keys: promName goes under promn, goodsid under gid,
        // goodsQuantity under gqty, giftQuantity under giftqty and promQuantity under pqty. btm,
        // etm and st are sent as given.
        obj.put("citys", citys);
        obj.put("promid", promId);
        obj.put("promn", promName);
        obj.put("gid", goodsid);
        obj.put("gqty", goodsQuantity);
        obj.put("giftqty", giftQuantity);
        obj.put("pqty", promQuantity);
        obj.put("btm", btm);
        obj.put("etm", etm);
        obj.put("st", st);
        BaseHttp.get(activity).post(URL + "BrandMerchant/EditDZPromotionInfo", obj, callback);
    }
    
    public void EditLJPromotionInfo(String citys, String promId, String promName, String ljType, String ljMoney,
            String returnMoney, String promQuantity, String btm, String etm, String st, TaskCallback callback,
            Activity activity) {
        // The wire keys again differ from the Java names: ljType goes under type, ljMoney under
        // mny and returnMoney under rmny. promQuantity shares the pqty key with the DZ editor.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("citys", citys);
        obj.put("promid", promId);
        obj.put("promn", promName);
        obj.put("type", ljType);
        obj.put("mny", ljMoney);
        obj.put("rmny", returnMoney);
        obj.put("pqty", promQuantity);
        obj.put("btm", btm);
        obj.put("etm", etm);
        obj.put("st", st);
        BaseHttp.get(activity).post(URL + "BrandMerchant/EditLJPromotionInfo", obj, callback);
    }
    
    public void DeletePromotionInfo(String promid, TaskCallback callback, Activity activity) {
        // Only promid is sent, with no DZ or LJ marker, unlike the separate Get and Edit methods
        // for each kind.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("promid", promid);
        BaseHttp.get(activity).post(URL + "BrandMerchant/DelPromotionInfo", obj, callback);
    }
    
    /**
     * 优惠券-获取优惠券列表
     */
    public void GetBrandCouponList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. GetBrandCouponInfo fetches one coupon by couponid.
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetBrandCouponList", obj, callback);
    }
    
    public void GetBrandCouponInfo(String couponId, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("couponid", couponId);
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetBrandCouponInfo", obj, callback);
    }
    
    public void EditBrandCouponInfo(String citys, String couponId, String couponName, String goodsid,
            String goodsQuantity, String goodsLimitPrice, String rebateMoney, String validDays, String couponQuantity,
            String btm, String etm, String st, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The Java names map to wire keys as follows: couponName goes under couponname,
        // goodsLimitPrice under glp, rebateMoney under rmny, validDays under vdays and
        // couponQuantity under cqty. citys, btm, etm and st use the same keys as the promotion
        // editors.
        obj.put("citys", citys);
        obj.put("couponid", couponId);
        obj.put("couponname", couponName);
        obj.put("gid", goodsid);
        obj.put("gqty", goodsQuantity);
        obj.put("glp", goodsLimitPrice);
        obj.put("rmny", rebateMoney);
        obj.put("vdays", validDays);
        obj.put("cqty", couponQuantity);
        obj.put("btm", btm);
        obj.put("etm", etm);
        obj.put("st", st);

        BaseHttp.get(activity).post(URL + "BrandMerchant/EditBrandCouponInfo", obj, callback);
    }
    
    public void DeleteCouponInfo(String couponid, TaskCallback callback, Activity activity) {
        // Posts couponid to BrandMerchant/DelBrandCouponInfo. DeleteBrandCoupons below targets a
        // different controller, SpCoupons, and uses the key cid.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("couponid", couponid);
        BaseHttp.get(activity).post(URL + "BrandMerchant/DelBrandCouponInfo", obj, callback);
    }
    
    /**
     * 品牌风暴-打开品牌风暴
     */
    public void OpenBrandStorm(String bgid, String isuse, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // bgid and isuse are both forwarded as strings, so the caller chooses the flag value.
        obj.put("bgid", bgid);
        obj.put("isuse", isuse);
        BaseHttp.get(activity).post(URL + "Brand/OpenBrandStorm", obj, callback);
    }
    
    public void OpenTieUpActivity(String isuse, TaskCallback callback, Activity activity) {
        // Only isuse is sent, under the SecondKill controller.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("isuse", isuse);
        BaseHttp.get(activity).post(URL + "SecondKill/OpenTieUpActivity", obj, callback);
    }
    
    /**
     * 代金券-获取商家代金券——打开代金券
     */
    public void OpenVouchers(String isuse, String mny, String least, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The parameters arrive as isuse, mny, least. Callers must pass the amount before the
        // threshold, whatever order the put calls use.
        obj.put("isuse", isuse);
        obj.put("least", least);
        obj.put("mny", mny);
        BaseHttp.get(activity).post(URL + "BrandMerchant/OpenVouchers", obj, callback);
    }
    
    public void ManageGoods4Purchase(String gdid, String _skulst, TaskCallback callback, Activity activity) {
        // _skulst is passed as the caller's prebuilt string. Unlike _imglst in EditGoodsV2,
        // nothing here serializes a list for it.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("gdid", gdid);
        obj.put("_skulst", _skulst);
        BaseHttp.get(activity).post(URL + "BrandGoods/ManageGoods4Purchase", obj, callback);
    }
    
    public void GoodsManage(String gdid, String state, String _skulst, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // state is sent with gdid and the caller-built _skulst to BrandGoods/GoodsManage.
        obj.put("gdid", gdid);
        obj.put("state", state);
        obj.put("_skulst", _skulst);
        BaseHttp.get(activity).post(URL + "BrandGoods/GoodsManage", obj, callback);
    }
    
    public void GoodsSalesVolStatistics(String stp, TaskCallback callback, Activity activity) {
        // stp is forwarded unchanged to the SpStatistics controller. UserBuyStatistics sends the
        // same key.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("stp", stp);
        BaseHttp.get(activity).post(URL + "SpStatistics/GoodsSalesVolStatistics", obj, callback);
    }
    
    public void UserBuyStatistics(String stp, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("stp", stp);
        BaseHttp.get(activity).post(URL + "SpStatistics/UserBuyStatistics", obj, callback);
    }
    
    public void GiftStatistics(TaskCallback callback, Activity activity) {
        // Sends an empty map to SpStatistics/GiftStatistics.
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "SpStatistics/GiftStatistics", obj, callback);
    }
    
    public void GetTemplate(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. UpdateTemplate writes back to the same Postage controller.
        BaseHttp.get(activity).post(URL + "Postage/GetTemplate", obj, callback);
    }
    
    public void UpdateTemplate(String smny, String fmny, String fkm, String lkm, String lrate, String mkm, String mrate,
            String charges, TaskCallback callback, Activity activity) {
        // All eight values are strings formatted by the caller. No arithmetic or validation
        // happens here, so the server sees them exactly as passed.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("smny", smny);
        obj.put("fmny", fmny);
        obj.put("fkm", fkm);
        obj.put("lkm", lkm);
        obj.put("lrate", lrate);
        obj.put("mkm", mkm);
        obj.put("mrate", mrate);
        obj.put("charges", charges);
        BaseHttp.get(activity).post(URL + "Postage/UpdateTemplate", obj, callback);
    }
    
    /**
     * 获取key
     */
    public void GetKey(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. The returned data reaches the caller only through callback.
        BaseHttp.get(activity).post(URL + "Purchase/GetKey", obj, callback);
    }
    
    /**
     * 获取商品分类
     */
    public void GetSuperTypeList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. GetTypeList4Merchant is the per-merchant variant and takes spid.
        BaseHttp.get(activity).post(URL + "Type/GetSuperTypeList", obj, callback);
    }
    
    /**
     * 获取品牌列表
     */
    public void GetBrandList(String sewd, String tpid, String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("sewd", sewd);
        obj.put("tpid", tpid);
        obj.put("pidx", pidx);
        // The page size is fixed at "15". The caller controls only sewd, tpid and the page index,
        // so paging must advance pidx in steps of one page of 15.
        obj.put("psize", "15");
        BaseHttp.get(activity).post(URL + "Purchase/GetBrandList", obj, callback);
    }
    
    /**
     * 收藏
     */
    public void GoodsHasMark(String id, String hasmk, TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The product id goes under gdid. HasMark below sends spid with the same hasmk key to
        // Purchase/HasMark instead.
        obj.put("gdid", id);
        obj.put("hasmk", hasmk);
        BaseHttp.get(activity).post(URL + "PurchaseGoods/HasMark", obj, taskCallback);
    }
    
    public void AddShoppingCart(String id, String pdn, String skuid, String skun, String qua, TaskCallback taskCallback,
            Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // id goes under pdid. The quantity key is qua, the key also used by EditShoppingCart and
        // EditShoppingCartV2.
        obj.put("pdid", id);
        obj.put("pdn", pdn);
        obj.put("skuid", skuid);
        obj.put("skun", skun);
        obj.put("qua", qua);
        BaseHttp.get(activity).post(URL + "ShoppingCart/AddShoppingCart", obj, taskCallback);
    }
    
    public void GetShoppingCartInfo(TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The full cart comes from PurchaseShoppingCart, while adding, editing and deleting items
        // use the ShoppingCart controller.
        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/GetShoppingCartInfo", obj, taskCallback);
    }
    
    public void DelShoppingCart(String id, TaskCallback taskCallback, Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // The single id argument is sent under scids, the key GetShoppingCartBalanceInfo and
        // CreateOrder4ShoppingCart also use.
        obj.put("scids", id);
        BaseHttp.get(context).post(URL + "ShoppingCart/DelShoppingCart", obj, taskCallback);
    }
    
    public void GetShoppingCartBalanceInfo(String scids, String adid, String _cpidlst, String paytp,
            TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends the same four keys to the same PurchaseShoppingCart/GetBalanceInfo path as
        // GetBalanceInfo. _cpidlst is a caller-built string.
        obj.put("scids", scids);
        obj.put("adid", adid);
        obj.put("_cpidlst", _cpidlst);
        obj.put("paytp", paytp);
        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/GetBalanceInfo", obj, taskCallback);
    }
    
    public void EditShoppingCart(String scid, String skuid, String qua, TaskCallback taskCallback, Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // scid names the cart entry, while skuid and qua carry its new sku and quantity.
        obj.put("scid", scid);
        obj.put("skuid", skuid);
        obj.put("qua", qua);
        BaseHttp.get(context).post(URL + "ShoppingCart/EditShoppingCart", obj, taskCallback);
    }
    
    public void GetBalanceInfo4SingleBuy(String skuid, String qut, String adid, String cpids, String paytp,
            TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The single-buy calls send quantity as qut, not qua, and coupons as cpids, not _cpidlst.
        // Callers switching from the cart flow must use these keys.
        obj.put("skuid", skuid);
        obj.put("qut", qut);
        obj.put("adid", adid);
        obj.put("cpids", cpids);
        obj.put("paytp", paytp);
        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/GetBalanceInfo4SingleBuy", obj, taskCallback);
    }
    
    public void CreateOrder4SingleBuy(String skuid, String qut, String adid, String cpids, String remark,
            String arvtime, String invhed, String paytp, TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Adds remark, arvtime and invhed to the single-buy keys, and all are forwarded as given.
        obj.put("skuid", skuid);
        obj.put("qut", qut);
        obj.put("adid", adid);
        obj.put("cpids", cpids);
        obj.put("remark", remark);
        obj.put("arvtime", arvtime);
        obj.put("invhed", invhed);
        obj.put("paytp", paytp);
        BaseHttp.get(activity).post(URL + "SpPurchaseOrder/CreateOrder4SingleBuy", obj, taskCallback);
    }
    
    // /SpPurchaseOrder/CreateOrder4ShoppingCart

    public void CreateOrder4ShoppingCart(String scids, String adid, String _mgdlst, String paytp,
            TaskCallback taskCallback, Activity activity) {
        // _mgdlst is a caller-built string. scids, adid and paytp match the keys of the cart
        // balance request.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("scids", scids);
        obj.put("adid", adid);
        obj.put("_mgdlst", _mgdlst);
        obj.put("paytp", paytp);
        BaseHttp.get(activity).post(URL + "SpPurchaseOrder/CreateOrder4ShoppingCart", obj, taskCallback);
    }
    
    // /Order/PayNotify
    public void PayNotify(String odcodes, String rst, TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // odcodes and rst are passed through unchanged to Order/PayNotify.
        obj.put("odcodes", odcodes);
        obj.put("rst", rst);
        BaseHttp.get(activity).post(URL + "Order/PayNotify", obj, taskCallback);
    }
    
    public void GetBalanceInfo(String scids, String adid, String _cpidlst, String paytp, String pay_type,
            TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Same keys and path as GetShoppingCartBalanceInfo.
        obj.put("scids", scids);
        obj.put("adid", adid);
        obj.put("_cpidlst", _cpidlst);
        obj.put("paytp", paytp);

        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/GetBalanceInfo", obj, taskCallback);
    }
    
    /**
     * 获取地址列表
     */
    public void GetAddressList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. EditAddress, DeleteAddress and SetDefaultAddress act on entries by
        // aid.
        BaseHttp.get(activity).post(URL + "MemberAddress/GetAddressList", obj, callback);
    }
    
    /**
     * 采新物流公司
     */
    public void GetExpressList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. GetExpressInfo fetches one company by expid.
        BaseHttp.get(activity).post(URL + "SpExpress/GetExpressList", obj, callback);
    }
    
    /**
     * 编辑地址
     */
    public void EditAddress(String objtp, String aid, String pes, String pho, String ac, String an, String addr,
            TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("objtp", "2");
        obj.put("aid", aid);
        obj.put("pes", pes);
        obj.put("ac", ac);
        obj.put("pho", pho);
        obj.put("an", an);
        obj.put("addr", addr);
        // pes, pho, ac, an and addr are forwarded as given, alongside aid.
        BaseHttp.get(activity).post(URL + "MemberAddress/EditAddress", obj, callback);
    }
    
    /**
     * 编辑物流信息
     */
    public void EditExpressInfo(String expid, String expn, String exptel, String card, TaskCallback callback,
            Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // expid, expn, exptel and card are forwarded unchanged to SpExpress/EditExpressInfo.
        obj.put("expid", expid);
        obj.put("expn", expn);
        obj.put("exptel", exptel);
        obj.put("card", card);
        BaseHttp.get(activity).post(URL + "SpExpress/EditExpressInfo", obj, callback);
    }
    
    /**
     * 删除地址
     */
    public void DeleteAddress(String aid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only aid is sent to MemberAddress/DeleteAddress.
        obj.put("aid", aid);
        BaseHttp.get(activity).post(URL + "MemberAddress/DeleteAddress", obj, callback);
    }
    
    /**
     * 采新、物流信息
     */
    public void GetExpressInfo(String expid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends a single expid to SpExpress/GetExpressInfo.
        obj.put("expid", expid);
        BaseHttp.get(activity).post(URL + "SpExpress/GetExpressInfo", obj, callback);
    }
    
    /**
     * 设置某平台的默认收货地址
     */
    public void SetDefaultAddress(String sid, String aid, TaskCallback callback,
            Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends sid together with aid, and the path starts with lower-case memberAddress.
        obj.put("sid", sid);
        obj.put("aid", aid);
        
        BaseHttp.get(context).post(URL + "memberAddress/SetDefaultAddress", obj, callback);
    }
    
    /**
     * 获取某平台的默认收货地址
     */
    public void GetDefaultAddress(String sid, String area, TaskCallback callback,

    Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // sid and area are forwarded as given to memberAddress/GetDefaultAddress.
        obj.put("sid", sid);
        obj.put("area", area);
        
        BaseHttp.get(context).post(URL + "memberAddress/GetDefaultAddress", obj, callback);
    }
    
    /**
     * 获取省份、城市列表
     */
    public void GetAllList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map to Area/GetAllList.
        BaseHttp.get(activity).post(URL + "Area/GetAllList", obj, callback);
    }
    
    /**
     * 获取用户信息
     */
    public void GetMemberInfo(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. UpdateInfo and UpdatePassword are the calls that change member data.
        BaseHttp.get(activity).post(URL + "BrandMember/GetMemberInfo", obj, callback);
    }
    
    /**
     * 更新店铺名称
     */
    public void UpdateInfo(String nik, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The nik argument goes under the key name, and the path is BrandMember/UpdateShopName.
        obj.put("name", nik);
        BaseHttp.get(activity).post(URL + "BrandMember/UpdateShopName", obj, callback);
    }
    
    /**
     * 修改密码
     */
    public void UpdatePassword(String opw, String npw, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Both the old and new passwords pass through MD5Util.MD5, so opw must be the plain
        // password for its result to match what Login sends.
        obj.put("opw", MD5Util.MD5(opw));
        obj.put("npw", MD5Util.MD5(npw));
        BaseHttp.get(activity).post(URL + "Member/UpdatePassword", obj, callback);
    }
    
    /**
     * 获取订单
     */
    public void GetOrderList(String otp, String pidx, TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Takes otp before pidx, the reverse of the three-argument overload, and reads
        // SpPurchaseOrder instead of BrandOrder.
        obj.put("otp", otp);
        obj.put("pidx", pidx);
        BaseHttp.get(activity).post(URL + "SpPurchaseOrder/GetOrderList", obj, taskCallback);
    }
    
    /**
     * 订单支付
     */
    public void OrderPay(String odcode, TaskCallback taskCallback, Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only odcode is sent to Order/OrderPay.
        obj.put("odcode", odcode);
        
        BaseHttp.get(context).post(URL + "Order/OrderPay", obj, taskCallback);
    }
    
    /**
     * 确认收货
     */
    public void ConfirmReceipt(String odcode, TaskCallback taskCallback, Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only odcode is sent to Order/ConfirmReceipt.
        obj.put("odcode", odcode);
        BaseHttp.get(context).post(URL + "Order/ConfirmReceipt", obj, taskCallback);
    }
    
    /**
     * 再次购买
     */
    public void AddShoppingCart4Order(String odcode, TaskCallback taskCallback, Activity context) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only odcode is sent. The path sits under ShoppingCart, not Order.
        obj.put("odcode", odcode);
        BaseHttp.get(context).post(URL + "ShoppingCart/AddShoppingCart4Order", obj, taskCallback);
    }
    
    /**
     * 获取问题类型列表
     */
    public void GetProblemTypeList(TaskCallback callback, Activity activity) {
        // Sends an empty map. ApplyCustomer then sends a chosen type as pmtp.
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "Order/GetProblemTypeList", obj, callback);
    }
    
    /**
     * 申请售后
     */
    public void ApplyCustomer(String odid, String pmtp, String pmdesp, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // odid, not odcode, names the order here. pmtp and pmdesp are forwarded unchanged.
        obj.put("odid", odid);
        obj.put("pmtp", pmtp);
        obj.put("pmdesp", pmdesp);
        BaseHttp.get(activity).post(URL + "Order/ApplyCustomer", obj, callback);
    }
    
    /**
     * 订单评价
     */
    public void ApplyEvaluate(String odcode, String _evlst, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // _evlst is taken as a caller-built string and sent with odcode.
        obj.put("odcode", odcode);
        obj.put("_evlst", _evlst);
        BaseHttp.get(activity).post(URL + "Order/ApplyEvaluate", obj, callback);
    }
    
    /**
     * 商品分类“Type/GetTypeList4Merchant”
     */
    public void GetTypeList4Merchant(String spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // spid picks the merchant whose types are returned.
        obj.put("spid", spid);
        BaseHttp.get(activity).post(URL + "Type/GetTypeList4Merchant", obj, callback);
    }
    
    /**
     * 获取适用的商品列表
     */
    public void GetBaseGoodsList(String sewd, String scan, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // sewd and scan are both forwarded as strings to BrandGoods/GetBaseGoodsList.
        obj.put("sewd", sewd);
        obj.put("scan", scan);
        BaseHttp.get(activity).post(URL + "BrandGoods/GetBaseGoodsList", obj, callback);
    }
    
    /**
     * 秒杀时间列表
     */
    public void GetTimeList4SP(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map to SecondKill/GetTimeList4SP.
        BaseHttp.get(activity).post(URL + "SecondKill/GetTimeList4SP", obj, callback);
    }
    
    /**
     * 获取商品类型列表
     */
    public void GetGoodsType4SP(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The Java name ends in 4SP, but the path is BrandGoods/GetGoodsType.
        BaseHttp.get(activity).post(URL + "BrandGoods/GetGoodsType", obj, callback);
    }
    
    /**
     * 获取支出余额信息
     */
    public void GetBalance4Expenses(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. GetBalance4Income is the income-side counterpart.
        BaseHttp.get(activity).post(URL + "BrandMember/GetBalance4Expenses", obj, callback);
    }
    
    /**
     * 获取收入余额信息
     */
    public void GetBalance4Income(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map to BrandMember/GetBalance4Income.
        BaseHttp.get(activity).post(URL + "BrandMember/GetBalance4Income", obj, callback);
    }
    
    /**
     * 保存设备信息
     */
    public void SaveDeviceInfo(String cid, String mid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("cid", cid);
        // at is fixed to "2", while cid and mid come from the caller.
        obj.put("at", "2");
        obj.put("mid", mid);
        BaseHttp.get(activity).post(URL + "Push/SaveDeviceInfo", obj, callback);
    }
    
    /**
     * 商家收藏及取消收藏
     */
    public void HasMark(String spid, String hasmk, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // spid and hasmk go to Purchase/HasMark. GoodsHasMark uses the same hasmk key for goods.
        obj.put("spid", spid);
        obj.put("hasmk", hasmk);
        BaseHttp.get(activity).post(URL + "Purchase/HasMark", obj, callback);
    }

    /**
     * Sends only pidx to BrandMember/GetMarkMerchantList.
     */
    public void GetMarkMerchantList(String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("pidx", pidx);
        BaseHttp.get(activity).post(URL + "BrandMember/GetMarkMerchantList", obj, callback);
    }
    
    /**
     * Sends only pidx to BrandMember/GetMarkGoodsList.
     */
    public void GetMarkGoodsList(String pidx, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("pidx", pidx);
        BaseHttp.get(activity).post(URL + "BrandMember/GetMarkGoodsList", obj, callback);
    }
    
    /**
     * 获取采购总额统计
     */
    public void GetTotalMoney4Purchase(Object spid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // spid must be null or a String. Null is stored as a null value, and any other type throws
        // ClassCastException before a request is made.
        obj.put("spid", spid == null ? null : (String) spid);
        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/GetTotalMoney4Purchase", obj, callback);
    }
    
    /**
     * 获取验证码
     */
    public void GetIdentifyingCode(String acc, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Posts acc to Member/GetIdentifyingCode, separate from the registration code endpoint.
        obj.put("acc", acc);
        BaseHttp.get(activity).post(URL + "Member/GetIdentifyingCode", obj, callback);
    }
    
    /**
     * 订单统计数量
     */
    public void GetOrderList4Cnt(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // BrandOrder counts. SpPurchaseOrderGetOrderList4Cnt reads the SpPurchaseOrder
        // counterpart.
        BaseHttp.get(activity).post(URL + "BrandOrder/GetOrderList4Cnt", obj, callback);
    }
    
    /**
     * 订单统计数量
     */
    public void SpPurchaseOrderGetOrderList4Cnt(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map to SpPurchaseOrder/GetOrderList4Cnt.
        BaseHttp.get(activity).post(URL + "SpPurchaseOrder/GetOrderList4Cnt", obj, callback);
    }
    
    /**
     * Sends gdid to BrandMerchant/GetGoodsInfo, unlike the two GetGoodsDetail variants.
     */
    public void GetGoodsInfo(String gdid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("gdid", gdid);
        BaseHttp.get(activity).post(URL + "BrandMerchant/GetGoodsInfo", obj, callback);
    }
    
    /**
     * 获取会员等级类型列表
     * */
    public void GetMemberGradeTypeList(String hasall, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // hasall is passed as the caller's string, as in GetFlowTypeList.
        obj.put("hasall", hasall);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/GetMemberGradeTypeList", obj, callback);
    }
    
    /**
     * 制定会员
     * */
    public void EditMemberGrade(String mgid, String mcd, String mgn, String mny, String rate, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // mgid, mcd, mgn, mny and rate are all forwarded as strings, with no numeric check on mny
        // or rate.
        obj.put("mgid", mgid);
        obj.put("mcd", mcd);
        obj.put("mgn", mgn);
        obj.put("mny", mny);
        obj.put("rate", rate);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/EditMemberGrade", obj, callback);
    }
    
    /**
     * 指定用户
     * */
    public void AppointMember(String mid, String rid, String mgid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // mid, rid and mgid are sent together. DelAppointMember removes the link using mgid and
        // mid.
        obj.put("mid", mid);
        obj.put("rid", rid);
        obj.put("mgid", mgid);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/AppointMember", obj, callback);
    }
    
    /**
     * 制定删除
     * */
    public void DelMemberGrade(String mgid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only mgid is sent to SpMemberGrade/DelMemberGrade.
        obj.put("mgid", mgid);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/DelMemberGrade", obj, callback);
    }
    
    /**
     * 删除客户
     * */
    public void DelAppointMember(String mgid, String mid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Both mgid and mid are sent.
        obj.put("mgid", mgid);
        obj.put("mid", mid);
        BaseHttp.get(activity).post(URL + "SpMemberGrade/DelAppointMember", obj, callback);
    }
    
    /**
     * Only gdid is sent to BrandGoods/DelGoods.
     */
    public void DelGoods(String gdid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("gdid", gdid);
        BaseHttp.get(activity).post(URL + "BrandGoods/DelGoods", obj, callback);
    }
    
    public void EditShoppingCartV2(String seck_skuid, String spid, String pdid, String skuid, String qua, String isnf, TaskCallback callback, Activity activity) {
        // Six caller strings are sent unchanged, including seck_skuid and isnf. The path is under
        // PurchaseShoppingCart, not ShoppingCart like EditShoppingCart.
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("seck_skuid", seck_skuid);
        obj.put("spid", spid);
        obj.put("pdid", pdid);
        obj.put("skuid", skuid);
        obj.put("qua", qua);
        obj.put("isnf", isnf);
        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/EditShoppingCartV2", obj, callback);
    }
    
    /**
     * The parameters are final because the anonymous AsyncTask reads them later on its worker
     * thread. _imglst must not be null, because its size is read there, and a null list ends in
     * the catch block with a null result.
     */
    public void EditGoodsV2(final String gdid, final String gdn, final String gddesc, final String at,
            final String bgid, final String tpid, final String atid, final String _bxlst, final String cityIds,
            final String cp, final String stock, final String st, final String stbt, final String stet
            , final List<Map<String,String>> _imglst
            , final TaskCallback callback, final Activity activity) {

        // A new task is built per call, because an AsyncTask instance may execute only once.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Assigned in onPreExecute and dismissed in onPostExecute, both of which run on the UI
            // thread.
            Dialog dialog;
            // A plain helper, not an AsyncTask override. It shows a progress dialog with an empty
            // title and message through DialogUtil.
            public void start() {
                dialog = DialogUtil.showProgressDialog(activity, "", "");

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the UI thread before doInBackground starts, so the dialog is up for
                // the whole upload.
                start();
            }
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread. Building and sending share one try, so any exception,
                // such as a null list or a network failure, makes this method return null.
                try {
                    // Created first because file parts are added to it inside the image loop,
                    // before the single text part.
                    HttpPostUtil post = new HttpPostUtil(URL + "BrandGoods/EditGoodsV2");
                    Map<String, String> obj = new HashMap<String, String>();
                    obj.put("gdid", gdid);
                    obj.put("gdn", gdn);
                    obj.put("gddesc", gddesc);
                    obj.put("tpid", tpid);
                    // cityIds goes under citys, the key the promotion and coupon editors also use.
                    // Every other value keeps its own short key.
                    obj.put("citys", cityIds);
                    obj.put("at", at);
                    obj.put("bgid", bgid);
                    obj.put("atid", atid);
                    obj.put("_bxlst", _bxlst);
                    obj.put("cp", cp);
                    obj.put("stock", stock);
                    obj.put("st", st);
                    obj.put("stbt", stbt);
                    obj.put("stet", stet);

                    // 本地新图片(imgtype 为 "1")作为文件上传，列表中只保留文件名
                    List<Map<String,String>> imglst = new ArrayList<Map<String,String>>();
                    // For example, the entry {imgpath: "/x/y/p.jpg", imgtype: "1"} becomes
                    // {imgpath: "p.jpg", imgtype: "1"}, and /x/y/p.jpg is attached under the name
                    // "p.jpg". An entry with imgtype "2" passes through as is.
                    for (int i = 0; i < _imglst.size(); i++) {
                        // Copies each entry, so the caller's maps keep their full paths after
                        // imgpath is rewritten below.
                        Map<String,String> imgMap = new HashMap<String,String>(_imglst.get(i));
                        String imgpath = imgMap.get("imgpath");
                        String imgtype = imgMap.get("imgtype");
                        // Only the exact string "1" matches. A null or missing imgtype leaves the
                        // entry unchanged and attaches no file.
                        if ("1".equals(imgtype)) {
                            File file = new File(imgpath);
                            String fileName = file.getName();
                            imgMap.put("imgpath",fileName);
                            post.addFileParameter(fileName, file);
                        }
                        imglst.add(imgMap);
                    }
                    // The image list is serialized to a JSON string and stored as one value. The
                    // outer map then becomes JSON too, so _imglst ends up as a JSON string nested
                    // inside JSON.
                    obj.put("_imglst",  JSON.toJSONString(imglst));
                    // These values are read from Configuration and App on the worker thread at
                    // send time, so whatever they hold at that moment is what goes out.
                    obj.put("acc", Configuration.ACC);
                    obj.put("sid", Configuration.getSID());
                    obj.put("appv", App.getAppVersionName());
                    obj.put("dt", Configuration.DT);
                    obj.put("city", Configuration.CURRENTCITY);
                    // The whole map, with session fields and image list included, is sent as the
                    // single text parameter.
                    String josn = JSON.toJSONString(obj);
                    post.addTextParameter(josn);
                    // send blocks this worker thread until the response bytes arrive. new String
                    // decodes them with the platform default charset.
                    byte[] tb = post.send();
                    return new String(tb);
                } catch (Exception e) {
                    // The trace is printed and the method falls through to return null, so callers
                    // learn of failure only through a null result.
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result); 
                // The dialog is dismissed whether the upload succeeded or not.
                dialog.dismiss();
                // result may be null, so any callback passed here must handle a null response.
                if (callback != null) {
                    callback.processResp(result);
                }
            }
        };
        // Returns at once, and AsyncTask requires this call to be made on the UI thread.
        task.execute();
    }
    
	/**
	 * 获取特价商品列表
	 */
	public void GetActivityGoods(String ats, TaskCallback callback, Activity activity) {
		Map<String, String> obj = new HashMap<String, String>();
		// ats is forwarded as given, and the path is BrandMerchant/GetActivityGoodsList.
		obj.put("ats", ats);
		BaseHttp.get(activity).post(URL + "BrandMerchant/GetActivityGoodsList", obj, callback);
	}
	
	/**
	 * 获取配送时间区间——获取所有的
	 */
	public void GetDeliveryTimeList(TaskCallback callback, Activity activity) {
		Map<String, String> obj = new HashMap<String, String>();
		// Sends an empty map. GetDeliveryTimeInfo fetches one entry by dtid.
		BaseHttp.get(activity).post(URL + "Deliverytime/GetDeliveryTime", obj, callback);
	}
	
	/**
	 * 获取配送时间区间——根据id获取
	 */
	public void GetDeliveryTimeInfo(String dtid, TaskCallback callback, Activity activity) {
		Map<String, String> obj = new HashMap<String, String>();
		// The dtid key carries the caller's id to Deliverytime/GetDeliveryTimeById.
		obj.put("dtid", dtid);
		BaseHttp.get(activity).post(URL + "Deliverytime/GetDeliveryTimeById", obj, callback);
	}
	
	/**
	 * 获取配送区域时间段
	 */
	public void GetDeliveryTimeZoneList(TaskCallback callback, Activity activity) {
		Map<String, String> obj = new HashMap<String, String>();
		// Sends an empty map to Deliverytime/GetAreaDeliveryTimeZone.
		BaseHttp.get(activity).post(URL + "Deliverytime/GetAreaDeliveryTimeZone", obj, callback);
	}
	
	/**
	 * 保存配送时间区间
	 */
	public void SaveDeliveryTime(String otzid,String atzlst, TaskCallback callback, Activity activity) {
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("otzid", otzid);
		// The atzlst argument is sent under the underscored key _atzlst, as the caller's prebuilt
		// string.
		obj.put("_atzlst", atzlst);
		BaseHttp.get(activity).post(URL + "Deliverytime/UpdateDeliveryTime", obj, callback);
	}
	
	/**
     * 获取购物车简要信息
     */
    public void GetShoppingCartInfo4Simple( TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. GetShoppingCartInfo is the full-cart variant.
        BaseHttp.get(activity).post(URL + "PurchaseShoppingCart/GetShoppingCartInfo4Simple", obj, callback);
    }
    /**
     * 分享获取积分
     * */
    public void ToShare(String spid,TaskCallback taskCallback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("spid", spid);
        // vt is fixed to "2", as in getConfig4App.
        obj.put("vt", "2");
        BaseHttp.get(activity).post(URL + "Share/ToShare", obj, taskCallback);
    }
    
    /**
     * 获取商家收取的优惠券
     */
    public void GetCouponsList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map. The path is SpCoupons/GetMerchantCouponList.
        BaseHttp.get(activity).post(URL + "SpCoupons/GetMerchantCouponList", obj, callback);
    }
    
    /**
     * 新增或编辑优惠券
     */
    public void EditCoupons(String cid, String mny, String cl, String day, String stock,
            String btm, String etm, String st, String isnew, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // cid names the coupon, and isnew is sent as the caller's string, so this one endpoint
        // handles both the add and edit paths.
        obj.put("cid",cid);
        obj.put("mny",mny);
        obj.put("cl",cl);
        obj.put("day",day);
        obj.put("stock",stock);
        obj.put("btm",btm);
        obj.put("etm",etm);
        obj.put("st",st);
        obj.put("isnew",isnew);
        BaseHttp.get(activity).post(URL + "SpCoupons/EditMerchantCoupon", obj, callback);
    }
    
    /**
     * 删除优惠券
     */
    public void DeleteCoupons(String cid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only cid is sent to SpCoupons/DeleteMerchantCoupon.
        obj.put("cid",cid);
        BaseHttp.get(activity).post(URL + "SpCoupons/DeleteMerchantCoupon", obj, callback);
    }
    /**
     * 获取品牌优惠券列表
     */
    public void GetBrandCouponsList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Sends an empty map to SpCoupons/GetBrandCouponList.
        BaseHttp.get(activity).post(URL + "SpCoupons/GetBrandCouponList", obj, callback);
    }
    
    /**
     * 新增或编辑品牌优惠券
     */
    public void EditBrandCoupons(String cid, String brandId,String brandGoodsId,  String mny, String cl, String day, String stock,
            String btm, String etm, String st, String isnew, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Takes the merchant coupon keys plus brandId under bid and brandGoodsId under gid.
        obj.put("cid",cid);
        obj.put("bid",brandId);
        obj.put("gid",brandGoodsId);
        obj.put("mny",mny);
        obj.put("cl",cl);
        obj.put("day",day);
        obj.put("stock",stock);
        obj.put("btm",btm);
        obj.put("etm",etm);
        obj.put("st",st);
        obj.put("isnew",isnew);
        BaseHttp.get(activity).post(URL + "SpCoupons/EditBrandCoupon", obj, callback);
    }
    
    /**
     * 删除品牌优惠券
     */
    public void DeleteBrandCoupons(String cid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only cid is sent to SpCoupons/DeleteBrandCoupon.
        obj.put("cid",cid);
        BaseHttp.get(activity).post(URL + "SpCoupons/DeleteBrandCoupon", obj, callback);
    }
    
    /**
     * 获取品牌列表
     */
    public void GetBrandList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // This no-argument overload posts to SpCoupons/GetBrandList. The three-argument
        // GetBrandList posts to Purchase/GetBrandList with a fixed page size.
        BaseHttp.get(activity).post(URL + "SpCoupons/GetBrandList", obj, callback);
    }
    /**
     * 优惠商品列表
     * */
    public void GetBrandGoodsList(String citys,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // citys is forwarded as given, and the path is BrandGoods/GetPromotionGoodsList.
        obj.put("citys", citys);
        BaseHttp.get(activity).post(URL + "BrandGoods/GetPromotionGoodsList", obj, callback);
    }
    
    /**
     * 获取当日订单列表
     **/
    public void GetTodayOrderList(String pidx, String psize,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The caller chooses both pidx and psize here, unlike GetBrandList, which fixes psize.
        obj.put("pidx", pidx);
        obj.put("psize", psize);
        BaseHttp.get(activity).post(URL + "BrandOrder/GetTodayOrderList", obj, callback);
    }
    /**
     * 获取配送时间段以订单派送打赏信息
     * */
    public void GetDeliveryTimeRewardList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Always requests page "1" with page size "200", and nothing here fetches a later page.
        obj.put("psize", "200");
        obj.put("pidx", "1");
        BaseHttp.get(activity).post(URL + "Deliverytime/GetOrderDeliveryReward", obj, callback);
        
    }
    /**
     * 获取区域信息
     * */
    public void GetArea4LatLng(String lat, String lng,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // lat and lng are strings formatted by the caller, and no numeric conversion happens here.
        obj.put("lat", lat);
        obj.put("lng", lng);
        BaseHttp.get(activity).post(URL + "Map/GetArea4LatLng", obj, callback);
    }
    /**
     * 
     * 获取城市列表
     * */
    public void GetCityList(TaskCallback callback, Activity activity) {
        // Sends an empty map. GetCityListByProvince is the variant grouped by province.
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "Map/GetCityList", obj, callback);
    }
    
    /**
     * 
     * 获取城市列表(按省份分组)
     * */
    public void GetCityListByProvince(TaskCallback callback, Activity activity) {
        // Sends an empty map to Map/GetCityListByProvince.
        Map<String, String> obj = new HashMap<String, String>();
        BaseHttp.get(activity).post(URL + "Map/GetCityListByProvince", obj, callback);
    }
    /**
     * 押金状态——查询
     * */
    public void GetDepositState(String moduleId,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The moduleId argument goes under the lower-case key moduleid, shared by all the
        // MemberDeposit calls except RePayDeposit.
        obj.put("moduleid", moduleId);

        BaseHttp.get(activity).post(URL + "MemberDeposit/GetDepositStateV2", obj, callback);
    }
    
    /**
     * 获取押金信息
     * */
    public void GetDeposit(String moduleId,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only moduleid is sent, to MemberDeposit/GetDeposit.
        obj.put("moduleid", moduleId);

        BaseHttp.get(activity).post(URL + "MemberDeposit/GetDeposit", obj, callback);
    }
    /**
     * 押金充值
     * */
    public void PayDeposit(String moduleId,String typeId,String brandId, String moneyIds,String payType,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // typeId is sent under tpid, brandId under brid and moneyIds under mnyids. mnyids is also
        // the key PayPackage uses.
        obj.put("moduleid", moduleId);
        obj.put("tpid", typeId);
        obj.put("brid", brandId);
        obj.put("mnyids", moneyIds);
        obj.put("paytp", payType);
        BaseHttp.get(activity).post(URL + "MemberDeposit/PayDeposit", obj, callback);
    }
    
    /**
     * 退还押金
     * */
    public void ReturnDeposit(String moduleId,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only moduleid is sent, to MemberDeposit/ReturnDeposit.
        obj.put("moduleid", moduleId);
        BaseHttp.get(activity).post(URL + "MemberDeposit/ReturnDeposit", obj, callback);
    }
    
    /**
     * 押金充值记录
     * */
    public void GetDepositPayList(String moduleId,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The method name differs from the path, which is MemberDeposit/DepositPayList.
        obj.put("moduleid", moduleId);
        BaseHttp.get(activity).post(URL + "MemberDeposit/DepositPayList", obj, callback);
    }
    
    /**
     * 重新支付押金
     * */
    public void RePayDeposit(String depositId,TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // depositId is sent under the key pdid.
        obj.put("pdid", depositId);
        BaseHttp.get(activity).post(URL + "MemberDeposit/RePayDeposit", obj, callback);
    }
    
    /**
     * 获取信息类型及信息篇数
     */
    public void GetInformationTypeAndNum(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The Java name adds AndNum, but the path is Information/GetInformationType, with an empty
        // map.
        BaseHttp.get(activity).post(URL + "Information/GetInformationType", obj, callback);
    }
    
    /**
     * 获取信息列表
     */
    public void GetInformationList(String infoType, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // This overload sends only tpid. The two-argument overload adds pidx for the same path.
        obj.put("tpid", infoType);
        BaseHttp.get(activity).post(URL + "Information/GetInformationList", obj, callback);
    }
    /**
     * 获取信息列表
     */
    public void GetInformationList(String pidx, String tpid , TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Same path as the single-argument overload, with pidx added for paging.
        obj.put("pidx", pidx);
        obj.put("tpid", tpid);
        BaseHttp.get(activity).post(URL + "Information/GetInformationList", obj, callback);
    }
    /**
     * 获取信息详情
     */
    public void GetInformationDetail(String infoid,  TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // infoid is the only key, shared with GetInformationPayInfo and BuyInformation.
        obj.put("infoid", infoid);
        BaseHttp.get(activity).post(URL + "Information/GetInformationDetail", obj, callback);
    }
    /**
     * 获取信息套餐项
     */
    public void GetInformationPackageList(TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // The path is Information/GetPackageList, with an empty map.
        BaseHttp.get(activity).post(URL + "Information/GetPackageList", obj, callback);
    }
    /**
     * 信息支付套餐项
     */
    public void PayPackage(String  moneyIds,String payType, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // moneyIds goes under mnyids and payType under paytp, matching PayDeposit.
        obj.put("mnyids", moneyIds);
        obj.put("paytp", payType);
        BaseHttp.get(activity).post(URL + "Information/PayPackage", obj, callback);
    }
    /**
     * 获取信息支付信息
     */
    public void GetInformationPayInfo(String infoid, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        // Only infoid is sent, to Information/GetInformationPayInfo.
        obj.put("infoid", infoid);
        BaseHttp.get(activity).post(URL + "Information/GetInformationPayInfo", obj, callback);
    }
    /**
     * 单篇信息支付
     */
    public void BuyInformation(String infoid, String payType,boolean isPackage, TaskCallback callback, Activity activity) {
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("infoid", infoid);
        obj.put("paytp", payType);
        // The boolean becomes "1" for true and "0" for false, so the server always gets one of
        // these two strings.
        obj.put("ispackage",isPackage?"1":"0");
        BaseHttp.get(activity).post(URL + "Information/BuyInformation", obj, callback);
    }
    
}
