/*
 * Chat screen for one conversation, built on the EaseUI chat fragment, with extra menu actions for
 * photos, camera, phone calls and filing a report. On setup it asks BookModel for the server's
 * message history, and backData turns each reply into a UI action. History replies are rebuilt
 * into SDK messages by CreateMessageBody, imported, and then the conversation and list are
 * re-initialised. Menu and title-bar taps store an action code in permsType and then call
 * PermissionSuccess, either directly or from permissionGranted after the permission prompt. Picked
 * or recorded media comes back through onActivityResult or the GalleryPick callback, and each item
 * is sent as a chat message.
 */
package com.telvefen.lawyerclient.activity.session.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.adapter.message.EMAImageMessageBody;
import com.hyphenate.chat.adapter.message.EMAVideoMessageBody;
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.session.VideoActivity;
import com.telvefen.lawyerclient.activity.session.entity.BaoAnEntity;
import com.telvefen.lawyerclient.activity.session.entity.BookJiLvEntity;
import com.telvefen.lawyerclient.activity.session.entity.ChildBody;
import com.telvefen.lawyerclient.activity.session.model.BookModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.BitmapUtils;
import com.quadevan.libary.util.app.CallPhoneUtils;
import com.quadevan.libary.util.app.LoadingUtil;
import com.quadevan.libary.util.app.SelectPicUtils;
import com.quadevan.libary.util.app.StatuUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.permissions.PermissionListener;
import com.quadevan.libary.util.permissions.PermissionsUtil;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * implement parent Fragment and data process
 *
 */
public class ChartFragment extends EaseChatFragment implements PermissionListener, BaseModel.BackDataLisener<String> {
    private CallPhoneUtils callPhoneUtils;
    private SelectPicUtils selectPicUtils;
    /**
     * Server access for history, call records and reports; setUpView registers this fragment as
     * its listener, so every reply lands in backData or backFail with the type code given in the
     * request.
     */
    private BookModel model;
    private QyDialog dialog;
    /**
     * Progress dialog started by the report action (menu id 5) and stopped in backData case 3 or
     * backFail.
     */
    private LoadingUtil wating;


    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays read by index in
     * registerExtendMenuItem, so they must keep the same length and order; entry i gives label,
     * icon and id of menu item i.
     */
    protected int[] itemStrings = {R.string.chat_zhaopian, R.string.chat_paizhao, R.string.chat_dianhua, R.string.chat_baoan, R.string.chat_zhanwei};

    protected int[] itemdrawables = {R.drawable.chart_tupian, R.drawable.chat_paizhao, R.drawable.chart_dianhua, R.drawable.chart_baoan, R.drawable.chat_zhanwei};

    /**
     * Ids passed to ChartItemClickListener.onClick; 1, 2, 4 and 5 have switch cases there, while
     * 10 reaches the default branch and does nothing unless chatFragmentHelper consumes it.
     */
    protected int[] itemIds = {1, 2, 4, 5, 10};
    private ChartItemClickListener extendMenuItemClickListener;
    /**
     * Holds the pending action (1 gallery, 2 camera, 3 video recorder, 4 phone call) between the
     * tap and PermissionSuccess, which may run later from permissionGranted.
     */
    private int permsType;    //权限细分
    /**
     * The whole set is checked and requested for every action, so denying any one of these
     * permissions blocks all four actions.
     */
    private String[] permsPhoto = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * Sent with the report request; it starts as "online" and becomes "common" once a phone call
     * is chosen, so a report filed after a call in the same fragment instance sends "common".
     */
    private String consultWay = "online";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean roaming) {
        this.isRoaming = roaming;
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    protected void setUpView() {
        StatuUtils.setStatusBarDarkFont(getActivity(), true);
        model = new BookModel(getActivity());
        model.setBackDataLisener(this);

        callPhoneUtils = CallPhoneUtils.getObj(getActivity());
        selectPicUtils = SelectPicUtils.getInstance(getActivity());


        titleBar.setTitleColor(Color.parseColor("#ff292929"));
        // Null or empty remarks and vipname become "", so the title bar never receives null.
        titleBar.setTitle(TextUtils.isEmpty(remarks) ? "" : remarks);
        titleBar.setTitleTagText(TextUtils.isEmpty(vipname) ? "" : vipname);
        titleBar.setTitleTagColor(Color.parseColor("#ff292929"));

        wating = new LoadingUtil(getActivity());

        // For single chat (chatType 1) the contact's nick replaces the remarks title when a user
        // record exists, and the right icon becomes the phone button.
        if (chatType == 1) { // 单聊
            EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
            if (user != null) {
                titleBar.setTitle(user.getNick());
            }
            titleBar.setRightImageResource(R.drawable.my_dianhua);
        }
        // 聊天室不在此初始化会话
        if (chatType != 3) {
            // Builds the conversation and list from local data first; CreateMessageBody runs both
            // again once server history has been imported.
            onConversationInit();
            onMessageListInit();
        }

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });


        // The phone icon runs the same steps as extend menu item 4: mark the consultation as
        // "common", close the dialog, and start a call through PermissionSuccess.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                consultWay = "common";

                dialog.CloseDialog();

                permsType = 4;
                if (PermissionsUtil.hasPermission(getActivity(), permsPhoto)) {
                    PermissionSuccess();
                } else {
                    PermissionsUtil.requestPermission(getActivity(), ChartFragment.this, permsPhoto);
                }
            }
        });
        setRefreshLayoutListener();

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle, even if it has no forward id.
        String forward_msg_id = getArguments().getString("forward_msg_id");
        if (forward_msg_id != null) {
            // forward message
            forwardMessage(forward_msg_id);
        }

        // Requests server history with type code 1; the reply is handled in backData case 1, and
        // the current time in milliseconds is sent as a string.
        model.getMessage(1, toChatUsername, System.currentTimeMillis() + "", 1);


    }

    @Override
    protected void initView() {

        // Dialog that the phone actions close; it is created here and never shown in this class.
        dialog = new QyDialog(getActivity(), R.layout.chart_dialog);


        voiceRecorderView = getView().findViewById(R.id.voice_recorder);
        messageList = getView().findViewById(R.id.message_list);
        // Sender nicks are shown for every chat type except single chat.
        if (chatType != 1) {
            messageList.setShowUserNick(true);
        }
        listView = messageList.getListView();
        kickedForOfflineLayout = getView().findViewById(R.id.layout_alert_kicked_off);
        kickedForOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatRoomViewCreation();
            }
        });
        extendMenuItemClickListener = new ChartItemClickListener();
        inputMenu = getView().findViewById(R.id.input_menu);
        // Menu items must be registered before inputMenu.init so they appear in the extend menu.
        registerExtendMenuItem();
        inputMenu.init(null);

        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
                typingHandler.sendEmptyMessage(0);
            }
        });

        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (isRoaming) {
            // A single-thread executor only for roaming mode, so roaming fetches run one at a time
            // in order.
            fetchQueue = Executors.newSingleThreadExecutor();
        }
        // Typing indicator: every keystroke posts what=0, and what=1 fires 5000 ms after the last
        // keystroke. For example, keys at 0 s and 2 s send TypingBegin at 0 s, cancel the pending
        // end at 2 s and reschedule it, and send TypingEnd at 7 s.
        typingHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        if (!turnOnTyping)
                            return;
                        if (chatType != 1) {
                            return;
                        }
                        // A pending what=1 means a TypingBegin was already sent and its end is
                        // still waiting, so the pending end is dropped instead of sending another
                        // begin.
                        if (hasMessages(1))
                            removeMessages(1);
                        else {
                            EMMessage msgNotification = EMMessage.createSendMessage(EMMessage.Type.CMD);
                            EMCmdMessageBody cmdBody = new EMCmdMessageBody("TypingBegin");
                            // 只在线上发送，不会存离线
                            cmdBody.deliverOnlineOnly(true);
                            msgNotification.addBody(cmdBody);
                            msgNotification.setTo(toChatUsername);
                            EMClient.getInstance().chatManager().sendMessage(msgNotification);
                        }
                        // Both branches reschedule the end, so the 5 s window always counts from
                        // the latest keystroke.
                        sendEmptyMessageDelayed(1, 5000);
                        break;
                    case 1:
                        if (!turnOnTyping)
                            return;
                        if (chatType != 1) {
                            return;
                        }
                        // Clears every queued message, including any pending typing end, before
                        // the single TypingEnd is sent.
                        removeCallbacksAndMessages(null);
                        EMMessage msg2Notification = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        EMCmdMessageBody cmdBody = new EMCmdMessageBody("TypingEnd");
                        // 只在线上发送，不会存离线
                        cmdBody.deliverOnlineOnly(true);
                        msg2Notification.addBody(cmdBody);
                        msg2Notification.setTo(toChatUsername);
                        EMClient.getInstance().chatManager().sendMessage(msg2Notification);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Toggles the soft keyboard after a short delay; see TimingSoftKeyBoard.
        TimingSoftKeyBoard();
    }


    @Override
    protected void registerExtendMenuItem() {
        // Registers one menu item per index of the three parallel arrays.
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    @Override
    public void permissionGranted(@NonNull String[] permissions) {
        // Runs the action last stored in permsType, the same as the direct path when permissions
        // are already held.
        PermissionSuccess();
    }


    @Override
    public void permissionDenied(@NonNull String[] permissions) {
        ToastUtils.showToast("权限不足无法继续操作", Toast.LENGTH_LONG);
    }

    /**
     * Dispatches replies by the type code given in the request: 1 is history, 3 is a report
     * result, and 2 (the call record from saveJiLu) has no case, so its reply is ignored.
     */
    @Override
    public void backData(String data, int type) {

        switch (type) {
            case 1:
                BookJiLvEntity jilvObj = GsonUtil.BeanFormToJson(data, BookJiLvEntity.class);

                // A "1" result with an empty list does nothing, so the locally initialised
                // conversation stays as shown.
                if (jilvObj.getResultState().equals("1")) {
                    if (jilvObj.getData().getList().size() > 0) {
                        CreateMessageBody(jilvObj.getData().getList());
                    }
                } else {
                    ToastUtils.showToast(jilvObj.getMsg(), Toast.LENGTH_LONG);
                }

                break;

            case 3:

                // Stops the progress dialog that menu item 5 started before calling model.BaoAn.
                wating.stopProgressDialog();

                BaoAnEntity baoan = GsonUtil.BeanFormToJson(data, BaoAnEntity.class);

                // resultState "1" confirms the report and sends the server's getOffer() text into
                // the chat as a normal text message.
                if (baoan.getResultState().equals("1")) {
                    ToastUtils.showToast("报案成功", Toast.LENGTH_LONG);
                    sendTextMessage(baoan.getData().getOffer());

                } else if (baoan.getResultState().equals("3")) {
                    QyDialog mdialog = new QyDialog(getActivity(), R.layout.confirm_dialog);
                    mdialog.Show(Gravity.CENTER);
                    mdialog.setText("会员特权建议购买！", R.id.message_content);
                    mdialog.setText("否", R.id.cance);
                    mdialog.setText("购买", R.id.confirm);
                    mdialog.setOnclickLinsener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.cance:
                                    mdialog.CloseDialog();

                                    break;
                                case R.id.confirm:
                                    mdialog.CloseDialog();
                                    Intent intent = new Intent(getActivity(), HuiYuanGuanLiActivity.class);
                                    getActivity().startActivity(intent);
                                    break;
                            }
                        }
                    }, R.id.confirm, R.id.cance);

                } else {
                    ToastUtils.showToast(baoan.getMsg(), Toast.LENGTH_LONG);
                }

                break;
        }


    }

    @Override
    public void backFail(IOException e, int type) {

        // Any failed request stops the progress dialog; a failed history load leaves the local
        // conversation unchanged.
        wating.stopProgressDialog();

    }


    /**
     * Handles extend menu taps; a chatFragmentHelper that returns true from onExtendMenuItemClick
     * takes over the tap and skips the switch.
     */
    public class ChartItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        @Override
        public void onClick(int itemId, View view) {
            if (chatFragmentHelper != null) {
                if (chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                    return;
                }
            }
            switch (itemId) {
                case 1:  //图片

                    // permsType is set before the permission check, so either the direct call or
                    // the later permissionGranted callback runs the gallery branch.
                    permsType = 1;
                    if (PermissionsUtil.hasPermission(getActivity(), permsPhoto)) {
                        PermissionSuccess();
                    } else {
                        PermissionsUtil.requestPermission(getActivity(), ChartFragment.this, permsPhoto);
                    }

                    break;
                case 2: // 拍照
                    permsType = 2;
                    if (PermissionsUtil.hasPermission(getActivity(), permsPhoto)) {
                        PermissionSuccess();
                    } else {
                        PermissionsUtil.requestPermission(getActivity(), ChartFragment.this, permsPhoto);
                    }
                    break;
                case 3: //视频

                    // No registered item uses id 3, so this branch runs only if onClick is called
                    // with 3 from elsewhere.
                    permsType = 3;
                    if (PermissionsUtil.hasPermission(getActivity(), permsPhoto)) {
                        PermissionSuccess();
                    } else {
                        PermissionsUtil.requestPermission(getActivity(), ChartFragment.this, permsPhoto);
                    }

                    break;
                case 4: //选择电话

                    consultWay = "common";

                    dialog.CloseDialog();

                    permsType = 4;
                    if (PermissionsUtil.hasPermission(getActivity(), permsPhoto)) {
                        PermissionSuccess();
                    } else {
                        PermissionsUtil.requestPermission(getActivity(), ChartFragment.this, permsPhoto);
                    }

                    break;

                case 5: //报案


                    // The progress dialog is not cancelable by touch, and backData case 3 or
                    // backFail dismisses it; request type 3 routes the reply there.
                    wating.startProgressDialog(false, true);
                    model.BaoAn(3, toChatUsername, consultWay);


                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts the action chosen by permsType; any other value, including 0 before any tap, does
     * nothing.
     */
    private void PermissionSuccess() {
        switch (permsType) {

            case 1:
                // Opens the image picker for 1 to 9 items; the result returns to onActivityResult
                // with request code 188.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .maxSelectNum(9)
                        .previewVideo(false)
                        .previewImage(false)
                        .videoSecond(15)
                        .selectionMode(2)
                        .isCamera(false)
                        .forResult(188);

                break;
            case 2:

                // Opens GalleryPick in camera mode; results come back through callBack.onSuccess,
                // not onActivityResult.
                GalleryPick.getInstance().setGalleryConfig(selectPicUtils.initSelectPic(false, true, callBack)).open(getActivity());

                break;
            case 3:

                // Records a video in VideoActivity; onActivityResult handles it when both the
                // request and result codes are 120.
                startActivityForResult(new Intent(getActivity(), VideoActivity.class), 120);
                break;

            case 4:

                // Logs the call before dialing, sending consultType or "" when it is empty; the
                // reply has type 2, which backData ignores.
                if (TextUtils.isEmpty(consultType)) {

                    model.saveJiLu(2, toChatUsername, "phone", "common", "");

                } else {
                    model.saveJiLu(2, toChatUsername, "phone", "common", consultType);

                }

                // The chat username is used as the number to dial; onBackPressed returns it as
                // "userPhone".
                callPhoneUtils.callPhone(toChatUsername);
                break;
        }
    }

    /**
     * Camera callback for GalleryPick; only onSuccess acts.
     */
    IHandlerCallBack callBack = new IHandlerCallBack() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(List<String> photoList) {
            // Each returned path is sent as an image message, and a media scanner broadcast makes
            // the new file visible in the device gallery.
            for (int i = 0; i < photoList.size(); i++) {
                sendImageMessage(photoList.get(i));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(photoList.get(i))));
                getActivity().sendBroadcast(intent);

            }


        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onError() {

        }
    };


    @Override
    public void onDestroy() {
        // Only calls the parent.
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent, such as a cancelled picker, are dropped before any request
        // code is checked.
        if (null == data) {
            return;
        }

        // Call result with code 121: one of two callType values adds a toast, and "语音通话已结束" is
        // sent as a chat message for any callType.
        if (requestCode == 121 && resultCode == 121) {

            String callType = data.getStringExtra("callType");

            if (callType.equals("挂断")) {
                ToastUtils.showToast("对方挂断电话，请使用普通电话", Toast.LENGTH_LONG);
            } else if (callType.equals("未应答")) {
                ToastUtils.showToast("对方不在线，请使用普通电话", Toast.LENGTH_LONG);
            }

            sendTextMessage("语音通话已结束");

        }

        // Picker items with a positive duration are treated as videos and all others as images.
        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            for (int i = 0; i < selectList.size(); i++) {
                if (selectList.get(i).getDuration() > 0) {

                    // Takes a frame from the video as its cover, saves it under external storage
                    // in "scys" as cover_<millis>.jpg, and sends it with the video; the long
                    // duration is cast to int.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(selectList.get(i).getPath());
                    String coverName = "cover_" + System.currentTimeMillis() + ".jpg";

                    File coverImg = BitmapUtils.saveFile(media.getFrameAtTime(), Environment.getExternalStorageDirectory().getPath() + "/scys", coverName);
                    sendVideoMessage(selectList.get(i).getPath(), coverImg.getPath(), (int) selectList.get(i).getDuration());


                } else {
                    sendImageMessage(selectList.get(i).getPath());
                }
            }

        }

        if (requestCode == 120 && resultCode == 120) {
            // The cover path comes from the "cove" extra, which VideoActivity must set under
            // exactly that key.
            String videoPath = data.getStringExtra("videoPath");
            String coverPath = data.getStringExtra("cove");
            int duration = 0;

            MediaPlayer mp = new MediaPlayer();

            // prepare() must succeed before getDuration() returns the length in ms; on any
            // exception duration stays 0 and the scan broadcast is skipped, but the video is still
            // sent.
            try {
                mp.setDataSource(videoPath);
                mp.prepare();//创建的MediaPlayer使用之前，需要使用 prepare 向MediaPlayer填充内容
                duration = mp.getDuration();

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(videoPath)));
                getActivity().sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null videoPath makes setDataSource throw and then skips sending; the earlier
            // exception is only printed.
            if (videoPath != null) {
                sendVideoMessage(videoPath, coverPath, duration);
            }
        }

    }


    /**
     * Toggles the soft keyboard 300 ms after initView on a Timer thread, so the window layout is
     * set up before the keyboard changes.
     */
    private void TimingSoftKeyBoard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Rebuilds server history as local messages. A message addressed to toChatUsername counts as
     * sent by this user, and any other as received. Entries of another type than txt, img, audio
     * or video are skipped.
     */
    private void CreateMessageBody(List<BookJiLvEntity.DataBean.ListBean> list) {

        // A message addressed to toChatUsername is one this user sent; all other messages are
        // received.
        EMClient.getInstance().chatManager().getConversation(toChatUsername);
        List<EMMessage> messageList = new ArrayList<>();
        EMMessage message = null;
        // One message variable is reused; each branch assigns a new message before the shared
        // setters run, and `continue` skips the setters for unknown types.
        for (int i = 0; i < list.size(); i++) {

            // Each list entry's body is a JSON string parsed into a ChildBody.
            ChildBody child = GsonUtil.BeanFormToJson(list.get(i).getBody(), ChildBody.class);

            if (child.getType().equals("txt")) {
                EMTextMessageBody txtBody = new EMTextMessageBody(child.getMsg());

                if (list.get(i).getTo().equals(toChatUsername)) {
                    message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    message.addBody(txtBody);
                    message.setDirection(EMMessage.Direct.SEND);
                } else {
                    message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    message.addBody(txtBody);
                    message.setDirection(EMMessage.Direct.RECEIVE);
                }

            } else if (child.getType().equals("img")) {

                // The remote URL is passed as both arguments and also used as thumbnail URL, so
                // the thumbnail is loaded from the full image.
                EMAImageMessageBody amb = new EMAImageMessageBody(child.getUrl(), child.getUrl());

                EMImageMessageBody imgBody = new EMImageMessageBody(amb);

                imgBody.setSecret(child.getSecret());
                imgBody.setThumbnailUrl(child.getUrl());
                imgBody.setFileName(child.getFilename());
                imgBody.setRemoteUrl(child.getUrl());

                if (list.get(i).getTo().equals(toChatUsername)) {
                    // Sent images are flagged as original and received ones are not.
                    imgBody.setSendOriginalImage(true);
                    message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                    message.addBody(imgBody);
                    message.setDirection(EMMessage.Direct.SEND);
                } else {
                    imgBody.setSendOriginalImage(false);
                    message = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
                    message.addBody(imgBody);
                    message.setDirection(EMMessage.Direct.RECEIVE);
                }


            } else if (child.getType().equals("audio")) {

                // Length and file_length must be numeric strings; any other value throws
                // NumberFormatException out of backData.
                EMAVoiceMessageBody amb = new EMAVoiceMessageBody(child.getUrl(), Integer.parseInt(child.getLength()));

                EMVoiceMessageBody voiceBody = new EMVoiceMessageBody(amb);

                voiceBody.setFileName(child.getFilename());
                voiceBody.setFileLength(Long.parseLong(child.getFile_length()));
                voiceBody.setSecret(child.getSecret());
                voiceBody.setRemoteUrl(child.getUrl());

                if (list.get(i).getTo().equals(toChatUsername)) {
                    message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                    message.addBody(voiceBody);
                    message.setDirection(EMMessage.Direct.SEND);
                } else {
                    message = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
                    message.addBody(voiceBody);
                    message.setDirection(EMMessage.Direct.RECEIVE);
                }


            } else if (child.getType().equals("video")) {

                // The video body is built from the URL and thumb_secret, and the thumbnail URL is
                // set separately from getThumb().
                EMAVideoMessageBody amb = new EMAVideoMessageBody(child.getUrl(), child.getThumb_secret());

                EMVideoMessageBody videoBody = new EMVideoMessageBody(amb);

                videoBody.setRemoteUrl(child.getUrl());
                videoBody.setThumbnailUrl(child.getThumb());
                videoBody.setVideoFileLength(Long.parseLong(child.getFile_length()));

                videoBody.setFileName(child.getFilename());
                videoBody.setSecret(child.getSecret());

                if (list.get(i).getTo().equals(toChatUsername)) {
                    message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
                    message.addBody(videoBody);
                    message.setDirection(EMMessage.Direct.SEND);
                } else {
                    message = EMMessage.createReceiveMessage(EMMessage.Type.VIDEO);
                    message.addBody(videoBody);
                    message.setDirection(EMMessage.Direct.RECEIVE);
                }
            } else {
                continue;
            }

            // Every imported message is marked delivered, acked and unread, and set to single
            // chat, with sender, recipient, id and time taken from the server entry; the timestamp
            // must parse as a long.
            message.setStatus(EMMessage.Status.SUCCESS);
            message.setChatType(EMMessage.ChatType.Chat);
            message.setFrom(list.get(i).getFrom());
            message.setAcked(true);
            message.setMsgId(list.get(i).getMsgId());
            message.setMsgTime(Long.parseLong(list.get(i).getTimestamp()));
            message.setUnread(true);
            message.setTo(list.get(i).getTo());
            messageList.add(message);
        }

        // The messages are imported in one batch, and the conversation and list are then rebuilt
        // so they appear.
        EMClient.getInstance().chatManager().importMessages(messageList);

        onConversationInit();
        onMessageListInit();
    }

    @Override
    public void onBackPressed() {

        // Returns the chat username as "userPhone" with result code 123 to the calling activity,
        // then finishes it instead of popping the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("userPhone", toChatUsername);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(123, intent);
        getActivity().finish();
    }

    /**
     * Static receiver for broadcasts with the INTENTE action; it can be registered without a
     * fragment instance.
     */
    public static class CallResutReceve extends BroadcastReceiver {
        private CallResultLisener callResultLisener;
        public static final String INTENTE = "call_result_close";

        public void setCallResultLisener(CallResultLisener callResultLisener) {
            this.callResultLisener = callResultLisener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener set, the broadcast is ignored.
            if (callResultLisener != null) {
                callResultLisener.CallResult();
            }
        }

        public interface CallResultLisener {
            void CallResult();
        }
    }

}
