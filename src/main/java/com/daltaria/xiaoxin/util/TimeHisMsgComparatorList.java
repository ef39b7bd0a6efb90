/*
 * Sorts HisMsg entries by parsing each msgTime string as a date and comparing the parsed values.
 * parseTime turns a null message or an unparsable time into null, and compare ranks null after any
 * real date.
 */
package com.daltaria.xiaoxin.util;

import com.daltaria.xiaoxin.model.HisMsg;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders newest first; null entries and unparsable times sort last, and equal times compare as 0.
 */
public class TimeHisMsgComparatorList implements Comparator<HisMsg>,
        Serializable {
    @Override
    public int compare(HisMsg lhs, HisMsg rhs) {
        int flags = 0;

        // Created on each call because SimpleDateFormat is not thread-safe. This costs one
        // allocation per comparison.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date1 = parseTime(lhs, format);
        Date date2 = parseTime(rhs, format);

        if (date2 != null && date1 != null) {
            // The arguments are swapped to get descending order. If lhs is 10:00 and rhs is 09:00,
            // the result is negative, so lhs sorts first.
            flags = date2.compareTo(date1);
        } else if (date1 != null) {
            flags = -1;
        } else if (date2 != null) {
            flags = 1;
        }
        return flags;
    }

    private Date parseTime(HisMsg msg, SimpleDateFormat format) {
        if (msg == null) {
            return null;
        }
        try {
            return format.parse(msg.msgTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return null;
        }
    }
}
