package com.daltaria.xiaoxin.util;

import com.daltaria.xiaoxin.model.HisMsg;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders newest first; it returns 1 only when rhs is strictly later, and -1 otherwise, including
 * null entries, unparsable times and equal times.
 */
public class TimeHisMsgComparatorList implements Comparator<HisMsg>,
        Serializable {
    @Override
    public int compare(HisMsg lhs, HisMsg rhs) {
        int flags = -1;
        Date date1 = null;
        Date date2 = null;

        // A new format per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        if (lhs == null || rhs == null) {
            return flags;
        }
        try {
            date1 = format.parse(lhs.msgTime);
            date2 = format.parse(rhs.msgTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if (date2 != null && date1 != null) {
            if (date2.after(date1))
                flags = 1;
        }
        return flags;
    }
}
