/*
 * Shows a paged list of purchasable cards and lets the user pay for one with Alipay or WeChat.
 * After a successful payment it collects a real name, an ID number, addresses and card-specific
 * fields, then submits them. Every request goes through one MyModel with an integer type code, and
 * each reply reaches backData, which dispatches on that code. Codes 1, 6 and 7 load, refresh or
 * append the list; 2 and 3 fill the user and address fields; 5 and 8 start the payment SDKs; 4
 * confirms the submitted info. Fields filled by these replies are shared by the item bundle, the
 * info dialog and the submit map, so the submit sends whatever the latest replies stored.
 */
package com.telvefen.lawyerclient.activity.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.AddresInfoEntity;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.entity.AlipayEntity;
import com.telvefen.lawyerclient.activity.my.entity.HuiYuanKaEntity;
import com.telvefen.lawyerclient.activity.my.entity.UserInfoEntity;
import com.telvefen.lawyerclient.activity.my.entity.WechatEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.payment.alipay.Alipay;
import com.telvefen.lawyerclient.payment.weixin.WXPay;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.RectFImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives model replies through backData and backFail, and Alipay results through onSuccess,
 * onError and onCancel. WeChat results use an inline callback in backData that leads to the same
 * info dialog on success.
 */
public class HuiYuanCardFragment extends BaseFrament implements BaseModel.BackDataLisener<String>, Alipay.AlipayResultCallBack {
    private MyRecyclerView recycler;
    /**
     * Its items are replaced by list replies of type 1 and 6 and appended to by type 7.
     */
    private BaseRecyclerViewAdapter<HuiYuanKaEntity.DataBean.ListMapBean> adapter;
    private MyModel model;
    private QyDialog mdialog;
    /**
     * The payment dialog resets this to "alipay" each time it opens. The radio buttons change it,
     * and submit reads it to choose request type 5 or 8.
     */
    private String payType = "alipay";
    /**
     * Created by ShowInfo after a successful payment. Location results write into this instance,
     * and the type 4 reply closes it.
     */
    private QyDialog infoDialog;
    /**
     * Total pages from the latest list reply; it stays 0 until one arrives. If LoadData runs
     * first, indexPage becomes 2, which is greater than 0, so it stops without a request.
     */
    private int pageCount;
    /**
     * 1-based page of the last list request. Every full reload resets it to 1, and LoadData raises
     * it.
     */
    private int indexPage = 1;
    /**
     * The j_ values come from the saved address whose type is "home" and the g_ values from the
     * others. z_name and s_number come from user info. j_city, g_city, homeCity and companyCity
     * come only from the location picker. writeField is the JSON field list of the last item whose
     * payment dialog opened, and vipLoagid comes from the latest payment reply.
     */
    private String j_city,g_city, g_lat, g_lon, j_lat, j_lon,j_id,g_id,z_name,s_number,j_dizhi,g_dizhi,homeCity,companyCity, writeField,vipLoagid; // 地址
    /**
     * Static, so its value is shared by every instance of this class. A tap on an address row sets
     * it to 1 (home) or 2 (company) before opening the picker, and onActivityResult reads it to
     * decide which row and which fields the result fills.
     */
    private static int tagType = 1;
    /**
     * Lets onFragmentVisibleChange skip only its first visible call.
     */
    private boolean isInit = true; // 判断是否是初始化数据
    /**
     * The whole text must be 18 characters: a non-zero digit and five more digits, then a
     * four-digit year starting 18, 19, 2 or 3. Next come a month from 01 to 12 and a day of 01–09,
     * 10–19, 20–29, 30 or 31, then three digits and a final digit or X/x. A month of 13 fails.
     */
    private String SENGFENGZHEG = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    /**
     * Creates the model that addListener and every request method use, so those depend on this
     * having run first. The adapter starts with an empty list that later replies fill.
     */
    @Override
    public void initView() {
        super.initView();
        model = new MyModel(getActivity());
        recycler = getView().findViewById(R.id.recycler);
        adapter = new BaseRecyclerViewAdapter<HuiYuanKaEntity.DataBean.ListMapBean>(getActivity(), R.layout.huiyuanka_recycler_item, new ArrayList<HuiYuanKaEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();
    }

    /**
     * Binds each list item. An item counts as buyable only when isBuy is exactly "1"; null, empty
     * or any other value is treated as not buyable.
     */
    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<HuiYuanKaEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, HuiYuanKaEntity.DataBean.ListMapBean bean) {
                RectFImageView imgBg = (RectFImageView) holder.getView(R.id.img_bg);
                // A buyable item loads its remote image by the item's img path with a placeholder
                // drawable. A non-buyable one shows a fixed drawable instead.
                if (!TextUtils.isEmpty(bean.getIsBuy()) && bean.getIsBuy().equals("1")) {
                    ImageLoadUtils.showImageView(getActivity(), R.drawable.huiyuanka, "http://203.0.113.166:8088/attorney/" + bean.getImg(), imgBg);
                } else {
                    imgBg.setImageResource(R.drawable.huiyuan_buke);
                }
                holder.setText(R.id.tv_vipName, bean.getName());
                holder.setText(R.id.tv_huiyuan_jiage, "¥ " + bean.getPrice());
                holder.setText(R.id.tv_youxiaoqi, "有效期：" + bean.getTimeNum() + "天");
                // Opens the item's detail page with request code 121, passing the item values and
                // the cached user and address fields. Those cached values are whatever replies 2
                // and 3 last stored, and they are null before either arrives.
                holder.setOnClickListener(R.id.ll_fuwu, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pageType", "服务内容");// 页面类型
                        bundle.putString("vipPayId", bean.getId());
                        bundle.putString("vipPrice", bean.getPrice());
                        bundle.putString("content", bean.getContent());
                        bundle.putString("j_id",j_id);
                        bundle.putString("g_id",g_id);
                        bundle.putString("j_lat",j_lat);
                        bundle.putString("j_lon",j_lon);
                        bundle.putString("g_lat",g_lat);
                        bundle.putString("g_lon",g_lon);
                        bundle.putString("j_dizhi",j_dizhi);
                        bundle.putString("g_dizhi",g_dizhi);
                        bundle.putString("z_name",z_name);
                        bundle.putString("s_number",s_number);
                        bundle.putString("j_city",j_city);
                        bundle.putString("g_city",g_city);
                        // The flag is normalised to "1" or "0", so the detail page never receives
                        // the raw isBuy value.
                        if (!TextUtils.isEmpty(bean.getIsBuy()) && bean.getIsBuy().equals("1")){
                            bundle.putString("isbuy","1");
                        }else {
                            bundle.putString("isbuy","0");
                        }
                        bundle.putString("writeField",bean.getWriteField());
                        // Request code 121 makes onActivityResult reload the list, user info and
                        // addresses on return, whatever the result code.
                        mystartActivityForResult(WebActivity.class, bundle, 121);
                    }
                });

                // A tap on a buyable item opens the payment dialog; any other item only shows a
                // toast.
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(bean.getIsBuy()) && bean.getIsBuy().equals("1")){
                            mdialog = new QyDialog(getActivity(), R.layout.pay_type_dialog);
                            mdialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                            // Stored here so that ShowInfo, which runs after payment succeeds,
                            // builds its extra input rows from this item's field list.
                            writeField = bean.getWriteField();
                            RadioGroup rGroup = (RadioGroup) mdialog.getView(R.id.pay_type);
                            // The radio group is checked before its listener is attached, so this
                            // check fires no callback. That is why payType is set by hand to match
                            // the checked button.
                            payType = "alipay";
                            rGroup.check(R.id.zhifubao);
                            rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    switch (checkedId) {
                                        case R.id.weixin:
                                            payType = "wechat";
                                            break;
                                        case R.id.zhifubao:
                                            payType = "alipay";
                                            break;
                                    }
                                }
                            });
                            mdialog.setText("¥" + bean.getPrice(), R.id.tv_jine);
                            // Submit closes the dialog, shows loading and requests a payment order
                            // for the item's id. The type passed (5 for Alipay, 8 for WeChat)
                            // decides in backData which payment SDK receives the reply.
                            mdialog.setOnclickLinsener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.close:
                                            mdialog.CloseDialog();
                                            break;
                                        case R.id.submit:
                                            mdialog.CloseDialog();
                                            startLoading(false);
                                            if (payType.equals("alipay")) {
                                                model.Pay(5, bean.getId(), "alipay");
                                            } else if (payType.equals("wechat")) {
                                                model.Pay(8, bean.getId(), "wechat");
                                            }
                                            break;
                                    }
                                }
                            }, R.id.submit, R.id.close);

                        }else {
                            ToastUtils.showToast("该会员不可重复购买", Toast.LENGTH_LONG);
                        }

                    }
                });
            }
        });
    }


    /**
     * Shows loading, then requests page 1 as type 1, user info as type 2 and addresses as type 3.
     * Only the type 1 reply stops the loading.
     */
    @Override
    public void initData() {
        super.initData();
        startLoading(false, true);
        model.getHuiYuanKa(1, 1);
        model.userInfo(2);
        model.getAddres(3);
    }


    /**
     * Reloads use type 1, so the list is replaced and loading is stopped, rather than the
     * pull-refresh path of type 6.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            // The first time the fragment becomes visible, it skips the reload because initData
            // has already requested the same three calls. Every later time it becomes visible, it
            // reloads them, starting the list over from page 1.
            if (!isInit) {
                indexPage = 1;
                model.getHuiYuanKa(1, 1);
                model.userInfo(2);
                model.getAddres(3);
            } else {
                isInit = false;
            }

        }
    }

    /**
     * Registers this fragment as the model's reply listener; without it, backData and backFail
     * never run.
     */
    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
    }

    /**
     * Pull-to-refresh entry point. Type 6 makes the reply end the host activity's refresh
     * indicator and replace the list. The host must be HuiYuanGuanLiActivity, because later
     * replies cast getActivity() to it.
     */
    public void RefreshData() {
        indexPage = 1;
        model.getHuiYuanKa(6, 1);
        model.userInfo(2);
        model.getAddres(3);
    }


    /**
     * Load-more entry point. Type 7 makes the reply append to the list instead of replacing it,
     * and user info and addresses are fetched again alongside it.
     */
    public void LoadData() {
        // The page number is bumped before the bound check. If 3 pages exist and indexPage is 3,
        // it becomes 4, stops the refresh and returns. indexPage stays past pageCount until the
        // list is reloaded from page 1, which resets it to 1.
        indexPage = indexPage + 1;
        if (indexPage > pageCount) {
            ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
            return;
        }
        model.getHuiYuanKa(7, indexPage);
        model.userInfo(2);
        model.getAddres(3);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check runs before the null check below, so returning from the detail page reloads
        // everything even when no result intent comes back.
        if (requestCode == 121){
            indexPage = 1;
            model.getHuiYuanKa(1,1);
            model.userInfo(2);
            model.getAddres(3);
        }
        // Without an intent the location extras cannot be read, so the picker result is ignored.
        if (data == null){
            return;
        }

        // A picker result needs both request and result code 180. The "building" extra goes into
        // the dialog row and j_city or g_city, "address" into homeCity or companyCity, and lat/lng
        // replace the coordinates taken from the saved addresses.
        if (requestCode == 180 && resultCode == 180) {
            if (tagType == 1){

                infoDialog.setText(data.getStringExtra("building"),R.id.tv_jiating_dizhi);
                j_lat = data.getStringExtra("lat");
                j_lon = data.getStringExtra("lng");
                j_city = data.getStringExtra("building");
                homeCity = data.getStringExtra("address");
            }else {
                infoDialog.setText(data.getStringExtra("building"),R.id.tv_gongsi_dizhi);
                g_lat = data.getStringExtra("lat");
                g_lon = data.getStringExtra("lng");
                g_city = data.getStringExtra("building");
                companyCity = data.getStringExtra("address");
            }
        }
    }

    /**
     * 请求成功后返回数据 回调
     *
     * @param s    返回数据
     * @param type 接口类型
     */
    @Override
    public void backData(String s, int type) {
        // resultState "1" marks success in every reply; any other value shows the server's msg.
        // Types 1, 4, 5 and 8 stop the loading indicator, while 6 and 7 end the host's refresh
        // indicator instead.
        switch (type) {
            case 1: // 获取会员卡信息
                stopLoading();
                HuiYuanKaEntity entity = GsonUtil.BeanFormToJson(s, HuiYuanKaEntity.class);
                // pageCount is taken from every successful list reply, so the bound in LoadData
                // follows the server's latest total.
                if (entity.getResultState().equals("1")) {
                    pageCount = entity.getData().getTotalPage();
                    adapter.setDatas(entity.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }

                break;
            case 2: // 获取基本用户信息
                UserInfoEntity userinfo = GsonUtil.BeanFormToJson(s, UserInfoEntity.class);
                if (userinfo.getResultState().equals("1")) {
                    z_name = userinfo.getData().getRealName();
                    s_number = userinfo.getData().getIdCard();

                } else {
                    ToastUtils.showToast(userinfo.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3: // 获取地址信息
                AddresInfoEntity addresInfoEntity = GsonUtil.BeanFormToJson(s,AddresInfoEntity.class);
                if (addresInfoEntity.getResultState().equals("1")){
                    // Only entries with isSet 1 are used; type "home" fills the j_ fields and
                    // every other type fills the g_ fields. If two qualifying entries land on the
                    // same side, the later one wins. Fields with no matching entry keep their
                    // earlier values.
                    for (int i = 0; i < addresInfoEntity.getData().getListMap().size(); i++) {
                        if (addresInfoEntity.getData().getListMap().get(i).getIsSet() == 1) {
                            if (addresInfoEntity.getData().getListMap().get(i).getType().equals("home")) {
                                j_dizhi = addresInfoEntity.getData().getListMap().get(i).getAddress();
                                j_id = addresInfoEntity.getData().getListMap().get(i).getId();
                                j_lat = addresInfoEntity.getData().getListMap().get(i).getLat();
                                j_lon = addresInfoEntity.getData().getListMap().get(i).getLon();
                            }else {
                                g_dizhi = addresInfoEntity.getData().getListMap().get(i).getAddress();
                                g_id = addresInfoEntity.getData().getListMap().get(i).getId();
                                g_lat = addresInfoEntity.getData().getListMap().get(i).getLat();
                                g_lon = addresInfoEntity.getData().getListMap().get(i).getLon();
                            }
                        }
                    }
                }else {
                    ToastUtils.showToast(addresInfoEntity.getMsg(), Toast.LENGTH_LONG);
                }

                break;
            // On success it closes the info dialog, reloads the list from page 1 with type 1,
            // refetches user info and addresses, and asks the host activity to refresh as well.
            case 4: //完善个人信息
                stopLoading();
                Entity entity1 = GsonUtil.BeanFormToJson(s, Entity.class);
                if (entity1.getResultState().equals("1")) {
                    ToastUtils.showToast("提交成功", Toast.LENGTH_LONG);
                    infoDialog.CloseDialog();
                    indexPage = 1;
                    model.getHuiYuanKa(1, 1);
                    model.userInfo(2);
                    model.getAddres(3);
                    ((HuiYuanGuanLiActivity) getActivity()).RefreshData();
                } else {
                    ToastUtils.showToast(entity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // vipLoagid is stored before Alipay starts, so the later info submit can send it. The
            // payment result returns to this fragment's onSuccess, onError or onCancel.
            case 5: // 支付宝 回调
                stopLoading();
                AlipayEntity alipayEntity = GsonUtil.BeanFormToJson(s, AlipayEntity.class);
                if (alipayEntity.getResultState().equals("1")){
                    vipLoagid = alipayEntity.getData().getVipLogId();
                    Alipay.getInstance(getActivity()).doPay(alipayEntity.getData().getPayParams(),this);
                }else {
                    ToastUtils.showToast(alipayEntity.getMsg(), Toast.LENGTH_LONG);
                }

                break;
            // The refresh indicator is ended before parsing, so it stops even when resultState is
            // not "1".
            case 6: // 获取 会员卡   下拉刷新
                ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
                HuiYuanKaEntity entity2 = GsonUtil.BeanFormToJson(s, HuiYuanKaEntity.class);
                if (entity2.getResultState().equals("1")) {
                    pageCount = entity2.getData().getTotalPage();
                    adapter.setDatas(entity2.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // addData appends the next page to the items already shown, in reply order.
            case 7: // 获取 会员卡   上拉加载
                ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
                HuiYuanKaEntity entity3 = GsonUtil.BeanFormToJson(s, HuiYuanKaEntity.class);
                if (entity3.getResultState().equals("1")) {
                    pageCount = entity3.getData().getTotalPage();
                    adapter.addData(entity3.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // vipLoagid is stored before WeChat Pay starts, as in case 5, so the later info submit
            // can send it.
            case 8: // 微信  回调
                stopLoading();
                WechatEntity weChatInfo = GsonUtil.BeanFormToJson(s, WechatEntity.class);
                if (weChatInfo.getResultState().equals("1")){
                    vipLoagid = weChatInfo.getData().getVipLogId();
                    // The payment parameters are turned back into a JSON string for WXPay, and the
                    // same parameters supply the appid used to get the WXPay instance.
                    String wchatInfo = GsonUtil.JsonFormToBean(weChatInfo.getData().getPayParams());
                    WXPay.getInstance(getActivity(), weChatInfo.getData().getPayParams().getAppid()).doPay(wchatInfo, new WXPay.WXPayResultCallBack() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showToast("支付成功", Toast.LENGTH_LONG);
                            ShowInfo();
                        }

                        @Override
                        public void onError(int i) {
                            ToastUtils.showToast("支付错误", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.showToast("取消支付", Toast.LENGTH_LONG);
                        }
                    });

                }else {
                    ToastUtils.showToast(weChatInfo.getMsg(), Toast.LENGTH_LONG);
                }

                break;
        }
    }

    /**
     * 网络异常时回调
     *
     * @param e    异常信息
     * @param type 接口类型
     */
    @Override
    public void backFail(IOException e, int type) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        // Loading is always stopped first. Types 6 and 7 also end the pull-refresh, type 7 also
        // steps indexPage back so the next load-more asks for the failed page again, and types 2
        // and 3 only show the toast.
        stopLoading();
        if (type == 1) {
            stopLoading();
        } else if (type == 4) {
            stopLoading();
        } else if (type == 5) {
            stopLoading();
        } else if (type == 6) {
            ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
        } else if (type == 7) {
            indexPage--;
            ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
        }else if (type == 8){
            stopLoading();
        }
    }


    // 获取弹窗所有的	输入框的内容，进行判断
    private void getDialogInputValue(QyDialog dialog, List<View> inputView) {
        // Checks run in order: home address row, real name, ID number, ID pattern, then each extra
        // row. The first failure shows a toast and returns without sending a request, leaving the
        // dialog open. The company address row is optional.
        TextView jtDizhi = (TextView) dialog.getView(R.id.tv_jiating_dizhi);
        TextView gsDizhi = (TextView) dialog.getView(R.id.tv_gongsi_dizhi);
        EditText name = (EditText) dialog.getView(R.id.et_name);
        EditText number = (EditText) dialog.getView(R.id.et_number);
        String jiatingDizhi = jtDizhi.getText().toString().trim();
        String gongsiDizhi = gsDizhi.getText().toString().trim();
        String zhenshiName = name.getText().toString().trim();
        String shenfenzheng = number.getText().toString().trim();
        if (TextUtils.isEmpty(jiatingDizhi)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(zhenshiName)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(shenfenzheng)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        // VerifyText needs the whole trimmed value to match, so an otherwise valid number with an
        // extra character fails.
        if (!VerifyText(SENGFENGZHEG,shenfenzheng)){
            ToastUtils.showToast("身份证号不合法", Toast.LENGTH_LONG);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // With three extra rows, writeFieldValue becomes a JSON array of three objects in row
        // order, each {"field": typed value}. If a JSONException occurs, writeFieldValue is left
        // out but the submit still proceeds.
        if (inputView.size() > 0) {
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < inputView.size(); i++) {
                    View v = inputView.get(i);
                    String value = ((TextView) v.findViewById(R.id.et_parment)).getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
                        return;
                    }
                    JSONObject object = new JSONObject();
                    object.put("field", value);
                    array.put(object);
                }
                map.put("writeFieldValue", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Loading starts only once every check has passed. The type 4 reply or backFail stops it.
        startLoading(false, false);
        map.put("realName", zhenshiName);
        map.put("idCard", shenfenzheng);
        // homeCity and companyCity hold the "address" extras returned by LocationActivity. They
        // stay null unless a location was picked in this fragment; homeAddress then falls back to
        // the saved home address (j_dizhi). The company values are sent only when they are
        // non-empty.
        map.put("homeAddress", TextUtils.isEmpty(homeCity) ? j_dizhi : homeCity);
        if(!TextUtils.isEmpty(companyCity))
            map.put("companyAddress", companyCity);
        if(!TextUtils.isEmpty(gongsiDizhi))
            map.put("companyCity", gongsiDizhi);
        map.put("homeCity", jiatingDizhi);
        // vipLogId comes from the latest payment reply of type 5 or 8.
        map.put("vipLogId", vipLoagid);

        model.saveActiveInfo(4, map);
    }

    private void ShowInfo(){
        // Parses writeField from the last item whose payment dialog opened. If no such dialog has
        // opened in this fragment, that value is null.
        List<HuiYuanKaEntity.Child> list = GsonUtil.gsonToList(writeField, HuiYuanKaEntity.Child.class);
        // 获取一个性的工具布局
        infoDialog = new QyDialog(getActivity(), R.layout.wanshan_xinxi_dialog);
        // 设置弹窗的显示位置以及 样式
        infoDialog.Show(Gravity.BOTTOM, R.style.AnimBottom, 0.8f);
        // j_city and g_city are set only by the location picker, so the address rows start empty
        // until a location is picked in this fragment. The name and ID fields are prefilled from
        // user info.
        infoDialog.setText(TextUtils.isEmpty(j_city) ? "" : j_city, R.id.tv_jiating_dizhi);
        infoDialog.setText(TextUtils.isEmpty(g_city) ? "" : g_city, R.id.tv_gongsi_dizhi);
        infoDialog.setText(TextUtils.isEmpty(z_name) ? "" : z_name, R.id.et_name);
        infoDialog.setText(TextUtils.isEmpty(s_number) ? "" : s_number, R.id.et_number);
        LinearLayout ll = (LinearLayout) infoDialog.getView(R.id.ll_dongtai_parent);
        List<View> inputView = new ArrayList<View>();
        // Each parsed field becomes one inflated row labelled with getField. Its view is kept in
        // inputView in the same order, which is the order getDialogInputValue reads the values. An
        // empty or null list hides the container and leaves inputView empty, so no writeFieldValue
        // is sent.
        if (list != null && list.size() > 0) {
            ll.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                // 动态加载动态布局到  根布局中，一遍获取
                View dongtai = getActivity().getLayoutInflater().inflate(R.layout.wabshanxinxi_child_view, ll, false);
                TextView names = (TextView) dongtai.findViewById(R.id.tv_names);// 动态布局名称
                names.setText(list.get(i).getField());
                inputView.add(dongtai);
                ll.addView(dongtai);
            }
        } else {
            ll.setVisibility(View.GONE);
        }
        infoDialog.setCanceMethed(false, false);
        infoDialog.setOnclickLinsener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.submit: // 确定提交
                        getDialogInputValue(infoDialog, inputView);
                        break;
                    // When a saved home address exists (j_id non-empty), its id and coordinates
                    // are passed to the picker. Otherwise it opens without them. The company row
                    // does the same with the g_ values.
                    case R.id.tv_jiating_dizhi: // 获取具体地址
                        tagType = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "home");
                        bundle.putString("pageType", "modify");
                        if(!TextUtils.isEmpty(j_id)){
                            bundle.putString("id",j_id);
                            bundle.putString("lat",j_lat);
                            bundle.putString("lon",j_lon);
                        }
                        mystartActivityForResult(LocationActivity.class, bundle, 180);
                        break;
                    case R.id.tv_gongsi_dizhi: // 获取公司地址
                        tagType = 2;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", "company");
                        bundle1.putString("pageType", "modify");
                        if(!TextUtils.isEmpty(g_id)){
                            bundle1.putString("id",g_id);
                            bundle1.putString("lat",g_lat);
                            bundle1.putString("lon",g_lon);
                        }
                        mystartActivityForResult(LocationActivity.class, bundle1, 180);
                        break;
                }
            }
        }, R.id.submit, R.id.tv_jiating_dizhi, R.id.tv_gongsi_dizhi);
    }

    /**
     * Alipay success opens the info dialog for the item whose payment dialog opened last.
     */
    @Override
    public void onSuccess() {
        ToastUtils.showToast("支付成功", Toast.LENGTH_LONG);
        ShowInfo();
    }

    @Override
    public void onError(int i) {
        ToastUtils.showToast("支付错误", Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast("支付取消", Toast.LENGTH_LONG);
    }

    // 验证文字是否合法
    public boolean VerifyText(String pattern, String text) {
        // The pattern is compiled on each call. matches() requires the entire text to match, not
        // just a substring.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        return m.matches();
    }


    /**
     * Supplies the layout that holds the recycler looked up in initView.
     */
    @Override
    public int findViewByLayout() {
        return R.layout.fragment_huiyuan_card;
    }

    @Override
    public void onDealing() {

    }


}
