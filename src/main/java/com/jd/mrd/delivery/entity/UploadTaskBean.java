/*
 * One row of the photo upload queue, keyed by waybill code; UploadService treats a returned bean
 * with a null waybillCode as an empty queue.
 */
package com.jd.mrd.delivery.entity;

/**
 * One photo upload task; status 0 waiting (also a new bean), 1 uploading, 2 uploaded, -1 failed
 * or no photo.
 */
public class UploadTaskBean {
    private String waybillCode;
    private int status;

    public String getWaybillCode() { return waybillCode; }
    public void setWaybillCode(String waybillCode) { this.waybillCode = waybillCode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
