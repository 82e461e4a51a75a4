package com.jd.mrd.delivery.util;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.page.AdminDispatchActivity;
import com.jd.mrd.delivery.page.DecommendDayPage;
import com.jd.mrd.delivery.page.LearningRecourcesActivity;
import com.jd.mrd.delivery.page.MyAchieveActivity;
import com.jd.mrd.delivery.page.O2OOrderActivity;
import com.jd.mrd.delivery.page.OrderContactActivity;
import com.jd.mrd.delivery.page.PunchCardRecordsActivity;
import com.jd.mrd.delivery.page.QuestionnaireActivity;
import com.jd.mrd.delivery.page.SuggestComplaints;

import java.util.ArrayList;

/**
 * The home menu. Ids 0..7 in MoreActivity's order: 0 O2O, 1 suggest, 2 questionnaire, 3 learning,
 * 4 daily recommend, 5 contact customers, 6 my record, 7 punch. The visible and hidden ids are the
 * comma lists MoreActivity saves as MENU_VISIBLE and MENU_INVISIBLE; until then the defaults below.
 */
public class MenuOpsUtils {

    /** O2O (0) second: the home grid shows the unread O2O orders on its second cell. */
    private static final String DEFAULT_VISIBLE = "5,0,6,7";
    private static final String DEFAULT_INVISIBLE = "1,2,3,4";
    private static final String ACHIEVE_ID = "6";

    public Integer[] getAllImgs() {
        return new Integer[] { R.drawable.home_icon_o2o, R.drawable.home_icon_advice, R.drawable.home_icon_research,
                R.drawable.home_icon_study, R.drawable.home_icon_recommend, R.drawable.home_icon_call,
                R.drawable.home_icon_record, R.drawable.home_icon_clock };
    }

    /** An admin's O2O entry is the dispatch page. */
    public Class[] getAllClass() {
        boolean admin = JDSendApp.getInstance().getUserInfo().isAdmin();
        return new Class[] { admin ? AdminDispatchActivity.class : O2OOrderActivity.class, SuggestComplaints.class,
                QuestionnaireActivity.class, LearningRecourcesActivity.class, DecommendDayPage.class,
                OrderContactActivity.class, MyAchieveActivity.class, PunchCardRecordsActivity.class };
    }

    private static String[] read(String key, String def) {
        String saved = SharePreUtil.getStringToSharePreference(key);
        if (saved == null) {
            saved = def;
        }
        return saved.length() == 0 ? new String[0] : saved.split(",");
    }

    private static ArrayList<Integer> toList(String[] ids) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String id : ids) {
            list.add(Integer.valueOf(id));
        }
        return list;
    }

    public static String[] getVisibleOps() {
        return read("MENU_VISIBLE", DEFAULT_VISIBLE);
    }

    public static ArrayList<Integer> getVisibleOpsList() {
        return toList(getVisibleOps());
    }

    public static ArrayList<Integer> getInvisibleOpsList() {
        return toList(read("MENU_INVISIBLE", DEFAULT_INVISIBLE));
    }

    /** The grid position of "my record", or -1 when it is hidden. */
    public static int getAchieveIdxInMenu(String[] visibleOps) {
        for (int i = 0; i < visibleOps.length; i++) {
            if (ACHIEVE_ID.equals(visibleOps[i])) {
                return i;
            }
        }
        return -1;
    }
}
