/*
 * Shows a pull-to-refresh list of notice messages that JsfMessage.getJNMessageList fetches in
 * pages. currentPage is used as a request offset: it is reset to 0 on create, on a head refresh
 * and in flushData, and raised by 10 on each footer load. getData sends this offset, and its
 * callback either replaces the list (offset 0) or appends to it. Tapping a row opens a page chosen
 * by the message type, and isJump blocks further taps until onResume clears it, so each visit
 * opens at most one page.
 */
package com.jd.mrd.delivery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.NoticeMessageAdapter;
import com.jd.mrd.delivery.entity.NoticeMessageBean;
import com.jd.mrd.delivery.jsf.JsfMessage;
import com.jd.mrd.delivery.page.LearningRecourcesActivity;
import com.jd.mrd.delivery.page.QuestionnaireActivity;
import com.jd.mrd.delivery.page.TextMessageActivity;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 消息通知列表
 */
public class NoticeMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View rootView;
    /**
     * 消息列表中的网络下拉刷新View
     */
    private PullToRefreshListView pullToRefreshListView;
    /**
     * 网络获取的消息数据
     */
    private ArrayList<NoticeMessageBean> noticeMessages;
    private NoticeMessageAdapter messageAdapter;

    /**
     * Holds an item offset rather than a page number, stepping 0, 10, 20 as the footer loads more.
     */
    private int currentPage;

    /**
     * Set after the first handled tap so a quick second tap cannot open a second page; onResume
     * clears it.
     */
    private boolean isJump;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notice_message_layout, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isJump = false;
    }

    /**
     * 页面控件初始化
     */
    private void initView() {
        currentPage = 0;
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.prl_message_list);
        pullToRefreshListView.setOnItemClickListener(this);
        // noticeMessages is still null at this point; the adapter gets the real list later through
        // setNoticeMessageList in the fetch callback.
        messageAdapter = new NoticeMessageAdapter(noticeMessages, getActivity());
        pullToRefreshListView.setAdapter(messageAdapter);
        pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

            @Override
            public void onRefresh() {
                currentPage = 0;
                getData();
            }
        });

        pullToRefreshListView.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

            @Override
            public void nextLoad(int page) {
                // The callback's page argument is ignored; the offset is kept in the
                // field.
                currentPage = currentPage + 10;
                getData();
            }
        });

        // Runs the first load at offset 0, because currentPage was just reset above.
        getData();
    }

    /**
     * 刷新页面数据
     */
    public void flushData() {
        currentPage = 0;
        getData();
    }

    /**
     * 获取消息列表数据
     */
    private void getData() {

        JsfMessage.getJNMessageList(getActivity(), new JsfMessage.JsfMessageListener() {
            @Override
            public void onSuccessCallBack(ArrayList<NoticeMessageBean> noticeMessagesList) {
                // An offset of 0 or no earlier list replaces the data. For example, a footer load
                // at offset 10 appends its items to the first 10, while a pull refresh at 0 throws
                // away everything loaded before.
                if (currentPage != 0 && (noticeMessages != null)) {
                    noticeMessages.addAll(noticeMessagesList);
                } else {
                    noticeMessages = noticeMessagesList;
                }

                // A null or empty page shows the toast and turns off footer loading; this also
                // happens on a refresh at offset 0 that returns nothing.
                if (noticeMessagesList != null && (noticeMessagesList.size() > 0)) {
                    pullToRefreshListView.setFootContinuable(true);
                } else {
                    // 没有更多
                    CommonUtil.showToastShort(getActivity(), "没有更多的消息", R.drawable.exclamation_icon);
                    pullToRefreshListView.setFootContinuable(false);
                }

                messageAdapter.setNoticeMessageList(noticeMessages);
                // Both the head and foot completion calls run whichever listener started the
                // fetch, so neither spinner is left running.
                pullToRefreshListView.onHeadRefreshComplete();
                pullToRefreshListView.onFootContinusComplete();
            }
        }, currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position n reads element n - 1, and the size check allows n up to the list size, the
        // last message.
        if ((noticeMessages != null) && noticeMessages.size() >= position) {
            if (!isJump) {
                int type = noticeMessages.get(position - 1).getMsgType();
                switch (type) {
                case 1:
                    // 文本消息
                    Intent intent = new Intent(getActivity(), TextMessageActivity.class);
                    // Only text messages pass the bean itself to the next page; the other types
                    // open their page with no extras.
                    intent.putExtra("message", noticeMessages.get(position - 1));
                    getActivity().startActivity(intent);
                    break;
                case 2:
                    //学习资源
                    Intent intent1 = new Intent(getActivity(), LearningRecourcesActivity.class);
                    getActivity().startActivity(intent1);
                    break;
                case 3:
                    // 问卷
                    Intent intent2 = new Intent(getActivity(), QuestionnaireActivity.class);
                    getActivity().startActivity(intent2);
                    break;
                default:
                    break;
                }

                // Set even when the type matches no case, so a tap on an unknown type also blocks
                // later taps until the fragment resumes.
                isJump = true;
            }
        }
    }
}
