/*
 * Holds a Child and a list of ClassDeviceInfo entries; the nested classes are inner, not static,
 * so creating one needs an enclosing BabyOnlineService instance.
 */
package com.daltaria.xiaoxin.model;

import java.util.List;

public class BabyOnlineService {
    public Child child;
    public List<ClassDeviceInfo> classDeviceInfoList;

    public class ClassDeviceInfo {

        String accessToken;
        String exists;
        List<DeviceModel> deviceModelList;

        public ClassDeviceInfo(){
            accessToken="";
            exists="";
        }
    }

    public class BabyOpenInfo {
        String remainTime;
        String exists;

        /**
         * The arguments overwrite the empty defaults, so a null argument leaves its field null.
         */
        public BabyOpenInfo(String remainTime, String exists) {
            this.remainTime = "";
            this.exists = "";
            this.remainTime = remainTime;
            this.exists = exists;
        }

    }

}
