/*
 * Wraps the location manager as an abstract listener: startLocation registers this object for
 * periodic updates, and each callback is forwarded to a subclass hook. When startLocation was
 * called with runOnly true, the first location callback removes the registration, whatever its
 * error code, so only one result is delivered. Subclasses supply statusUpdate, locationChanged and
 * locationError. locationError is called only when building or registering the request throws.
 */
package com.jd.mrd.common.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 腾讯定位帮助类
 */
public abstract class TencentLocationHelper implements TencentLocationListener
{

    private TencentLocationManager mLocationManager;
    
    /**
     * Set by each startLocation call and read in onLocationChanged, so a later call replaces the
     * run-once mode of an earlier one.
     */
    private boolean isRunOnly;
    
    public TencentLocationHelper(Context context)
    {
        mLocationManager = TencentLocationManager.getInstance(context);
    }
    
    /**
     * 设置坐标类型
     * @param type 坐标类型
     */
    public void setCoordinateType(int type)
    {
        if (mLocationManager != null)
        {
            mLocationManager.setCoordinateType(type);
        }
    }
    
    /**
     * 开始定位
     * @param frequencyMillis 定位间隔毫秒数
     * @param runOnly 是否只运行一次
     */
    public void startLocation(long frequencyMillis, boolean runOnly)
    {
        isRunOnly = runOnly;
        
        // Any Throwable while building or registering the request is printed and reported through
        // locationError instead of reaching the caller.
        try {
            // 创建定位请求
            TencentLocationRequest request = TencentLocationRequest.create()
                    .setRequestLevel(0)
                    .setAllowCache(false)
                    .setInterval(frequencyMillis); 
            // 向定位请求添加监听器
            if (mLocationManager != null)
            {
                mLocationManager.requestLocationUpdates(request, this);
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
            locationError();
        }
        
    }
    
    public void stopLocation()
    {
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(this);
        }
    }
    
    @Override
    public void onStatusUpdate(String name, int status, String desc)
    {
        statusUpdate(name, status, desc);
        
    }
    
    @Override
    public void onLocationChanged(TencentLocation location, int error, String desc)
    {
        locationChanged(location, error, desc);
        // The stop comes after the subclass hook, so locationChanged receives the single result
        // before updates are removed.
        if (isRunOnly)
        {
            stopLocation();
        }
    }

    protected abstract void statusUpdate(String name, int status, String desc);
    
    protected abstract void locationChanged(TencentLocation location, int error, String desc);
    
    protected abstract void locationError();
    
}
