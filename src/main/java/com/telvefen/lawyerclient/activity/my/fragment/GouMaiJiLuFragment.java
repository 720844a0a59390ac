/*
 * Shows a paged list of membership-card purchase records that MyModel fetches and hands back
 * through backData or backFail, tagged with a request code. Code 1 is the first or on-visible load
 * under the fragment's loading view, code 2 is a pull-to-refresh and code 3 is load-more; codes 1
 * and 2 replace the adapter's list and code 3 appends to it. indexPage and pageCount are shared by
 * the paging methods and the callbacks. addListener uses the model that initView creates, so
 * initView has to run first.
 */
package com.telvefen.lawyerclient.activity.my.fragment;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.entity.HuiYuanJiLuEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GouMaiJiLuFragment extends BaseFrament implements BaseModel.BackDataLisener<String> {
    private  MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<HuiYuanJiLuEntity.DataBean.ListMapBean> adapter;
    /**
     * indexPage is the last page asked for. pageCount is the total page count from the latest
     * code-1 response and is 0 until one arrives, so a LoadData before that only ends the refresh
     * (indexPage 2 > 0).
     */
    private int indexPage = 1, pageCount;
    /**
     * The first visibility change is skipped, because initData already makes the first request.
     */
    private boolean isInit = true;
    private MyModel model;

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            if (!isInit) {
                // Code 1 replaces the list, so every reload starts over from page 1 (both
                // branches below ask for it) and load-more goes on from there.
                indexPage = 1;
                if (indexPage > pageCount) {
                    model.getHuiYuanJiLu(1, 1);
                } else {
                    model.getHuiYuanJiLu(1, indexPage);
                }
            } else {
                isInit = false;
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
         model=new MyModel(getActivity());

        recycler = (MyRecyclerView) getView().findViewById(R.id.recycler);
        // The adapter starts empty and is filled only by backData.
        adapter = new BaseRecyclerViewAdapter<>(getActivity(), R.layout.goumaijili_recycler_item, new ArrayList<HuiYuanJiLuEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();
    }

    /**
     * 设置adapter
     */
    private void setRecyclerView() {
        // Each row is bound either as a real purchase record or as a blank placeholder row,
        // depending on its id.
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<HuiYuanJiLuEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, HuiYuanJiLuEntity.DataBean.ListMapBean data) {
                // Any row whose id is not "--" is treated as a real record. A null id throws here,
                // so every record from the server must carry an id. A reused holder first drops the
                // field rows of its earlier binding.
                ((LinearLayout) holder.getView(R.id.child_parent)).removeAllViews();
                if (!data.getId().equals("--")) {
                    TextView name = (TextView) holder.getView(R.id.vip_name);
                    View view = holder.getView(R.id.spac_line);
                    view.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);
                    holder.setText(R.id.text_tag1, "会员卡");
                    holder.setText(R.id.vip_name, data.getName());
                    holder.setText(R.id.tv_jiage, "¥" + data.getPrice());
                    holder.setText(R.id.tv_shichang, "购买时长：" + data.getTimeNum() + "天");
                    holder.setText(R.id.tv_time, "有效时间：" + data.getStartTime() + "到" + data.getEndTime());

                    LinearLayout parentView = (LinearLayout) holder.getView(R.id.child_parent);
                    // writeField and writeFieldValue are JSON arrays parsed into Child lists and
                    // paired by index: label entry i and value entry i make one line, so labels
                    // [A, B] and values [x, y] give the lines "A：x" and "B：y".
                    List<HuiYuanJiLuEntity.Child> mainList = GsonUtil.gsonToList(data.getWriteField(), HuiYuanJiLuEntity.Child.class);
                    List<HuiYuanJiLuEntity.Child> valueList = GsonUtil.gsonToList(data.getWriteFieldValue(), HuiYuanJiLuEntity.Child.class);
                    // If either list is null or empty, the row gets no field lines and
                    // child_parent stays empty.
                    if (mainList != null && mainList.size() > 0 && valueList != null && valueList.size() > 0) {
                        for (int i = 0; i < mainList.size(); i++) {
                            View v = getActivity().getLayoutInflater().inflate(R.layout.huiyuan_jilu_child_view, parentView, false);
                            TextView tv = (TextView) v;
                            tv.setText(mainList.get(i).getField() + "：" + valueList.get(i).getField());
                            // Child views are appended to parentView, which was emptied above.
                            parentView.addView(v);
                        }
                    }
                } else {
                    // Placeholder rows hide the card name and divider so the padded slots show up
                    // as empty cards.
                    TextView name = (TextView) holder.getView(R.id.vip_name);
                    View view = holder.getView(R.id.spac_line);
                    view.setVisibility(View.GONE);
                    name.setVisibility(View.GONE);
                    // A reused holder may have shown a record: its texts are cleared.
                    holder.setText(R.id.text_tag1, "");
                    holder.setText(R.id.tv_jiage, "");
                    holder.setText(R.id.tv_shichang, "");
                    holder.setText(R.id.tv_time, "");
                }

            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
    }

    /**
     * 刷新数据
     */
    public void RefreshData() {
        // Resetting here means a LoadData after the refresh asks for page 2.
        indexPage = 1;
        model.getHuiYuanJiLu(2, 1);
    }

    /**
     * 加载数据
     */
    public void LoadData() {
        // indexPage is incremented before the check, so once the last page is reached it stays
        // above pageCount until a refresh or onFragmentVisibleChange resets it.
        indexPage++;
        // For example, with pageCount 3 and indexPage already 3, the increment gives 4 > 3, so no
        // request is sent and only the activity's refresh indicator is stopped.
        if (indexPage > pageCount) {
            ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
        } else {
            Log.v("map", "当前的页数=" + indexPage);
            Log.v("map", "总页数=" + pageCount);
            model.getHuiYuanJiLu(3, indexPage);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The loading view started here is stopped either by the code-1 branch of backData or by
        // backFail with code 1.
        startLoading(false, true);
        model.getHuiYuanJiLu(1, 1);
    }
    @Override
    public int findViewByLayout() {
        return R.layout.fragment_goumai_huiyuan;
    }
    @Override
    public void backData(String data, int requestCode) {
        // The request code picks the branch: codes 1 and 2 replace the whole list and code 3
        // appends a page. Any other code is ignored.
        switch (requestCode) {
            case 1:
                //普通加载
                stopLoading();
                // The response JSON is parsed into HuiYuanJiLuEntity, and only resultState "1"
                // counts as success. Any other value shows the server's msg as a toast instead.
                HuiYuanJiLuEntity entity = GsonUtil.BeanFormToJson(data, HuiYuanJiLuEntity.class);
                if (entity.getResultState().equals("1")) {
                    List<HuiYuanJiLuEntity.DataBean.ListMapBean> mList = new ArrayList<>();
                    mList.addAll(entity.getData().getListMap());
                    // pageCount is updated only by code-1 responses. Refresh (code 2) leaves it as
                    // it was and resets indexPage to 1 in RefreshData.
                    pageCount = entity.getData().getTotalPage();
                    // Fewer than 4 records are padded up to 6 rows. listMap itself is never
                    // changed, so the loop bound stays fixed: 2 records get 4 placeholders and 0
                    // records get 6. With 4 or more records no padding is added.
                    if (entity.getData().getListMap().size() < 4) {
                        for (int i = 0; i < 6 - entity.getData().getListMap().size(); i++) {
                            HuiYuanJiLuEntity.DataBean.ListMapBean listMapBean = new HuiYuanJiLuEntity.DataBean.ListMapBean();
                            listMapBean.setId("--");
                            mList.add(listMapBean);
                        }
                    }
                    // setDatas swaps in mList, dropping every earlier page and placeholder.
                    adapter.setDatas(mList);
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                //刷新数据
                ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
                HuiYuanJiLuEntity entity2 = GsonUtil.BeanFormToJson(data, HuiYuanJiLuEntity.class);
                if (entity2.getResultState().equals("1")) {
                    List<HuiYuanJiLuEntity.DataBean.ListMapBean> mList = new ArrayList<>();
                    mList.addAll(entity2.getData().getListMap());

                    if (entity2.getData().getListMap().size() < 4) {
                        for (int i = 0; i < 6 - entity2.getData().getListMap().size(); i++) {
                            HuiYuanJiLuEntity.DataBean.ListMapBean listMapBean = new HuiYuanJiLuEntity.DataBean.ListMapBean();
                            listMapBean.setId("--");
                            mList.add(listMapBean);
                        }
                    }
                    adapter.setDatas(mList);
                } else {
                    ToastUtils.showToast(entity2.getMsg(), Toast.LENGTH_LONG);
                }


                break;
            case 3:
                //加载数据
                ((HuiYuanGuanLiActivity) getActivity()).FinshRefresh();
                HuiYuanJiLuEntity entity3 = GsonUtil.BeanFormToJson(data, HuiYuanJiLuEntity.class);
                if (entity3.getResultState().equals("1")) {

                    // The new page's records go after whatever rows are already shown, and they
                    // are not padded.
                    adapter.addData(entity3.getData().getListMap());

                } else {
                    ToastUtils.showToast(entity3.getMsg(), Toast.LENGTH_LONG);
                }

                break;

        }

    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // The same network-error toast is shown whatever the request code was.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        // Each failure clears the same indicator its request started: the loading view for code 1
        // and the activity refresh for codes 2 and 3. A failed load-more (code 3) steps indexPage
        // back so the next one asks for that page again.
        if (requestCode==1) {
            stopLoading();
        } else if (requestCode==2){
            ((HuiYuanGuanLiActivity)getActivity()).FinshRefresh();
        }else if (requestCode==3){
            indexPage--;
            ((HuiYuanGuanLiActivity)getActivity()).FinshRefresh();
        }
    }
}
