/*
 * Mutable holder tying a video id and an album id to a saved file path and an error flag; the two
 * ids are public fields that also have accessors.
 */
package com.syrerio.vgtv.fin.common.download.downloadInfo;

public class VideoTs {
        public long videoId;
        public long albumId;
        private String fileSavePath;
        /**
         * Stays false until setError is called, since nothing else sets it.
         */
        private boolean isError;

        public long getVideoId() {
            return videoId;
        }

        public void setVideoId(long videoId) {
            this.videoId = videoId;
        }

        public long getAlbumId() {
            return albumId;
        }

        public void setAlbumId(long albumId) {
            this.albumId = albumId;
        }

        public String getFileSavePath() {
            return fileSavePath;
        }

        public void setFileSavePath(String fileSavePath) {
            this.fileSavePath = fileSavePath;
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }

}
