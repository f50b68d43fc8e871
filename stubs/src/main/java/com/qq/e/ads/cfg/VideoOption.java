// Stand-in for the GDT SDK's VideoOption, not the real SDK: holds the autoplay settings a builder sets.
package com.qq.e.ads.cfg;

/**
 * The settings here are readable only through toString, while GDT's VideoOption offers getters
 * such as getAutoPlayPolicy.
 */
public class VideoOption {
    private final boolean autoPlayMuted;
    private final int autoPlayPolicy;

    private VideoOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
        this.autoPlayPolicy = builder.autoPlayPolicy;
    }

    @Override
    public String toString() {
        return "VideoOption(autoPlayMuted=" + autoPlayMuted + ", autoPlayPolicy=" + autoPlayPolicy + ")";
    }

    public static class Builder {
        private boolean autoPlayMuted;
        private int autoPlayPolicy;

        public Builder setAutoPlayMuted(boolean muted) {
            this.autoPlayMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            this.autoPlayPolicy = policy;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
