package com.syrerio.vgtv.fin.common.bean.json;

/**
 * One rate (high, middle or low) of a video: the file name under the video path and its size.
 */
public class JsonVideoRateInfo {
    String fileName;
    long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
