package com.jd.mrd.delivery.util;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * The multipart body of an upload; UpLoadUtil tells the ProgressListener the size and the outcome.
 */
public class FileUploadMultipartRequestEntity extends MultipartRequestEntity {

    public interface ProgressListener {
        void size(long size);

        void sucess();

        void fail();
    }

    public FileUploadMultipartRequestEntity(Part[] parts, HttpMethodParams params, ProgressListener listener) {
        super(parts, params);
    }
}
