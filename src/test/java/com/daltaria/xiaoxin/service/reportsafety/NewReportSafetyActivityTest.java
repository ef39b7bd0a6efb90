package com.daltaria.xiaoxin.service.reportsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The parent reads the child's school in and out records and opens the bus's route on the map. */
public class NewReportSafetyActivityTest extends SafetySteps {

    @Test
    public void theParentSeesTodaysRecordsAndTheBusRoute() {
        IndexActivity index = loginAs(PARENT_PHONE);
        NewReportSafetyActivity report = openService(index, string(R.string.report_safety), NewReportSafetyActivity.class);
        ListView list = (ListView) report.findViewById(R.id.lv_report_safety);
        waitFor(() -> list.getAdapter().getCount() > 1);
        layout(list);
        assertTrue(rowWith(list, "王小明报平安") != null);
        assertTrue(rowWith(list, "36.5°") != null);
        View bus = rowWith(list, "查看轨迹");
        assertTrue("the bus record offers its route", bus != null);
        // the bus's photo of the child (a 320 x 160 picture, not the 24 x 24 placeholder)
        ImageView photo = (ImageView) bus.findViewById(R.id.image);
        waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 320);

        bus.findViewById(R.id.image).performClick();
        NewReportSafetyMapActivity map = follow(report, NewReportSafetyMapActivity.class);
        waitFor(() -> ((TextView) map.findViewById(R.id.tv_tag)).getText().length() > 0);
        assertEquals("(起点)", ((TextView) map.findViewById(R.id.tv_tag)).getText().toString());
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        assertEquals(1, mapView.getMap().getPolylines().size());
        assertEquals(7, mapView.getMap().getPolylines().get(0).getPoints().size());
        assertTrue(mapView.getMap().getMapScreenMarkers().size() >= 2);
    }

    @Test
    public void aBusRecordWithoutTheDaysRouteSaysSo() {
        loginAs(PARENT_PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewReportSafetyMapActivity.class);
        intent.putExtra("studentName", "王小明");
        intent.putExtra("deviceId", "bus-1");
        intent.putExtra("cardId", "53228075");
        intent.putExtra("time", "2020-01-06 16:35:00");
        intent.putExtra("image", "");
        intent.putExtra("upType", "2");
        intent.putExtra("lat", "39.915");
        intent.putExtra("lng", "116.404");
        NewReportSafetyMapActivity map = launch(NewReportSafetyMapActivity.class, intent);
        waitForToast(string(R.string.fail_to_request));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        assertEquals(0, mapView.getMap().getPolylines().size());
        assertEquals(View.GONE, map.findViewById(R.id.rl_message).getVisibility());
    }
}
