/*
 * Bottom dialog that shows one comment at the head, a list of its replies and an input box for a
 * new reply. The constructor builds the QyDialog and the ArticleInfoBaseAdapter and registers
 * itself for the adapter's item events. Show opens the dialog, fills the head from the given bean,
 * attaches the adapter and wires the close and send buttons. Sending a reply, liking the head and
 * liking a reply item make no request here; they are passed to the UploadDataLisener the caller
 * sets. Each of these calls is skipped while no listener is set, and initData can be called again
 * to swap the reply list.
 */
package com.telvefen.lawyerclient.activity.find;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.PinLunEntity;
import com.telvefen.lawyerclient.adapter.ArticleInfoBaseAdapter;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.util.app.HideInputUtil;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.view.CircularImagView;
import com.quadevan.libary.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HuiFuDialog implements ArticleInfoBaseAdapter.OnItemSatusLisener {
    /**
     * May stay null; every call through it checks for null first.
     */
    public UploadDataLisener uploadDataLisener;
    private Context context;
    private QyDialog dialog;
    private ArticleInfoBaseAdapter adapter;

    public HuiFuDialog(Context context) {
        this.context = context;
        dialog = new QyDialog(context, R.layout.huifu_dialog, R.style.dialog);
        // Created once per dialog and reused, so each Show reattaches the same adapter.
        adapter = new ArticleInfoBaseAdapter(context, new ArrayList<PinLunEntity.DataBean.ListMapBean>());
        adapter.setOnItemSatusLisener(this);
    }
    public void setUploadDataLisener(UploadDataLisener uploadDataLisener){
        this.uploadDataLisener=uploadDataLisener;
    }
    public void initData(final int total, List<PinLunEntity.DataBean.ListMapBean> result) {
        // Any negative total leaves the count text as it is; Show passes -1 because it has just
        // written the count itself.
        if (total > -1) {
            dialog.setText(total + "条回复", R.id.tv_toal);
        }
        adapter.setDatas(result);
    }

    public void Show(final int total, final PinLunEntity.DataBean.ListMapBean headBean, List<PinLunEntity.DataBean.ListMapBean> result) {
        dialog.Show(Gravity.BOTTOM, R.style.AnimBottom, context);
        //添加数据
        initHeadData(headBean);

        MyRecyclerView recyclerView = (MyRecyclerView) dialog.getView(R.id.recycler);
        recyclerView.setAdapter(adapter);
        dialog.setText(total + "条回复", R.id.tv_toal);
        // Only replaces the reply list, since the count text was set on the line above.
        initData(-1, result);
        dialog.setOnclickLinsener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.im_close) {
                    dialog.CloseDialog();
                }
            }
        }, R.id.im_close);
        // The same view that getContentInput returns; the send click leaves its text in place.
        final EditText et_input = (EditText) dialog.getView(R.id.inout);
        dialog.getView(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_input.getText().toString().trim();
                // The keyboard is hidden before the empty check, so it also closes when nothing is
                // sent.
                HideInputUtil.hideSoftInput(et_input.getWindowToken(), context);
                if (!TextUtils.isEmpty(content)) {
                    if(uploadDataLisener!=null){
                        // The head comment's commentId goes to the listener as the parentId of the
                        // new reply.
                        uploadDataLisener.HuiFuPingLun(headBean.getCommentId(),content);
                    }
                } else {
                    ToastUtils.showToast("内容不能为空", 100);
                }
            }
        });
    }

    public LinearLayout getInputParent() {
        return (LinearLayout) dialog.getView(R.id.input_parent);
    }

    public EditText getContentInput() {
        return (EditText) dialog.getView(R.id.inout);
    }

    /**
     * 给头部赋值
     *
     * @param bean
     */
    private void initHeadData(final PinLunEntity.DataBean.ListMapBean bean) {

        // Decides below whether the head shows the VIP name or a position label.
        String usertype = bean.getUserType();
        TextView tv_vip = (TextView) dialog.getView(R.id.tv_huiyuan);
        TextView tv_position = (TextView) dialog.getView(R.id.tv_lvsi);
        CircularImagView user_icon = (CircularImagView) dialog.getView(R.id.user_icon);
        final CheckBox ck_dianzhan = (CheckBox) dialog.getView(R.id.ck_dianzhan);
        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + bean.getHeadImg(), user_icon);
        dialog.setText(TextUtils.isEmpty(bean.getUserName()) ? "" : bean.getUserName(), R.id.tv_username);
        // Only the value 1 shows the box as checked; any other value clears it.
        if (bean.getCurUserLikeDoNum() == 1) {
            ck_dianzhan.setChecked(true);
        } else {
            ck_dianzhan.setChecked(false);
        }
        Log.v("map", "usertype=" + usertype);
        Log.v("map", "bean.getType()=" + bean.getType());

        // A user type other than "attorney", including empty or null, shows only a non-empty VIP
        // name. "attorney" hides the VIP view and shows authPosition when type is "author",
        // otherwise commentPosition, and hides the label when that text is empty.
        if (TextUtils.isEmpty(usertype) || !usertype.equals("attorney")) {
            tv_position.setVisibility(View.GONE);
            if (TextUtils.isEmpty(bean.getVipName())) {
                tv_vip.setVisibility(View.GONE);
            } else {
                tv_vip.setVisibility(View.VISIBLE);
                tv_vip.setText(bean.getVipName());
            }
        } else {
            tv_vip.setVisibility(View.GONE);

            if (TextUtils.isEmpty(bean.getType())) {
                tv_position.setVisibility(View.GONE);
            } else {
                tv_position.setVisibility(View.VISIBLE);
                if (bean.getType().equals("author")) {
                    if (!TextUtils.isEmpty(bean.getAuthPosition())) {
                        tv_position.setText(bean.getAuthPosition());
                    } else {
                        tv_position.setVisibility(View.GONE);
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.getCommentPosition())) {
                        tv_position.setText(bean.getCommentPosition());
                    } else {
                        tv_position.setVisibility(View.GONE);
                    }
                }
            }

        }
        ck_dianzhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read from the bean on each click and the bean is not changed here.
                // Example: likeDoNum 5 shows 6 after checking and 4 after unchecking.
                int likeDoNum = bean.getLikeDoNum();
                if(uploadDataLisener!=null){
                    // The listener gets the bean and not the new checked state, and it is called
                    // before that state is read.
                    uploadDataLisener.HeadDianZhan(bean);
                }
                if (ck_dianzhan.isChecked()) {
                    likeDoNum++;
                } else {
                    likeDoNum--;
                }
                dialog.setText("" + likeDoNum, R.id.tv_zhan);
            }
        });
        dialog.setText(TextUtils.isEmpty(bean.getVipName()) ? "" : bean.getVipName(), R.id.tv_huiyuan);
        dialog.setText(TextUtils.isEmpty(bean.getContent()) ? "" : bean.getContent(), R.id.tv_content);
        dialog.setText(TextUtils.isEmpty(String.valueOf(bean.getCreateTime())) ? "" : String.valueOf(bean.getCreateTime()), R.id.tv_time);
        // Shows the stored count when the head is filled; later clicks only change the displayed
        // text.
        dialog.setText("" + bean.getLikeDoNum(), R.id.tv_zhan);
    }

    @Override
    public void ItemContent(int position, PinLunEntity.DataBean.ListMapBean bean) {
    }

    @Override
    public void ItemDianZhan(int position, PinLunEntity.DataBean.ListMapBean bean) {
        if(uploadDataLisener!=null){
            uploadDataLisener.Dianzhan(position,bean);
        }
    }

    public interface UploadDataLisener {
        void HuiFuPingLun(String parentId,String content);
        void Dianzhan(int position,PinLunEntity.DataBean.ListMapBean bean);
        void HeadDianZhan(PinLunEntity.DataBean.ListMapBean bean);
    }
}
