/*
 * Shows the logged-in user's past chat sessions in a swipeable list. Each time its view is created
 * it reads the sessions for the stored userId from hisChatDao, copies each into a DqhhChatBean,
 * then initParams binds the adapter and wires the row taps. A swipe-delete removes the row
 * together with its stored messages and session record. A tap on a row sets the NimUIKit session
 * fields and opens HistoryChatActivity. The adapter looks up each row's latest message for its
 * preview and time. The list view sits in a public static field so ChatFragment can close its
 * slide menu; the field holds the view of the most recently created instance.
 */
package com.melriza.tcpnim.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.DqhhChatBean;
import com.melriza.tcpnim.search.SearchListActivity;
import com.melriza.tcpnim.util.SlideRecyclerView;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.util.sys.TimeUtil;
import com.netease.nim.uikitKf.historyMessage.HistoryChatActivity;
import com.netease.nim.uikitKf.roomdao.HisChat;
import com.netease.nim.uikitKf.roomdao.IMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryChatFragment extends Fragment{
    /**
     * Overwritten by each onCreateView, so it points at the newest instance's list; ChatFragment
     * reads it to close an open slide menu.
     */
    public static SlideRecyclerView srv_hischat;
    public LinearLayout ll_search;
    protected boolean isInit = false;
    private LinearLayout ll_noHisData;
    /**
     * The adapter is built on this list, so removing a row from it and calling
     * notifyDataSetChanged updates the screen.
     */
    private List<DqhhChatBean> mList;
    private SceneWorkAdapter mAdapter;
    private List<HisChat> hisChats;
    public HistoryChatFragment() {

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hischat, container, false);

        srv_hischat = view.findViewById(R.id.srv_hischat);
        ll_search = view.findViewById(R.id.ll_search);
        ll_noHisData = view.findViewById(R.id.ll_noHisData);
        // A fresh list is filled on each view creation, so the screen reflects the database at
        // that moment; ChatFragment creates a new instance on every history tab click.
        mList = new ArrayList<>();
        //查询是否有历史聊天
        hisChats = BaseApp.getInstance().hisChatDao.queryHisChat(StoreUtils.getStringData("userId"));
        // Copies nickname, platform id and user id per row; the last-message fields are not set
        // here, since convert looks the latest message up itself.
        for(int i = 0; i < hisChats.size(); i++){
            DqhhChatBean dqhhChatBean = new DqhhChatBean();
            dqhhChatBean.setNickName(hisChats.get(i).getNickName());
            dqhhChatBean.setPlatformId(hisChats.get(i).getPlatformId());
            dqhhChatBean.setUserId(hisChats.get(i).getUserId());
            dqhhChatBean.setAppName(hisChats.get(i).getUserId());
            mList.add(dqhhChatBean);
        }
        // Must follow the loop: setIsHaveData and the adapter both read mList.
        initParams();

        return view;
    }

    protected void initParams() {
        setIsHaveData();
        //聊天列表布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
        srv_hischat.setLayoutManager(linearLayoutManager);
        mAdapter=new SceneWorkAdapter(mList);
        //聊天列表点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The bean is read before the switch, so the delete branch can still use it after
                // removing it from mList.
                DqhhChatBean dqhhChatBean = mList.get(position);
                switch (view.getId()) {
                    case R.id.txt_delete: //删除
                        // The open slide menu is closed before the row goes, so it is not left
                        // open on the row that moves into its place.
                        srv_hischat.closeMenu();
                        mList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        // The message key is the account followed by the row's userId with every
                        // occurrence of fromUserId removed; e.g. account "A", fromUserId "F",
                        // userId "F77" gives "A77", the same key convert queries.
                        BaseApp.getInstance().iMessageDao.deleteImg(NimUIKit.getAccount()+dqhhChatBean.getUserId().replace(NimUIKit.getFromUserId(),""));
                        BaseApp.getInstance().hisChatDao.deleteChat(dqhhChatBean.getUserId());
                        // Deleting the last row switches to the empty view.
                        setIsHaveData();
                        break;

                    case R.id.ll_item: //Item点击事件
                        // The three session values are set before HistoryChatActivity starts.
                        NimUIKit.setSessionId(dqhhChatBean.getUserId());
                        NimUIKit.setSessionNickname(dqhhChatBean.getNickName());
                        NimUIKit.setSessionChannel(dqhhChatBean.getPlatformId());
                        startActivity(new Intent(getActivity(), HistoryChatActivity.class));
                        break;

                }
            }
        });
        srv_hischat.setAdapter(mAdapter);

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchListActivity.class));
            }
        });
    }

    /**
     * Shows the list when mList has rows and the ll_noHisData view when it is empty; called at
     * setup and after each delete.
     */
    private void setIsHaveData() {
        if (mList.size() != 0) {
            srv_hischat.setVisibility(View.VISIBLE);
            ll_noHisData.setVisibility(View.GONE);

        }else{
            srv_hischat.setVisibility(View.GONE);
            ll_noHisData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds each bean to an item_lshh row; its helpers format the preview text, the time label and
     * the platform icon.
     */
    public class SceneWorkAdapter extends BaseQuickAdapter<DqhhChatBean, BaseViewHolder> {

        public SceneWorkAdapter(List<DqhhChatBean> list) {
            super(R.layout.item_lshh, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, DqhhChatBean item) {
            //查询最后一条聊天记录
            List<IMessage> list = NimDemo.getNimDemo().iMessageDao.queryNormalImg(NimUIKit.getAccount()+item.getUserId().replace(NimUIKit.getFromUserId(),""));
            IMessage iMessage = null;
            // With no stored message, iMessage stays null, so the preview is blank and the time
            // keeps getTime's empty string.
            if(list.size()!=0) {
                 iMessage = list.get(0);
            }
            helper.setText(R.id.txt_name, item.getNickName());
            helper.setText(R.id.txt_name, item.getNickName());
            helper.setText(R.id.txt_delete, "删除");
            helper.setText(R.id.txt_time, getTime(item.getLastMsgBody()));
            if(iMessage!=null){
                helper.setText(R.id.txt_lastmsg, getLastMsg(iMessage));
                // sendtime is parsed as whole seconds and shown in short form: a time bucket for
                // today, a day label for earlier dates.
                helper.setText(R.id.txt_time, getTimeShowString(Long.parseLong(iMessage.getSendtime()), true));
            }else{
                helper.setText(R.id.txt_lastmsg, "");
            }
            helper.getView(R.id.img_icon).setBackground(getBackground(item.getPlatformId()));
            helper.getView(R.id.txt_delete).setBackgroundColor(getActivity().getResources().getColor(R.color.color_FF3A3A));
            // Routes taps on these two views to the item-child listener set in initParams.
            helper.addOnClickListener(R.id.txt_delete, R.id.ll_item);
        }

        /**
         * 为消息列表获取可阅读的提示时间
         *
         * @param timestamp               消息时间，单位：秒
         * @param formateUsingMilisSecond true - 今天内显示时间段，今天之前显示日期分类；false - 显示
         *                                日期分类加时间，如：昨天 12:33
         * @return
         */
        public String getTimeShowString(long timestamp, boolean formateUsingMilisSecond) {
            // The timestamp is in seconds, so it is scaled to milliseconds. Example: if now is
            // Wednesday 15:00, the boundaries are Wednesday, Tuesday and Monday at 00:00; a Sunday
            // message gets the weekday name if TimeUtil treats it as the same week, otherwise
            // yyyy-MM-dd.
            Date curDate = new Date(timestamp * 1000);
            Date today = new Date();
            //------------------------------------
            Calendar todayStart = Calendar.getInstance();
            todayStart.set(Calendar.HOUR_OF_DAY, 0);
            todayStart.set(Calendar.MINUTE, 0);
            todayStart.set(Calendar.SECOND, 0);
            todayStart.set(Calendar.MILLISECOND, 0);
            Date todaybegin = todayStart.getTime();
            Date yesterdaybegin = new Date(todaybegin.getTime() - 3600 * 24 * 1000); // 昨天 24h
            Date preyesterdaybegin = new Date(yesterdaybegin.getTime() - 3600 * 24 * 1000); // 前天 24h
            // 以上都是时间边际：今天、昨天、前天的 00:00:00.000
            String result = "";
            String timeStampString = "";

            // "not before" means at or after the boundary, so a message at exactly 00:00:00.000
            // today counts as today.
            if (!curDate.before(todaybegin)) {
                result = "今天"; //curDate比 今天起始点时间要晚，所以就是今天的消息了
            } else if (!curDate.before(yesterdaybegin)) {
                result = "昨天";
            } else if (!curDate.before(preyesterdaybegin)) {
                result = "前天";
            } else if (TimeUtil.isSameWeekDates(curDate, today)) {
                result = TimeUtil.getWeekOfDate(curDate);
            } else {
                timeStampString = "yyyy-MM-dd";
                result = new SimpleDateFormat(timeStampString, Locale.getDefault()).format(curDate);
            }

            // 显示时间
            String hourMinStr = "HH:mm";
            // The HH:mm clock time is only appended when the flag is false, giving e.g. "昨天
            // 12:33".
            timeStampString = new SimpleDateFormat(hourMinStr, Locale.getDefault()).format(curDate);

            if (formateUsingMilisSecond) // 使用精简时间显示方式
            {
                if (!curDate.before(todaybegin)) {
                    // 在今天内，显示时间段
                    result = TimeUtil.getTodayTimeBucket(curDate);
                } else {
                    // 在今天之前，显示日期
                    result = result;
                }
            } else {
                // 不使用精简时间显示方式，显示格式如: 昨天 12:33 ； 星期六 12:33 ； yyyy-MM-dd HH:mm
                result = result + " " + timeStampString;
            }

            return result;
        }

        /**
         * Text ("0") and robot ("100") bodies are JSON whose msg may be nested in a "body" string,
         * e.g. {"body":"{\"msg\":\"hi\"}"} gives "hi"; other listed types give a fixed label and
         * unknown types give an empty string.
         */
        private String getLastMsg(IMessage iMessage) {
            String result="";
            switch (iMessage.getType()){
                case "0": //文本
                case "100": //机器人
                    JSONObject jsonObject = JSONObject.parseObject(iMessage.getBody());
                    if (jsonObject.containsKey("body")) {
                        result = JSONObject.parseObject(jsonObject.getString("body")).getString("msg");
                    }else{
                        result = jsonObject.getString("msg");
                    }
                    break;
                case "1":
                    result = "[图片]";
                    break;
                case "2":
                    result = "[语音]";
                    break;
                case "6":
                    result = "[文件]";
                    break;
                case "3":
                    result = "[视频]";
                    break;
            }

            return result ;
        }
        /**
         * Picks the row icon by platform id; any id not listed falls back to the same icon as
         * "wangting".
         */
        private Drawable getBackground(String platformId) {
            Drawable drawable = null;
            switch (platformId){
                case "androidnew":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_android);
                    break;
                case "iosnew":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_ios);
                    break;
                case "weixin":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_weixin);
                    break;
                case "weibo":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_weibo);
                    break;
                case "wangting":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_wangting);
                    break;
                default:
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_wangting);
                    break;
            }


            return drawable ;
        }

        /**
         * Always returns an empty string, so txt_time stays blank unless an IMessage supplies a
         * time.
         */
        private String getTime(String lastMsgBody) {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }






}
