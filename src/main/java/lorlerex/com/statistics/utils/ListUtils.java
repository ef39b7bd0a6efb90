package lorlerex.com.statistics.utils;

import java.util.List;

/**
 * The function list of a page record: one field of a comma-separated line, so its items are joined
 * with "|".
 */
public class ListUtils {

    public static String getListContent(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
