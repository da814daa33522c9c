package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Gallery;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.LocationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 5: the stations near the position that the location stand-in reports, as a list and on the
 * map, and the walk to one of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedPhoneStateListener.class)
public class NearbyTest {

    @After
    public void forgetThePosition() {
        Screens.forgetPosition();
    }

    @Test
    public void theStationsNearThePositionAreListedMappedAndWalkedTo() throws Exception {
        StartApp.startServer();
        // 300 m west of 科技园 in the data file.
        Screens.placeAt("22.5405,113.9500");
        Activity main = StartApp.startFromLauncher(10);
        Screens.startServices();
        Screens.run(1);
        main.findViewById(R.id.item_main_top_nearby).performClick();
        Activity nearby = Screens.next(main, 3);

        // Within the list's 1500 m: 科技园 at 308 m and 深圳大学 at 1469 m; the rest are further.
        ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.lv_nearby_bus_stop)).getRefreshableView();
        List<String> rows = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            BusStation s = (BusStation) list.getItemAtPosition(i);
            rows.add(s.name + " " + s.distance + " " + s.linename);
        }
        assertEquals(Arrays.asList("科技园 308 26路,M375路", "深圳大学 1469 26路"), rows);

        nearby.findViewById(R.id.actionbar_right).performClick();
        Activity map = Screens.next(nearby, 3);
        // The map asks for the server's own radius, 1000 m in the data file: only 科技园.
        Gallery gallery = (Gallery) map.findViewById(R.id.gallery);
        assertEquals(1, gallery.getCount());
        List<String> marked = new ArrayList<String>();
        for (Object overlay : Screens.overlays(((MapView) map.findViewById(R.id.bmapView)).getMap())) {
            if (overlay instanceof Marker && ((Marker) overlay).getObject() instanceof BusStation) {
                marked.add(((BusStation) ((Marker) overlay).getObject()).name);
            }
        }
        assertEquals(Arrays.asList("科技园"), marked);

        gallery.getSelectedView().findViewById(R.id.nearby_map_item_navigation).performClick();
        Activity walk = Screens.next(map, 3);
        assertEquals("步行导航", Screens.text(walk, R.id.actionbar_title));
        LocationInfo start = (LocationInfo) walk.getIntent().getSerializableExtra("START");
        LocationInfo end = (LocationInfo) walk.getIntent().getSerializableExtra("END");
        assertEquals(22.5405, start.getLatitude(), 1e-9);
        assertEquals(113.9500, start.getLongitude(), 1e-9);
        assertEquals("科技园", end.getName());
        assertEquals(22.5405, end.getLatitude(), 1e-9);
        assertEquals(113.9530, end.getLongitude(), 1e-9);
    }
}
