// Stand-in for the EZVIZ camera SDK's constants (com.videogo.openapi.EZConstants).
package com.videogo.openapi;

public class EZConstants {

    /** Video quality: 流畅 (fluent), 均衡 (balanced), 高清 (HD). */
    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }
    }
}
