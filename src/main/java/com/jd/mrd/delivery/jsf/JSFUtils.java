/*
 * Serializes call parameters with one Gson instance: varargs become a JSON array in argument
 * order, e.g. ("A1", 0, 10) gives ["A1",0,10], and a map becomes a JSON object.
 */
package com.jd.mrd.delivery.jsf;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSFUtils {

    private Gson gson = new Gson();

    public String changeParamToString(Object... objects){
        List<Object> paramList = new ArrayList<Object>();
        for (int i = 0; i < objects.length; i++) {
            paramList.add(objects[i]);
        }
        String json = gson.toJson(paramList);

        return json;
    }


    public String changeParmToJsonStr(Map<String,Object> keyValue){
        String json = gson.toJson(keyValue);
        return json;
    }
}
