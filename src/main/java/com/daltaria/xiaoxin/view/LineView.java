/*
 * Draws grid lines over a four-column grid of square cells, each a quarter of the screen width
 * wide. The constructor loads the current user once and reads an attribute choosing which channel
 * list the grid covers. onDraw asks ServiceItemManager for that list's size, turns it into a row
 * count, and draws a horizontal line under each row plus vertical column separators, with a
 * different middle-column pattern for the service case.
 */
package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.UserPreference;

public class LineView extends RelativeLayout {
    private Context context;
    private String userId;
    private User user;
    private boolean isServiceFragment = false;

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The user is fetched once here; later draws use this cached user even if the stored user
        // changes.
        userId = UserPreference.getInstance(context).getUid();
        user = UserInfoManager.getInstance(context).getSingleUser(userId, userId, "1");
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineView);
        // Attribute index 0 chooses between the user's channel list and the other channel list in
        // onDraw.
        isServiceFragment = ta.getBoolean(0, false);
        ta.recycle();
    }

    public LineView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = CommonTools.getScreenWidth(context);
        // Cells are square, so the quarter of the screen width is used for both row height and
        // column width.
        int item_width = width / 4;
        int size;
        if (isServiceFragment) {
            size = ServiceItemManager.getInstance(context).getUserChannel(user).size();
        } else {
            size = ServiceItemManager.getInstance(context).getOtherChannel(user).size();
        }
        // Dividing by 4.0 avoids integer division so a partly filled last row still counts.
        // Example: screen 1080 gives cells of 270; 6 items give ceil(1.5) = 2 rows, so horizontal
        // lines are drawn at y = 270 and 540.
        int s = (int) Math.ceil(size / 4.0);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.grey_line));
        paint.setStyle(Paint.Style.STROKE);
        /** 横线 */
        for (int i = 1; i <= s; i++) {
            canvas.drawLine(0, item_width * i, width, item_width * i, paint);
        }
        /** 竖线 */
        if (isServiceFragment) {
            // Outer column separators span all rows in the service case.
            canvas.drawLine(item_width, 0, item_width, item_width * s, paint);
            canvas.drawLine(item_width * 3, 0, item_width * 3, item_width * s, paint);

            // The middle separator is drawn for the first row and again from the top of the third
            // row down, leaving the second row without a middle line.
            canvas.drawLine(item_width * 2, 0, item_width * 2, item_width, paint);
            canvas.drawLine(item_width * 2, item_width * 2, item_width * 2, item_width * s, paint);
        } else {
            // Outside the service case all three column separators run the full grid height.
            canvas.drawLine(item_width * 2, 0, item_width * 2, item_width * s, paint);
            canvas.drawLine(item_width, 0, item_width, item_width * s, paint);
            canvas.drawLine(item_width * 3, 0, item_width * 3, item_width * s, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
