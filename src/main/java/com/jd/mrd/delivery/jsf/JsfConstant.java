/*
 * Names the remote services, methods, aliases and token that gateway requests address, and picks
 * the gateway app id by server type.
 */
package com.jd.mrd.delivery.jsf;

public class JsfConstant {


    /**
     * These go into the service, method and alias body fields of a JSFRequest.
     */
    public static final String MrdDeliveryJsfService = "com.jd.etms.mrd.delivery.jsf.MrdDeliveryJsfService";
    public static final String delivery_getStudyResources = "getStudyResources";
    public static final String delivery_getQuestionnaires = "getQuestionnaires";
    public static final String delivery_getMessageNotices = "getMessageNotices";
    public static final String delivery_alias = "etms_mrd_delivery_dev";         // 联调别名


    public static final String recommend_getJNActivityList = "getJNActivityList";
    public static final String recommendService = "com.jd.fce.upc.area.service.contract.AppActivityService";
    public static final String recommend_alias = "fce-dos-ofc";                 // 联调别名
    public static final String recommend_token = "YOUR_RECOMMEND_TOKEN";

    // 正式环境与测试环境的appId
    private static final String[] appId = new String[]{
            "YOUR_JSF_APP_ID_PROD",
            "YOUR_JSF_APP_ID_TEST"
    };

    /**
     * true selects the production entry and false the test entry; JSFRequest.setBodyMap passes
     * ClientConfig.isRealServer here.
     */
    public static String getJsfAppId(boolean isRealServer){
        return (isRealServer)?appId[0]:appId[1];
    }
}
