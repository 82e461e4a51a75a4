package com.jd.mrd.delivery.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.page.AdminDispatchActivity;
import com.jd.mrd.delivery.page.O2OOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuOpsUtilsTest {

    @Test
    public void defaultOrderUntilMoreActivitySavesOne() {
        String[] visible = MenuOpsUtils.getVisibleOps();
        assertArrayEquals(new String[] { "5", "0", "6", "7" }, visible);
        assertEquals(2, MenuOpsUtils.getAchieveIdxInMenu(visible));
        assertEquals(Arrays.asList(1, 2, 3, 4), MenuOpsUtils.getInvisibleOpsList());
        assertEquals(O2OOrderActivity.class, JDSendApp.getInstance().getMenuOpUtils().getAllClass()[0]);

        SharePreUtil.saveStringToSharePreference("MENU_VISIBLE", "3,6");
        SharePreUtil.saveStringToSharePreference("MENU_INVISIBLE", "");
        assertEquals(Arrays.asList(3, 6), MenuOpsUtils.getVisibleOpsList());
        assertEquals(1, MenuOpsUtils.getAchieveIdxInMenu(MenuOpsUtils.getVisibleOps()));
        assertEquals(0, MenuOpsUtils.getInvisibleOpsList().size());

        SharePreUtil.saveStringToSharePreference("MENU_VISIBLE", "");
        assertEquals(0, MenuOpsUtils.getVisibleOps().length);
        assertEquals(-1, MenuOpsUtils.getAchieveIdxInMenu(MenuOpsUtils.getVisibleOps()));

        JDSendApp.getInstance().getUserInfo().setAdmin(true);
        assertEquals(AdminDispatchActivity.class, JDSendApp.getInstance().getMenuOpUtils().getAllClass()[0]);
    }
}
