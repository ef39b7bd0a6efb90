/*
 * Process-wide mutable static state shared by the statistics code: traffic baselines, session
 * start and end timestamps, login flag, user identifiers and last known location.
 */
package lorlerex.com.statistics;

public class Constants {

    /**
     * Counter readings from the last background or exit event, subtracted to get per-session
     * traffic.
     */
    public static long trafficRxSize = 0;//总流量
    public static long trafficTxSize = 0;//总流量


    public static String ENDTIME;
    public static String STARTTIME;


    public static String currentCity = "";
    public static String currentProvince = "";
    public static String currentDistrict = "";

    public static String currentStreet = "";


    public static boolean loginSuccess = false;
    public static String uid = "";
    public static String appkey = "";
    public static Double longitude = 0.0;
    public static Double latitude = 0.0;


}
