/*
 * Shows today's ranking lists for three scopes (site, area and nationwide), each on its own page
 * of a ViewPager, and fetches them from a rank-list service in pages of up to seven entries
 * through Volley. Tapping a tab title or swiping ends in onPageSelected, which cancels pending
 * requests, clears the single item list shared by all three pages and fetches the first page for
 * the chosen scope. Pulling a list's head loads the entries ranked just above its first row and
 * puts them in front, while pulling its foot loads the entries after its last row and adds them at
 * the end. The field push tells the parser which of these to do, and the field rank carries the
 * offset into the request URL. Tapping a row opens that person's home page, and the title bar's
 * share button saves a screenshot and opens a share dialog.
 */
package com.jd.mrd.delivery.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.MybeansAdapter;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
import com.jd.mrd.delivery.entity.MyBeansRankItem;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.http.ServiceProtocol;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.ShareDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日京豆详情界面：显示全国排行榜,片区排行榜,分拣中心排行榜
 */
public class MybeansDetailActivity extends JdActivity implements AdapterView.OnItemClickListener {

    /* 全国排行榜 */
    private static final int RANK_TYPE_ORG = 2;
    /* 片区排行榜 */
    private static final int RANK_TYPE_AREA = 1;
    /* 分拣中心排行榜 */
    private static final int RANK_TYPE_SITE = 0;
    /** 每页排名条数 */
    private static final int GIFT_HISTORY_LIST_SIZE = 7;

    /**
     * List for the site tab, found inside the first pager page and bound to StationMybeansAdapter.
     */
    private PullToRefreshListView listStation;

    /**
     * List for the area tab, found inside the second pager page and bound to AreaMybeansAdapter.
     */
    private PullToRefreshListView listArea;

    /**
     * List for the nationwide tab, found inside the third pager page and bound to
     * NationwideMybeansAdapter.
     */
    private PullToRefreshListView listNationwide;

    /**
     * Underline under the tab titles; its drawable is swapped between three shapes to mark which
     * tab is selected.
     */
    private View mybeansDetailCenterLine;

    // 标题栏
    private TextView mybeansDetailTitleTv;
    // 标题栏 退出按钮
    private ImageView mybeansDetailBackIm;
    // 回到顶部按钮
    private ImageView mybeansTopupBt;
    // 分拣中心标题
    private TextView mybeansDetailSiteTv;
    // 片区选项卡标题
    private TextView mybeansDetailAreaTv;
    // 全国选项卡标题
    private TextView mybeansDetailNationwideTv;
    // 排行帮助提示
    private TextView mybeansdetailhelpTv;

    /**
     * One adapter per tab; each one is handed beansRankItemList only when a response for a request
     * made with that adapter arrives.
     */
    private MybeansAdapter NationwideMybeansAdapter;

    private MybeansAdapter AreaMybeansAdapter;

    private MybeansAdapter StationMybeansAdapter;

    private ViewPager viewpage;

    private List<View> list = null;

    /**
     * The only item list for all three tabs: it holds the rows of whichever tab is on show and is
     * cleared on every tab change, so the tabs never keep their own rows.
     */
    private ArrayList<MyBeansRankItem> beansRankItemList = new ArrayList<MyBeansRankItem>();

    /**
     * Scratch list that Mybeansparser uses to build new-rows-then-old-rows order when it prepends.
     */
    private ArrayList<MyBeansRankItem> beansRankItemListtemp = new ArrayList<MyBeansRankItem>();

    /**
     * Items of the last parsed response, held before they are copied into beansRankItemList.
     */
    private MyBeansRankItem[] beansRankItem;

    private Gson gson = new Gson();

    /**
     * Created together with the activity on the main thread, so its delayed runnables run on the
     * main thread, where the views and lists are touched.
     */
    private Handler mHandler = new Handler();

    /**
     * Pager positions of the three pages, in the order the views are added to list in onCreate;
     * they are compared with pagerViewindex to find the tab on show.
     */
    private int siteIndex = 0;
    private int areaIndex = 1;
    private int orgIndex = 2;
    // 用户工号
    private String StaffNo;
    // 记录最后一个排行 ; 默认为-1
    private int rank = -1;
    // 头像宽
    private int width = 50;
    // 头像高
    private int height = 50;

    /**
     * Read once in onCreate to get the signed-in staff number.
     */
    private JDSendApp application = null;

    /**
     * Direction of the next response: 0 appends the parsed rows to the end of the shared list, and
     * 1 inserts them before the rows already there.
     */
    private int push = 0;

    private TitleView titleView;

    /**
     * True while the share dialog is open, so further taps on the share button do nothing; it is
     * cleared when the dialog is cancelled or dismissed.
     */
    private boolean isShare;

    /**
     * Right-hand text button of the title bar, used here as the share button.
     */
    private TextView rightShare;

    /**
     * Overlay shown while the share dialog is up and hidden again when the dialog closes.
     */
    private View share_mask;

    /**
     * Screenshot taken for sharing; it is recycled right after it is saved, so it is normally null
     * between shares.
     */
    private Bitmap bitmap;

    /**
     * Global bounds of the title bar, refreshed on each window focus change and tested in
     * dispatchTouchEvent.
     */
    private Rect rect = new Rect();

    private boolean reOnClick = false;

    /**
     * True when a new screenshot is needed. Any touch that lands outside the title bar sets it,
     * and taking a shot clears it, so repeated shares with no such touch in between reuse the
     * saved file.
     */
    private boolean isOther = true;

    /**
     * Path handed to the share dialog as the image to share; its file name matches the one passed
     * to savaBitmapToFile.
     */
    private String localUrl = Environment.getExternalStorageDirectory().getPath() + "/JDCoo/share/"
            + "snapPhoto.png";

    /**
     * Pager position of the tab on show; it starts at 0 (site) and changes only in onPageSelected.
     */
    private int pagerViewindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybeans_detail);
        // The whole window is drawn over the page background bitmap that the application supplies.
        View rootView = getWindow().getDecorView();
        rootView.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());

        application = (JDSendApp) getApplication();
        // Read once here and put into every request URL, so the user info must already be set when
        // this screen opens.
        StaffNo = application.getUserInfo().getStaffNo();

        // Records an analytics event each time the screen is created.
        MobJaAgent.onEvent(this, "MybeansDetailActivity");

        isLoaded = true;

        share_mask = findViewById(R.id.share_mask);

        titleView = (TitleView) findViewById(R.id.titleView);
        View backView = titleView.getBackView();
        titleView.setTitleName("\u4eca\u65e5\u83b7\u8d60\u6392\u884c\u699c");

        rightShare = titleView.getRightTextButton();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against opening a second dialog while one is already shown.
                if (!isShare) {
                    isShare = true;
                    // A fresh screenshot is taken only if isOther shows a touch outside the title
                    // bar since the last shot; otherwise the file saved last time is shared again.
                    if (isOther) {
                        isOther = false;
                        bitmap = CommonUtil.shot(MybeansDetailActivity.this);
                        CommonUtil.savaBitmapToFile("snapPhoto.png", bitmap);
                    }

                    // The bitmap is freed once it has been written to file, because the dialog
                    // reads the image from localUrl, not from this bitmap.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                        System.gc();
                    }

                    ShareDialog dialog = new ShareDialog(MybeansDetailActivity.this, R.style.dialog_style, null);
                    ArrayList<Integer> species = new ArrayList<Integer>();
                    species.add(201);
                    species.add(201);
                    species.add(202);
                    species.add(201);

                    dialog.setShareTitle("\u6392\u884c\u699c");
                    dialog.setShareSpecies(species);
                    dialog.setBitmapLocalUrl(localUrl);
                    // Touching outside does not close the dialog, so it ends only through cancel
                    // or dismiss, and both of these hide the mask and clear isShare.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            share_mask.setVisibility(View.GONE);
                            isShare = false;
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            share_mask.setVisibility(View.GONE);
                            isShare = false;
                        }
                    });
                    dialog.show();

                    // Once the dialog is shown, its window is stretched to the screen width and
                    // pinned to the bottom of the screen.
                    Window win = dialog.getWindow();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = DPIUtil.getScreen_width();
                    params.gravity = Gravity.BOTTOM;
                    win.setAttributes(params);

                    // Dims the page behind the dialog until one of the listeners above hides the
                    // mask again.
                    share_mask.setVisibility(View.VISIBLE);
                }
            }
        });

        // 选项卡标题文字高亮显示
        Resources resource = getBaseContext().getResources();
        // csl colours the selected tab title and defaultcsl the other two; the page listener below
        // uses both.
        ColorStateList csl = resource.getColorStateList(R.color.mybeans_title);
        ColorStateList defaultcsl = resource.getColorStateList(R.color.mybeans_title_default);

        mybeansTopupBt = (ImageView) findViewById(R.id.mybeans_top_up_button);
        mybeansTopupBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the branch for the tab on show runs: it hides the button, refreshes that
                // tab's adapter, jumps its list to the first row and puts push and rank back to
                // their start values.
                if (pagerViewindex == siteIndex) {
                    mybeansTopupBt.setVisibility(View.GONE);
                    StationMybeansAdapter.notifyDataSetChanged();
                    listStation.setSelection(0);
                    push = 0;
                    rank = -1;
                }

                if (pagerViewindex == areaIndex) {
                    mybeansTopupBt.setVisibility(View.GONE);
                    AreaMybeansAdapter.notifyDataSetChanged();
                    listArea.setSelection(0);
                    push = 0;
                    rank = -1;
                }

                if (pagerViewindex == orgIndex) {
                    mybeansTopupBt.setVisibility(View.GONE);
                    NationwideMybeansAdapter.notifyDataSetChanged();
                    listNationwide.setSelection(0);
                    push = 0;
                    rank = -1;
                }
            }
        });

        // 选项卡初始化
        mybeansDetailSiteTv = (TextView) findViewById(R.id.mybeans_detail_site_tv);
        mybeansDetailAreaTv = (TextView) findViewById(R.id.mybeans_detail_area_tv);
        mybeansDetailNationwideTv = (TextView) findViewById(R.id.mybeans_detail_nationwide_tv);
        // 选项卡下面线初始化
        mybeansDetailCenterLine = findViewById(R.id.mybeans_detail_center_line);

        mybeansDetailSiteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only resets state and moves the pager. The fetch happens in onPageSelected, which
                // the tab on show does not get, so tapping it changes nothing.
                if (pagerViewindex == siteIndex) {
                    return;
                }
                // Clearing the shared list before the pager moves empties the old tab at once;
                // onPageSelected then clears it again and starts the fetch.
                push = 0;
                rank = -1;
                beansRankItemList.clear();
                StationMybeansAdapter.notifyDataSetChanged();
                viewpage.setCurrentItem(siteIndex, true);
            }
        });
        mybeansDetailAreaTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pagerViewindex == areaIndex) {
                    return;
                }
                // Same reset as for the site tab, and then the pager moves to the area page.
                push = 0;
                rank = -1;
                beansRankItemList.clear();
                AreaMybeansAdapter.notifyDataSetChanged();
                viewpage.setCurrentItem(areaIndex, true);
            }
        });

        mybeansDetailNationwideTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pagerViewindex == orgIndex) {
                    return;
                }
                // Same reset as for the site tab, and then the pager moves to the nationwide page.
                push = 0;
                rank = -1;
                beansRankItemList.clear();
                NationwideMybeansAdapter.notifyDataSetChanged();
                viewpage.setCurrentItem(orgIndex, true);
            }
        });

        // The starting state matches page 0: the site title is highlighted and the underline sits
        // under the first tab.
        mybeansDetailSiteTv.setTextColor(csl);
        mybeansDetailCenterLine.setBackgroundResource(R.drawable.mybenas_front_angle);

        // 排行相关数据
        StationMybeansAdapter = new MybeansAdapter(this);
        AreaMybeansAdapter = new MybeansAdapter(this);
        NationwideMybeansAdapter = new MybeansAdapter(this);

        viewpage = (ViewPager) findViewById(R.id.mybeans_detail_viewpage);
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The previous tab's pending requests are cancelled and the shared list is cleared
                // first and all three adapters are told, so the new page never shows rows left from
                // the previous tab.
                RequestManager.cancelAll(MybeansDetailActivity.this);
                beansRankItemList.clear();
                StationMybeansAdapter.notifyDataSetChanged();
                AreaMybeansAdapter.notifyDataSetChanged();
                NationwideMybeansAdapter.notifyDataSetChanged();

                // Each branch resets paging, hides the top button, records the tab, recolours the
                // titles, moves the underline and asks for the first seven rows of its scope. The
                // 0 passed as the offset argument is not what reaches the URL; the rank field,
                // which is -1 here, is what gets sent.
                if (index == siteIndex) {
                    push = 0;
                    rank = -1;
                    mybeansTopupBt.setVisibility(View.GONE);
                    pagerViewindex = siteIndex;
                    mybeansDetailSiteTv.setTextColor(csl);
                    mybeansDetailAreaTv.setTextColor(defaultcsl);
                    mybeansDetailNationwideTv.setTextColor(defaultcsl);
                    mybeansDetailCenterLine.setBackgroundResource(R.drawable.mybenas_front_angle);
                    getBeansRank(StaffNo, RANK_TYPE_SITE, 0, GIFT_HISTORY_LIST_SIZE, StationMybeansAdapter);
                    MobJaAgent.onEvent(MybeansDetailActivity.this, "TodayBeansSite");
                }

                if (index == areaIndex) {
                    push = 0;
                    rank = -1;
                    mybeansTopupBt.setVisibility(View.GONE);
                    pagerViewindex = areaIndex;
                    mybeansDetailAreaTv.setTextColor(csl);
                    mybeansDetailSiteTv.setTextColor(defaultcsl);
                    mybeansDetailNationwideTv.setTextColor(defaultcsl);
                    mybeansDetailCenterLine.setBackgroundResource(R.drawable.mybenas_center_angle);
                    getBeansRank(StaffNo, RANK_TYPE_AREA, 0, GIFT_HISTORY_LIST_SIZE, AreaMybeansAdapter);
                    MobJaAgent.onEvent(MybeansDetailActivity.this, "TodayBeansArea");
                }

                if (index == orgIndex) {
                    push = 0;
                    rank = -1;
                    mybeansTopupBt.setVisibility(View.GONE);
                    pagerViewindex = orgIndex;
                    mybeansDetailNationwideTv.setTextColor(csl);
                    mybeansDetailAreaTv.setTextColor(defaultcsl);
                    mybeansDetailSiteTv.setTextColor(defaultcsl);
                    mybeansDetailCenterLine.setBackgroundResource(R.drawable.mybenas_behind_angle);
                    getBeansRank(StaffNo, RANK_TYPE_ORG, 0, GIFT_HISTORY_LIST_SIZE, NationwideMybeansAdapter);
                    MobJaAgent.onEvent(MybeansDetailActivity.this, "TodayBeansNation");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        /* 加载三个页面 */
        View MybeansStationDetail_View = LayoutInflater.from(this).inflate(R.layout.mybeans_station_detail, null);
        // The three pages are inflated without a parent; MyAdapter attaches them to the pager when
        // it needs them.
        View MybeansAreaDetail_View = LayoutInflater.from(this).inflate(R.layout.mybeans_area_detail, null);
        View MybeansNationwideDetail_View = LayoutInflater.from(this).inflate(R.layout.mybeans_nationwide_detail, null);

        // Every page layout holds a list with the same id, so each lookup is made on its own page
        // view rather than on the activity.
        listStation = (PullToRefreshListView) MybeansStationDetail_View.findViewById(R.id.mybeans_detail_lv);
        listStation.setAdapter(StationMybeansAdapter);
        listArea = (PullToRefreshListView) MybeansAreaDetail_View.findViewById(R.id.mybeans_detail_lv);
        listArea.setAdapter(AreaMybeansAdapter);
        listNationwide = (PullToRefreshListView) MybeansNationwideDetail_View.findViewById(R.id.mybeans_detail_lv);
        listNationwide.setAdapter(NationwideMybeansAdapter);

        // All three lists share onItemClick, which reads the shared item list.
        listStation.setOnItemClickListener(this);
        listArea.setOnItemClickListener(this);
        listNationwide.setOnItemClickListener(this);

        listStation.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

            @Override
            public void onRefresh() {
                if (beansRankItemList.size() > 0) {
                    push = 1;
                    // Offset of the block of seven just above the first row. If the first row has
                    // rank 20, rank = 20 - 7 - 1 = 12, and seven rows are asked for from offset
                    // 12; push 1 makes the parser put them in front.
                    rank = beansRankItemList.get(0).getRank() - GIFT_HISTORY_LIST_SIZE - 1;

                    // Near the top there are fewer than seven rows above. A first rank of 5 gives
                    // 5 - 8 = -3, so offset 0 and size 5 - 1 = 4 are asked for instead; a first
                    // rank of 1 gives size 0.
                    if (rank < 0) {
                        rank = 0;
                        int pagesize = beansRankItemList.get(0).getRank() - 1;
                        getBeansRank(StaffNo, RANK_TYPE_SITE, rank, pagesize, StationMybeansAdapter);
                    } else {
                        getBeansRank(StaffNo, RANK_TYPE_SITE, rank, GIFT_HISTORY_LIST_SIZE, StationMybeansAdapter);
                    }
                } else {
                    // With an empty list there is nothing to page from, so the pull indicator is
                    // ended at once.
                    listStation.onHeadRefreshComplete();
                }
            }
        });

        listStation.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

            @Override
            public void nextLoad(int page) {
                if (beansRankItemList.size() > 0) {
                    push = 0;
                    // Foot loading continues after the last row: a last rank of 14 gives offset 14
                    // and size 7, and push 0 appends what comes back.
                    rank = beansRankItemList.get(beansRankItemList.size() - 1).getRank();

                    getBeansRank(StaffNo, RANK_TYPE_SITE, rank, GIFT_HISTORY_LIST_SIZE, StationMybeansAdapter);
                } else {
                    listStation.onFootContinusComplete();
                }

            }
        });

        listArea.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

            @Override
            public void onRefresh() {
                // Same head paging as the site list, but for the area scope and its adapter.
                if (beansRankItemList.size() > 0) {
                    push = 1;
                    rank = beansRankItemList.get(0).getRank() - GIFT_HISTORY_LIST_SIZE - 1;

                    if (rank < 0) {
                        rank = 0;
                        int pagesize = beansRankItemList.get(0).getRank() - 1;
                        getBeansRank(StaffNo, RANK_TYPE_AREA, rank, pagesize, AreaMybeansAdapter);
                    } else {
                        getBeansRank(StaffNo, RANK_TYPE_AREA, rank, GIFT_HISTORY_LIST_SIZE, AreaMybeansAdapter);
                    }
                } else {
                    listArea.onHeadRefreshComplete();
                }
            }
        });

        listArea.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

            @Override
            public void nextLoad(int page) {

                // Same foot paging as the site list, but for the area scope.
                if (beansRankItemList.size() > 0) {
                    push = 0;
                    rank = beansRankItemList.get(beansRankItemList.size() - 1).getRank();

                    getBeansRank(StaffNo, RANK_TYPE_AREA, rank, GIFT_HISTORY_LIST_SIZE, AreaMybeansAdapter);
                } else {
                    listArea.onFootContinusComplete();
                }
            }
        });

        listNationwide.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

            @Override
            public void onRefresh() {
                // Same head paging as the site list, but for the nationwide scope and its adapter.
                if (beansRankItemList.size() > 0) {
                    push = 1;
                    rank = beansRankItemList.get(0).getRank() - GIFT_HISTORY_LIST_SIZE - 1;

                    if (rank < 0) {
                        rank = 0;
                        int pagesize = beansRankItemList.get(0).getRank() - 1;
                        getBeansRank(StaffNo, RANK_TYPE_ORG, rank, pagesize, NationwideMybeansAdapter);
                    } else {
                        getBeansRank(StaffNo, RANK_TYPE_ORG, rank, GIFT_HISTORY_LIST_SIZE, NationwideMybeansAdapter);
                    }
                } else {
                    listNationwide.onHeadRefreshComplete();
                }
            }
        });

        listNationwide.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

            @Override
            public void nextLoad(int page) {
                // Same foot paging as the site list, but for the nationwide scope.
                if (beansRankItemList.size() > 0) {
                    push = 0;
                    rank = beansRankItemList.get(beansRankItemList.size() - 1).getRank();

                    getBeansRank(StaffNo, RANK_TYPE_ORG, rank, GIFT_HISTORY_LIST_SIZE, NationwideMybeansAdapter);
                } else {
                    listNationwide.onFootContinusComplete();
                }

            }
        });

        // Pages in pager order; MyAdapter reads them by position, so this order fixes the meaning
        // of siteIndex, areaIndex and orgIndex.
        list = new ArrayList<View>();

        list.add(MybeansStationDetail_View);
        list.add(MybeansAreaDetail_View);
        list.add(MybeansNationwideDetail_View);

        viewpage.setAdapter(new MyAdapter());

        // 加载今日京豆排行
        getBeansRank(StaffNo, RANK_TYPE_SITE, 0, GIFT_HISTORY_LIST_SIZE, StationMybeansAdapter);
    }

    /**
     * Pager adapter over the three prebuilt page views: each view is added on instantiate, removed
     * on destroy and serves as its own key, which isViewFromObject compares by identity.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ((ViewPager) container).addView(list.get(position));

            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

    }

    /**
     * The base class's parse hook returns nothing here; responses are parsed by Mybeansparser from
     * the listener in getBeansRank.
     */
    @Override
    public Object parser(JSONObject jsonObject) {
        return null;
    }

    /**
     * Reads the data array, copies each item field by field into a new object, and adds the copies
     * to the end of the shared list or puts them in front of it, depending on push.
     */
    public Object Mybeansparser(JSONObject jsonObject) {
        try {
            // 记录数组返回的个数，判断是否有数据返回
            JSONArray rankListJsonArray = jsonObject.getJSONArray("data");
            if (rankListJsonArray != null) {
                beansRankItem = JSONHelper.parseArray(rankListJsonArray, MyBeansRankItem.class);
                // An empty array changes nothing, so a foot load past the last entry leaves the
                // list as it is.
                if (beansRankItem.length > 0) {
                    // 上拉加载：追加到列表末尾
                    if (push == 0) {
                        for (int i = 0; i < beansRankItem.length; i++) {
                            MyBeansRankItem myBeansRankTempItem = new MyBeansRankItem();
                            myBeansRankTempItem.setAreaId(beansRankItem[i].getAreaId());
                            myBeansRankTempItem.setAreaName(beansRankItem[i].getAreaName());
                            myBeansRankTempItem.setBeansCount(beansRankItem[i].getBeansCount());
                            myBeansRankTempItem.setId(beansRankItem[i].getId());
                            myBeansRankTempItem.setOrgId(beansRankItem[i].getOrgId());
                            myBeansRankTempItem.setOrgName(beansRankItem[i].getOrgName());
                            myBeansRankTempItem.setRank(beansRankItem[i].getRank());
                            myBeansRankTempItem.setSiteId(beansRankItem[i].getSiteId());
                            myBeansRankTempItem.setSiteName(beansRankItem[i].getSiteName());
                            myBeansRankTempItem.setStaffErp(beansRankItem[i].getStaffErp());
                            myBeansRankTempItem.setStaffName(beansRankItem[i].getStaffName());
                            myBeansRankTempItem.setStaffPhoto(beansRankItem[i].getStaffPhoto());
                            myBeansRankTempItem.setSig(beansRankItem[i].getSig());
                            beansRankItemList.add(myBeansRankTempItem);
                        }
                    }
                    else
                    {
                        // Prepend: the new rows go into the scratch list, the old rows follow
                        // them, and the result replaces the shared list's contents. For example,
                        // old ranks 8 to 14 and new ranks 1 to 7 give ranks 1 to 14.
                        beansRankItemListtemp.clear();
                        // 下拉刷新：插入到列表开头
                        for (int i = 0; i < beansRankItem.length; i++) {
                            MyBeansRankItem myBeansRankTempItem = new MyBeansRankItem();
                            myBeansRankTempItem.setAreaId(beansRankItem[i].getAreaId());
                            myBeansRankTempItem.setAreaName(beansRankItem[i].getAreaName());
                            myBeansRankTempItem.setBeansCount(beansRankItem[i].getBeansCount());
                            myBeansRankTempItem.setId(beansRankItem[i].getId());
                            myBeansRankTempItem.setOrgId(beansRankItem[i].getOrgId());
                            myBeansRankTempItem.setOrgName(beansRankItem[i].getOrgName());
                            myBeansRankTempItem.setRank(beansRankItem[i].getRank());
                            myBeansRankTempItem.setSiteId(beansRankItem[i].getSiteId());
                            myBeansRankTempItem.setSiteName(beansRankItem[i].getSiteName());
                            myBeansRankTempItem.setStaffErp(beansRankItem[i].getStaffErp());
                            myBeansRankTempItem.setStaffName(beansRankItem[i].getStaffName());
                            myBeansRankTempItem.setStaffPhoto(beansRankItem[i].getStaffPhoto());
                            myBeansRankTempItem.setSig(beansRankItem[i].getSig());

                            beansRankItemListtemp.add(myBeansRankTempItem);
                        }
                        beansRankItemListtemp.addAll(beansRankItemList);
                        beansRankItemList.clear();
                        beansRankItemList.addAll(beansRankItemListtemp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the shared list itself, whether or not it changed; the caller in getBeansRank
        // does not use the return value.
        return beansRankItemList;
    }

    /**
     * The base class's request hook returns nothing here; getBeansRank builds its own setting.
     */
    @Override
    protected HttpSetting onCreatHttpSetting() {
        return null;
    }

    /**
     * Builds the GET path from StaffNo, RankType, the rank field, pageSize and the avatar sizes
     * width and height; erpName and theFirstFew are not read. Example: the first site load gives
     * the segments staff number, 0, -1, 7, 50, 50.
     */
    @SuppressWarnings("ucd")
    protected HttpSetting onCreatMybeansHttpSetting(String erpName, int RankType, int theFirstFew, int pageSize) {
        HttpSetting setting = ServiceProtocol.getHttpSetting(null,
                "deliverier/getTodayBeansRankList/" + StaffNo + "/" + RankType + "/" + rank +
                        "/" + pageSize + "/" + width + "/" + height);
        return setting;
    }

    /**
     * Left empty, because binding happens in the delayed runnable inside getBeansRank.
     */
    @Override
    protected void onBindView(Object object) {

    }

    /** Ends the head and foot loading states of all three lists, whichever one started the request. */
    private void completeListLoading() {
        listStation.onFootContinusComplete();
        listArea.onFootContinusComplete();
        listNationwide.onFootContinusComplete();
        listStation.onHeadRefreshComplete();
        listArea.onHeadRefreshComplete();
        listNationwide.onHeadRefreshComplete();
    }

    /**
     * Queues one rank request for the given scope and binds its result to the adapter that was
     * passed in, so the list of the tab that asked is the one refreshed.
     */
    private void getBeansRank(String erpName, int RankType, int theFirstFew, int pageSize, final MybeansAdapter mybeansAdapter) {

        // With no network only a toast is shown and the pull indicators are ended; no request is
        // sent and no loading view appears.
        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showToastLong(this, "\u5f53\u524d\u65e0\u7f51\u7edc",
                    R.drawable.exclamation_icon);
            completeListLoading();
        } else {
            // The response is parsed at once, so the shared list changes right away; 1000 ms later
            // it is handed to the requesting adapter, the pull indicators are ended and the
            // loading view is closed.
            Response.Listener<JSONObject> Mybeanslistener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // 解析获取的数据
                    Mybeansparser(jsonObject);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mybeansAdapter.setList(beansRankItemList);
                            mybeansAdapter.setImgaeview(mybeansTopupBt);
                            // The adapter is told which tab is on show when the data is bound, not
                            // when the request was made.
                            mybeansAdapter.setIndex(pagerViewindex);
                            mybeansAdapter.notifyDataSetChanged();
                            completeListLoading();
                            onCloseLoading();
                        }
                    }, 1000);
                }
            };
            // On error the list and adapters are left unchanged; the pull indicators are ended and
            // the loading view is closed, 100 ms later so that a fast error comes after its show.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            completeListLoading();
                            onCloseLoading();
                        }
                    }, 100);
                }
            };

            // The request is added with this activity as the second argument, the same one that
            // onPageSelected passes to cancelAll.
            MyJsonRequest stringRequest = new MyJsonRequest(Request.Method.GET, onCreatMybeansHttpSetting(erpName,
                    RankType, theFirstFew, pageSize).creatFinalUrl(), Mybeanslistener, errorListener);
            RequestManager.addRequest(stringRequest, this);
            // The loading view appears 100 ms after the request is queued rather than at once.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onShowLoading();
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the screenshot if it is still held; after a share it is normally already null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stores the title bar's global bounds on each focus change, so that dispatchTouchEvent
        // can test touches against them.
        titleView.getGlobalVisibleRect(rect);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // 点击标题栏以外区域时需要重新截图
                if (!rect.contains(x, y)) {
                    isOther = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        // The event is always passed on, so this override only observes touches and never consumes
        // them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (beansRankItemList != null && !beansRankItemList.isEmpty()) {
            // Position 0 is skipped, and position n opens item n - 1, so the row at position 1
            // maps to the first item of the shared list.
            if (position >= 1) {
                MyBeansRankItem beansRankItem = beansRankItemList.get(position - 1);
                if (beansRankItem != null) {
                    MobJaAgent.onEvent(MybeansDetailActivity.this, "Toady2OtherPage");
                    // The chosen person's sig, name and staff number are packed into a
                    // CheckOutPageBean and sent to OtherHomePage under Check_Out_Key.
                    CheckOutPageBean checkOutPageBean = new CheckOutPageBean();
                    checkOutPageBean.setSig(beansRankItem.getSig());
                    checkOutPageBean.setStaffName(beansRankItem.getStaffName());
                    checkOutPageBean.setStaffNo(beansRankItem.getStaffErp());
                    Intent intent = new Intent(MybeansDetailActivity.this, OtherHomePage.class);
                    intent.putExtra("Check_Out_Key", checkOutPageBean);
                    startActivity(intent);
                }
            }
        }
    }
}
