/*
 * Holds one delivery recipient's details (address, mobile and landline, waybill code, receive
 * time, name, coordinates and a waybill sign) as a serializable record, and derives display values
 * from them. The derived fields are filled only by the argument-less setters setSecretAddress,
 * setFinalFourDeliveryId and setPinyin, which read recAddress, waybillCode and receiver. The plain
 * setters never update the derived fields, so callers must set the source fields first and call
 * the deriving setter afterwards. Coordinates are kept as strings defaulting to "0", and their
 * getters turn blank or literal "null" values into "0" or 0.0.
 */
package com.jd.mrd.delivery.entity;

import android.text.TextUtils;

import com.jd.mrd.delivery.util.PinyinUtils;

import java.io.Serializable;

public class TouchReceiveMsg implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String recAddress;
    private String recMobile;
    private String recTel;
    private String waybillCode;
    private String recTime;
    private String receiver;
    private String nameAllPinyin;
    private String nameAllPinyinIdxs;
    private String nameFirstLetter;
    private String secretAddress;
    private String finalFourDeliveryId ;
    private String lat = "0";   //纬度坐标
    private String lng = "0";   //经度坐标

    public String getSecretAddress() {
        return secretAddress;
    }


    public String getFinalFourDeliveryId() {
        return finalFourDeliveryId;
    }

    /**
     * Copies recAddress, then cuts off everything up to and including the first 市. After that it
     * cuts up to the first 县, or up to the first 区 only when no 县 is present. For "甲市乙区丙路" the 市
     * step gives "乙区丙路", no 县 is found, and the 区 step gives "丙路". If no marker is found the
     * address is kept whole, and a null or empty recAddress leaves secretAddress equal to it.
     */
    public void setSecretAddress()
    {
       this.secretAddress=this.recAddress;
        if(null != recAddress && !recAddress.equals("")){
           //判断是否包含 ‘市’
           char ch0= '市';
           int iIndex0=recAddress.indexOf(ch0);
           //如果有就截取其后的部分
           if(iIndex0>-1){
               int end= recAddress.length();
               secretAddress= this.secretAddress.substring(iIndex0 + 1,end );
           }
           //判断是否有 ‘县’
           char ch1= '县';
           // Searches the value already cut after 市, so a 县 that comes before the 市 is not
           // matched.
           int iIndex1=secretAddress.indexOf(ch1);
           //如果有就截取其后的部分
           if(iIndex1>-1){
               int end= secretAddress.length();
               secretAddress= this.secretAddress.substring(iIndex1 + 1,end );
           }else {
               //判断是否有 ‘区’
               char ch2= '区';
               int iIndex2=secretAddress.indexOf(ch2);
               //如果有就截取其后的部分
               if(iIndex2>-1){
                   int end= secretAddress.length();
                   secretAddress= this.secretAddress.substring(iIndex2 + 1,end );
               }
           }
        }

    }

    /**
     * Keeps the last four characters, so a 12-character code ending in "5678" becomes "5678". Null
     * codes and codes of four or fewer characters are copied unchanged.
     */
    public void setFinalFourDeliveryId() {
        String waybillFourBack = waybillCode ;
        if(null != waybillCode &&  waybillCode.length() > 4){
            int deliveryLength= waybillCode.length();
            waybillFourBack= waybillCode.substring(deliveryLength-4,deliveryLength);
        }
        this.finalFourDeliveryId = waybillFourBack ;
    }

    /**
     * PinyinUtils is called only for a non-empty receiver; otherwise the three pinyin fields keep
     * their earlier values, which are null until first filled.
     */
    public void setPinyin()
    {
        if (null != receiver && !receiver.equals(""))
        {
            this.nameAllPinyin = PinyinUtils.getPinyin(this.receiver);
            this.nameAllPinyinIdxs = PinyinUtils.getAllPinyinIdxs(
                    this.receiver, ';');
            this.nameFirstLetter = PinyinUtils.getHeadLetterByString(this.receiver);
        }
    }

    public String getNameAllPinyinIdxs()
    {
        return nameAllPinyinIdxs;
    }

    public String getRecAddress()
    {
        return recAddress;
    }

    public void setRecAddress(String recAddress)
    {
        this.recAddress = recAddress;
    }

    public String getRecMobile()
    {
        return recMobile;
    }

    public void setRecMobile(String recMobile)
    {
        this.recMobile = recMobile;
    }

    public String getRecTel()
    {
        return recTel;
    }

    public void setRecTel(String recTel)
    {
        this.recTel = recTel;
    }

    public String getReceiver()
    {
        return receiver;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public String getWaybillCode()
    {
        return waybillCode;
    }

    public void setWaybillCode(String waybillCode)
    {
        this.waybillCode = waybillCode;
    }

    public String getNameAllPinyin()
    {
        return nameAllPinyin;
    }

    public String getNameFirstLetter()
    {
        return nameFirstLetter;
    }

    /**
     * Parses the raw field rather than getLat(), so null, "null" or any non-numeric text throws
     * inside the try and yields 0.0.
     */
    public double getDoubleLat(){
       double latDouble =0;
        try{
            latDouble = Double.parseDouble(lat);
        }catch (Exception e){

        }
       return  latDouble ;
    }
    public double getDoubleLng(){
        double lngDouble =0;
        try{
            lngDouble = Double.parseDouble(lng);
        }catch (Exception e){
        }
        return  lngDouble ;
    }

    /**
     * The setter stores any value; this getter maps empty text or "null" in any letter case to "0"
     * on read.
     */
    public String getLat() {
        if(TextUtils.isEmpty(lat) || lat.equalsIgnoreCase("null")) return "0";
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        if(TextUtils.isEmpty(lng) || lng.equalsIgnoreCase("null")) return "0";
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }
    /**
     * Defaults to "0" until a value is set.
     */
    private String waybillSign = "0";

    public String getWaybillSign() {
        return waybillSign;
    }

    public void setWaybillSign(String waybillSign) {
        this.waybillSign = waybillSign;
    }



}
