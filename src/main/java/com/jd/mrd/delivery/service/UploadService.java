/*
 * Runs one worker thread that repeatedly asks the database for the next upload task and sends its
 * photo, until no task remains or stopUpload is called. startUpload starts the thread and also
 * calls startService on itself, so the service outlives the pages bound to it; the worker calls
 * stopSelf when it ends. The running and stopped flags, checked under the service's lock, keep at
 * most one worker alive.
 */
package com.jd.mrd.delivery.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.UploadTaskBean;
import com.jd.mrd.delivery.util.FileUploadMultipartRequestEntity;
import com.jd.mrd.delivery.util.UpLoadUtil;

import java.io.File;

/**
 * Uploads the order photos queued in the uploadTask table, one at a time, to the HTTP server's
 * /upload/orderPhoto. Pages bind it by its action; once started it runs on after they unbind, until
 * the queue is empty or stopUpload.
 */
public class UploadService extends Service {

    /** Callbacks come from the upload thread. */
    public interface OnUploadListener {
        void onStart(String waybillCode);

        void onFinish(String waybillCode);

        void onError(String waybillCode, String errorMsg);
    }

    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    private final UploadBinder binder = new UploadBinder();
    /**
     * Only one listener is kept; a later setOnFinishListener replaces the earlier one, and null
     * turns the callbacks off.
     */
    private OnUploadListener listener;
    private boolean running;
    private volatile boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnFinishListener(OnUploadListener listener) {
        this.listener = listener;
    }

    /** Stops after the photo being sent now. */
    public void stopUpload() {
        stopped = true;
    }

    public synchronized void startUpload() {
        // Clearing stopped first means a start that follows a stop cancels that stop if the old
        // worker is still running: the worker carries on instead of exiting.
        stopped = false;
        if (running) {
            return;
        }
        running = true;
        startService(new Intent(this, UploadService.class));
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBUploadTaskOp dbOp = new DBUploadTaskOp(UploadService.this);
                while (true) {
                    UploadTaskBean task;
                    synchronized (UploadService.this) {
                        // This check and the clearing of running share a lock with startUpload, so
                        // a start arriving just as the queue empties is either seen here or finds
                        // running false and starts a new worker.
                        if (stopped || (task = dbOp.searchNextUploadTask()).getWaybillCode() == null) {
                            running = false;
                            stopSelf();
                            return;
                        }
                    }
                    // upload runs outside the lock, so startUpload is not blocked while a photo is
                    // sent.
                    upload(dbOp, task);
                }
            }
        }).start();
    }

    /** Status 1 while sending; then 2 when sent, or -1 when the photo is missing or the upload failed. */
    private void upload(final DBUploadTaskOp dbOp, final UploadTaskBean task) {
        final String waybillCode = task.getWaybillCode();
        // Example: waybill W1 is read from JDCoo/upload/.orderContact_W1 under external storage; a
        // missing file is marked through updateNoPhotoStatus and never sent.
        File photo = new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo/upload/.orderContact_"
                + waybillCode);
        if (!photo.exists()) {
            dbOp.updateNoPhotoStatus(task);
            if (listener != null) {
                listener.onError(waybillCode, "照片不存在");
            }
            return;
        }
        dbOp.updateUploadingStatus(task);
        if (listener != null) {
            listener.onStart(waybillCode);
        }
        // The outcome is recorded in the callbacks: sucess marks the task uploaded, while fail
        // reuses the no-photo update, so a failed upload and a missing photo end in the same table
        // state.
        UpLoadUtil.uploadPhoto(ClientConfig.getHttpServerAddress(ClientConfig.isRealServer) + "/upload/orderPhoto",
                null, new FileUploadMultipartRequestEntity.ProgressListener() {
                    @Override
                    public void size(long size) {
                    }

                    @Override
                    public void sucess() {
                        dbOp.updateUploadedStatus(task);
                        if (listener != null) {
                            listener.onFinish(waybillCode);
                        }
                    }

                    @Override
                    public void fail() {
                        dbOp.updateNoPhotoStatus(task);
                        if (listener != null) {
                            listener.onError(waybillCode, "上传失败");
                        }
                    }
                }, photo, waybillCode);
    }
}
