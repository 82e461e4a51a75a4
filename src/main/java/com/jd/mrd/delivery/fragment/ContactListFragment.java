/*
 * Shows the user's contacts from the local database, with contacts of the user's own site first
 * and all others after them, each group sorted. The list narrows through a database search as the
 * search text changes. On view creation it fetches the site's staff from the server when the
 * database has no own-site contacts, the last sync was not today, or a different user last synced.
 * The response is written to the database and the list rebuilt while a loading dialog shows. The
 * scroll position is recorded whenever scrolling stops and restored in onResume. initAdapter must
 * run before queryContact, because queryContact only refreshes the adapter that initAdapter
 * creates.
 */
package com.jd.mrd.delivery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.ContactListAdapter;
import com.jd.mrd.delivery.database.DBContactListOp;
import com.jd.mrd.delivery.entity.ContactListBean;
import com.jd.mrd.delivery.entity.ListPosition;
import com.jd.mrd.delivery.entity.LocalStaffInfo;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.page.AddFriendActivity;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.QuickAlphabeticBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends BaseFragment {
    private final static String TAG = "ContactListFragment";
    /**
     * Built on the thread that constructs the fragment; it shows and closes the loading dialog 100
     * ms after each post.
     */
    public Handler mHandler = new Handler();
    private View view;
    private ListView contactList;
    private DBContactListOp dbContastList;
    private ContactListAdapter adapter;
    private EditText searchEt;
    private QuickAlphabeticBar alphabeticBar;
    private String localSite;
    private String userStaffNo;
    /**
     * mPosition and lvChildTop are working copies; the position kept across views lives in
     * listPosition.
     */
    private int mPosition;
    private int lvChildTop;
    private ImageView addFriend;
    /**
     * initAdapter runs on every resume and every response, so this flag stops it from adding a
     * second layout listener.
     */
    private boolean barHeightWatched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

            dbContastList = new DBContactListOp();
            view = inflater.inflate(R.layout.contact_list_view, container,
                    false);

            contactList = (ListView) view.findViewById(R.id.contact_list);
            contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Recording only when scrolling stops saves the position once per gesture
                    // rather than on every frame.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        mPosition = contactList.getFirstVisiblePosition();
                        //获取第一条的top
                        View v = contactList.getChildAt(0);
                        // Holds the top offset of the first visible row, 0 or negative when that
                        // row is partly scrolled off. It is passed later to setSelectionFromTop to
                        // restore the exact pixel position.
                        lvChildTop = (v == null) ? 0 : v.getTop();
                        // listPosition is a field initialized with the fragment, so it is non-null
                        // here even though it is declared further down.
                        listPosition.setPosition(mPosition);
                        listPosition.setLvChildTop(lvChildTop);
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount)
                {
                }
            });

            alphabeticBar = (QuickAlphabeticBar) view
                    .findViewById(R.id.fast_scroller);

            addFriend = (ImageView) view.findViewById(R.id.imgAddFriend);
            addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addFriendIntent = new Intent(getActivity(), AddFriendActivity.class);
                    startActivity(addFriendIntent);
                }
            });
            MobJaAgent.onEvent(getActivity(),"ContactListFragment");
            Date date = new Date();
            String sdate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            //数据库中没有本站联系人、当天尚未同步或登录用户已变更时，
            //从后台获取本站人员信息，并保存到数据库中
            localSite = JDSendApp.getInstance().getUserInfo()
                    .getSiteName();
            userStaffNo = JDSendApp.getInstance().getUserInfo().getStaffNo();
            // Only contacts of the own site are counted, so stored contacts of other sites alone
            // still trigger a fetch.
            int dataSize = dbContastList.queryLocalContactList(localSite,
                    userStaffNo).size();
            // The stored date is compared as yyyy-MM-dd text, so a value saved on any earlier day
            // differs and forces a refresh. The user comparison uses the display name, not the
            // staff number.
            if(dataSize == 0 || !sdate.equals(SharePreUtil.getStringToSharePreference("CONTACTlIST_fIRST"))||!JDSendApp.getInstance().getUserInfo().getName().equals(SharePreUtil.getStringToSharePreference("CONTACTlIST_USER")))
            {
                RequestManager.addHttpRequestTask(onCreatHttpSetting_localStaff(),
                        listener_localStaff, errorListener, getCurrActivity());
                // Posted with the same 100 ms delay as its close but before any response can
                // arrive, so the show always runs before the close.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShowLoading();
                    }
                }, 100);
            }
            // initSearch must come first, because initAdapter reads searchEt.
            initSearch();
            initAdapter();

        return view;
    }

    /**
     * Rebuilds the adapter from the database, then filters it by the search box's text.
     * dividePosition is the number of local rows: with 3 local and 5 other contacts, rows 0 to 2
     * are local and dividePosition is 3. Every bean needs a non-null site name for the equals
     * check.
     */
    private void initAdapter()
    {
        ArrayList<ContactListBean> beans = dbContastList
                .queryAllContactList(userStaffNo);
        ArrayList<ContactListBean> localBeans = new ArrayList<ContactListBean>();
        ArrayList<ContactListBean> otherBeans = new ArrayList<ContactListBean>();

        int dividePosition;
        // An empty database skips the split and gets an empty adapter in the else branch.
        if (beans.size() != 0)
        {
            for (ContactListBean bean : beans)
            {
                if (bean.getSiteName().equals(localSite))
                {
                    bean.setLocal(true);
                    localBeans.add(bean);
                } else
                {
                    otherBeans.add(bean);
                    bean.setLocal(false);
                }
            }
            dividePosition = localBeans.size();
            // The divide count is taken before merging, and sorting uses ContactListBean's natural
            // order.
            Collections.sort(localBeans);
            Collections.sort(otherBeans);
            localBeans.addAll(otherBeans);

            adapter = new ContactListAdapter(getCurrActivity(), alphabeticBar, localBeans,
                    dividePosition);
            contactList.setAdapter(adapter);

            ViewTreeObserver vto = alphabeticBar.getViewTreeObserver();
            // Added once: the window's observer keeps this listener, which sets the current bar's
            // height again on every layout pass.
            if (!barHeightWatched)
            {
                barHeightWatched = true;
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        alphabeticBar.setHeight(alphabeticBar.getHeight());
                    }
                });
            }
            alphabeticBar.init(view);
            alphabeticBar.setListView(contactList);
            alphabeticBar.setListPosition(listPosition);
            // The letter bar is hidden when every contact belongs to the own site.
            if(otherBeans.size() == 0){
                alphabeticBar.setVisibility(View.GONE);
            }else{
                alphabeticBar.setVisibility(View.VISIBLE);
            }
        } else
        { // 数据库搜索为空
            adapter = new ContactListAdapter(getCurrActivity(), alphabeticBar, localBeans,
                    0);
            contactList.setAdapter(adapter);
            alphabeticBar.setVisibility(View.GONE);
        }
        // Reapplies whatever text is in the search box to the freshly built adapter.
        queryContact(searchEt.getText().toString().trim());
    }

    private void initSearch()
    {
        searchEt = (EditText) view.findViewById(R.id.etSearch);
        searchEt.addTextChangedListener(new TextWatcher()
        {
            // Holds the text from the last onTextChanged, which afterTextChanged then searches
            // with.
            private CharSequence latestText = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                latestText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                queryContact(latestText);
            }
        });
    }

    /**
     * Null or empty text loads the full list; otherwise the database does the matching. It splits
     * and sorts like initAdapter but only swaps the rows of the existing adapter, so adapter must
     * already be set.
     */
    private void queryContact(CharSequence cs)
    {

        ArrayList<ContactListBean> beans;
        if (cs == null || cs.length() == 0)
        {
            beans = dbContastList.queryAllContactList(userStaffNo);
        } else
        {
            beans = dbContastList.queryContactList(cs, userStaffNo);
        }
        ArrayList<ContactListBean> localBeans = new ArrayList<ContactListBean>();
        ArrayList<ContactListBean> otherBeans = new ArrayList<ContactListBean>();
        int dividePosition;
        for (ContactListBean bean : beans)
        {
            if (bean.getSiteName().equals(localSite))
            {
                bean.setLocal(true);
                localBeans.add(bean);
            } else
            {
                otherBeans.add(bean);
                bean.setLocal(false);
            }
        }
        dividePosition = localBeans.size();
        Collections.sort(localBeans);
        Collections.sort(otherBeans);
        localBeans.addAll(otherBeans);

        adapter.setBeans(localBeans);
        adapter.setDividePosition(dividePosition);
        adapter.notifyDataSetChanged();

        if(otherBeans.size() == 0){
            alphabeticBar.setVisibility(View.GONE);
        }else{
            alphabeticBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求本站网点人员信息
     */
    private HttpSetting onCreatHttpSetting_localStaff()
    {
        // Without user info the function id is left unset.
        HttpSetting httpSeting = new HttpSetting();
        if(JDSendApp.getInstance()!=null && JDSendApp.getInstance().getUserInfo()!=null){
            // The site code is appended to the query string as it is.
            String url = "mrd/getStaffInfoBySiteCode?siteCode=" + JDSendApp.getInstance().getUserInfo().getSiteCode();
            httpSeting.setFunctionId(url);
        }

        return httpSeting;
    }

    /**
     * 异常监听
     */
    Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Uses the same 100 ms delay as the show, so the show has already run.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCloseLoading();
                }
            }, 100);
            if (error != null)
            {
                // The concatenation turns a null message into text before it reaches Log.e.
                Log.e("volley", error.getMessage() + "");
            }
        }
    };

    /**
     * 网点人员信息状态监听
     */
    private Response.Listener<JSONObject> listener_localStaff = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            Date date = new Date();
            String sdate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            // parser_localStaff returns an empty list when the data array is missing or
            // unparsable, so that case also shows the empty-data toast.
            ArrayList<LocalStaffInfo> infos = parser_localStaff(response);
            if (infos != null)
            {
                if(infos.size() == 0){
                    CommonUtil.showToastTime(getCurrActivity(), "接口返回数据为空",0,500);
                }else{
                    // A positive count from refreshFragment means rows were inserted and the list
                    // is searched again. Zero or less shows the no-new-data toast.
                    if(refreshFragment(infos)>0){
                        queryContact(searchEt.getText().toString().trim());
                    }else{
                        CommonUtil.showToastTime(getCurrActivity(), "无新数据",0,500);
                    }
                }

                try
                {
                    // The sync markers are saved only when code is 0, even if nothing was
                    // inserted. The same user then skips the fetch for the rest of the day unless
                    // no own-site contacts are stored.
                    if(response!=null && response.getInt("code") == 0){
                        SharePreUtil.saveStringToSharePreference("CONTACTlIST_USER", JDSendApp.getInstance().getUserInfo()
                                .getName());
                        SharePreUtil.saveStringToSharePreference("CONTACTlIST_fIRST", sdate);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else
            {
                CommonUtil.showToastTime(getCurrActivity(), "获取本站人员信息失败",0,500);
            }
            // Rebuilds the list for every outcome, empty or failed included, before closing the
            // dialog.
            initAdapter();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCloseLoading();
                }
            }, 100);
        }
    };

    /**
     * 本站人员信息返回的json数据解析
     *
     * @param response
     * @return 人员信息列表
     */
    private ArrayList<LocalStaffInfo> parser_localStaff(JSONObject response)
    {
        // Starts as an empty list, which is returned when the data array is missing or fails to
        // parse.
        ArrayList<LocalStaffInfo> infos = new ArrayList<LocalStaffInfo>();
        try
        {

            JSONArray jsonArray = response.getJSONArray("data");
            infos = (ArrayList<LocalStaffInfo>) JSONHelper.parseCollection(jsonArray,
                    ArrayList.class, LocalStaffInfo.class);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return infos;
    }

    protected void onShowLoading()
    {
        LoadingDialog.show(getCurrActivity());
    }

    protected void onCloseLoading()
    {
        LoadingDialog.dismiss(getCurrActivity());
    }

    /**
     * Copies each staff record into a ContactListBean tagged with the logged-in user's staff
     * number and hands them to insertStaffs with the own site. It returns the insert count, and a
     * positive count makes the list search again.
     */
    private long refreshFragment(ArrayList<LocalStaffInfo> infos)
    {
        ArrayList<ContactListBean> beans = new ArrayList<ContactListBean>();
        for (LocalStaffInfo info : infos)
        {
            ContactListBean bean = new ContactListBean();
            bean.setStaffNo(info.getStaffNo());
            bean.setName(info.getName());
            bean.setRealName(info.getRealName());
            bean.setSiteName(info.getSiteName());
            bean.setRoleName(info.getRoleName());
            bean.setPhone(info.getPhone());
            bean.setPhoto(info.getPhoto());
            bean.setSig(info.getSig());
            bean.setUserStaffNo(userStaffNo);
            beans.add(bean);
        }
        long line = dbContastList.insertStaffs(beans, localSite);
        if(line>0)
            queryContact(searchEt.getText().toString().trim());
        return line;
    }
    //联系人列表的滚动位置
    private ListPosition listPosition = new ListPosition();
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list first so that the restored position refers to the current rows.
        initAdapter();
        contactList.setSelectionFromTop(listPosition.getPosition(), listPosition.getLvChildTop());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPosition = 0;
        lvChildTop = 0;
    }
}
