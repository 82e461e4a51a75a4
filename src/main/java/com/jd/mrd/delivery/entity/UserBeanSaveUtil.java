/*
 * Stores one UserInfoBean in the private preferences file "base64" under the key "UserInfoBean" by
 * Java-serializing it and Base64-encoding the bytes. It reads the bean back by the reverse steps.
 * Both methods catch and print every exception instead of throwing, so a failed save stores
 * nothing new and a failed read yields null.
 */
package com.jd.mrd.delivery.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserBeanSaveUtil {


    /**
     * 对象保存
     */
    public static void saveUserBean(UserInfoBean userInfoBean, Context mConext) {
        try {
            SharedPreferences sPreferences = mConext
                    .getSharedPreferences("base64", Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(baos);

            // The bean and everything it references must be Serializable; otherwise writeObject
            // throws, the catch prints it and nothing is stored.
            oos.writeObject(userInfoBean);
            String bean_base64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));


            SharedPreferences.Editor editor = sPreferences.edit();//获取编辑器
            editor.putString("UserInfoBean", bean_base64);
            // commit() writes synchronously on the calling thread before returning.
            editor.commit();//提交修改
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so this log line appears even when saving failed.
        Log.i("ok","存储成功");
    }
    /**
     * 反序列化对象
     *
     * @param context
     * @return
     */
    public static UserInfoBean readUserBean(Context context) {
        UserInfoBean userInfoBean = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            // When the key is missing the default is read instead; it cannot be deserialized, so
            // the catch leaves the result null.
            String productBase64 = preferences.getString("UserInfoBean", "");

            //读取字节
            byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);

            //封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            //再次封装
            ObjectInputStream bis = new ObjectInputStream(bais);
            try {
                //读取对象
                userInfoBean = (UserInfoBean) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null whenever any step above failed, so callers must check for null.
        return userInfoBean;
    }
}
