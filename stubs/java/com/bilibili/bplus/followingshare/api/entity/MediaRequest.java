package com.bilibili.bplus.followingshare.api.entity;

/**
 * Stand-in for the Bilibili share SDK's request of a dynamic share; what the builder is not
 * given stays unset.
 */
public class MediaRequest {
    public String inputContent;
    public String[] localImages;
    public String from;
    public String extension;
    public long shareBizId;
    public int shareBizType;

    public static class Builder {
        private final MediaRequest request = new MediaRequest();

        public Builder setInputContent(String inputContent) {
            request.inputContent = inputContent;
            return this;
        }

        public Builder setLocalImages(String[] localImages) {
            request.localImages = localImages;
            return this;
        }

        public MediaRequest build() {
            MediaRequest built = new MediaRequest();
            built.inputContent = request.inputContent;
            built.localImages = request.localImages;
            return built;
        }
    }
}
