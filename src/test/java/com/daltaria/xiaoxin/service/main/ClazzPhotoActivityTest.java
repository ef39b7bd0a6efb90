package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;

import org.junit.Test;

import java.time.Duration;

/** Look at a photo full screen, here the pictures of an app in 更多. */
public class ClazzPhotoActivityTest extends ServiceMainSteps {

    private static ImageView shown(ClazzPhotoActivity photos) {
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ImageView && page.getLeft() - pager.getScrollX() == 0) {
                return (ImageView) page;
            }
        }
        return (ImageView) pager.getChildAt(0);
    }

    @Test
    public void theSecondPictureOfAnAppIsShownFullScreenAndATapClosesIt() {
        IndexActivity index = loginAs(PARENT_PHONE);
        MoreActivity more = openService(index, string(R.string.more), MoreActivity.class);
        waitForText(more, "e学课堂");
        ListView apps = (ListView) more.findViewById(R.id.watch);
        shadowOf(apps).populateItems();
        apps.getChildAt(0).findViewById(R.id.item_watch).performClick();
        MoreDetailActivity detail = follow(more, MoreDetailActivity.class);
        RecyclerView pictures = (RecyclerView) detail.findViewById(R.id.watch_view);
        layout(pictures);
        assertEquals(2, pictures.getAdapter().getItemCount());
        pictures.getChildAt(1).performClick();

        ClazzPhotoActivity photos = follow(detail, ClazzPhotoActivity.class);
        assertTrue(screenText(photos).contains("2/2"));
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shown(photos).getDrawable() instanceof BitmapDrawable);
        pager.setCurrentItem(0);
        assertTrue(screenText(photos).contains("1/2"));
        // a tap (not a double tap) closes the viewer
        ImageView photo = shown(photos);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(photos.isFinishing());
    }
}
