// Stand-in for the GDT (Tencent ads) banner size (com.qq.e.ads.banner.ADSize).
package com.qq.e.ads.banner;

public class ADSize {
    public static final ADSize BANNER = new ADSize();

    private ADSize() {
    }
}
