package com.telsafen.fbvideodownloader;

import java.util.ArrayList;

public class VideoDetailPojo {
    private String status;
    private String message;
    private ArrayList<Result> result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    public static class Result {
        private String display_id;
        private String title;
        private String fulltitle;
        private String duration;
        private String extractor;
        private String format;
        private String thumbnail;
        private String ext;
        private String webpage_url;
        private ArrayList<Thumbnails> thumbnails;
        private ArrayList<Urls> urls;

        public void setDisplay_id(String display_id) {
            this.display_id = display_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFulltitle(String fulltitle) {
            this.fulltitle = fulltitle;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setExtractor(String extractor) {
            this.extractor = extractor;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setWebpage_url(String webpage_url) {
            this.webpage_url = webpage_url;
        }

        public void setThumbnails(ArrayList<Thumbnails> thumbnails) {
            this.thumbnails = thumbnails;
        }

        public ArrayList<Urls> getUrls() {
            return urls;
        }

        public void setUrls(ArrayList<Urls> urls) {
            this.urls = urls;
        }
    }

    public static class Thumbnails {
        private String url;
        private String id;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class Urls {
        private String url;
        private String ext;
        private String resolution;
        private boolean checked;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
