package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.quavivio.app.bus.activity.LifeMapActivity;
import com.quavivio.app.bus.activity.WebAgentActivity;
import com.quavivio.app.bus.bean.LifeMapLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: the life map, opened by a lifemap link, marks the server's places within its radius of the
 * reported position, all of them or those of the category picked on the category screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedPhoneStateListener.class)
public class LifeMapTest {

    @After
    public void forgetThePosition() {
        Screens.forgetPosition();
    }

    @Test
    public void theMapMarksThePlacesNearThePositionByCategory() throws Exception {
        StartApp.startServer();
        // 150 m west of 科技园 in the data file.
        Screens.placeAt("22.5405,113.9515");
        Activity main = StartApp.startFromLauncher(10);
        Screens.startServices();
        Screens.run(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gmapp:func=lifemap&id=0")).setClassName(main, WebAgentActivity.class.getName());
        Robolectric.buildActivity(WebAgentActivity.class, link).setup();
        Screens.back(main);
        Activity map = Screens.next(main, 3);
        assertEquals(LifeMapActivity.class, map.getClass());

        // Within the data file's 1000 m: two places to eat and a shop; 市民中心茶餐厅 is 11 km away.
        assertEquals(map.getString(R.string.all), Screens.text(map, R.id.textViewTitle));
        assertEquals(Arrays.asList("科技园粥铺", "科技园便利店", "深南小馆"), places(map));

        map.findViewById(R.id.layoutCatTitle).performClick();
        Activity cats = Screens.next(map, 3);
        GridView grid = (GridView) cats.findViewById(R.id.gridViewCats);
        // "All", then the server's categories.
        assertEquals(3, grid.getCount());
        Screens.tapRow(grid, 1);
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent,
                shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
        Screens.run(2);
        assertEquals("美食", Screens.text(map, R.id.textViewTitle));
        assertEquals(Arrays.asList("科技园粥铺", "深南小馆"), places(map));
    }

    /** The names of the places marked on the map, sorted as the data file lists them. */
    private static List<String> places(Activity map) throws Exception {
        List<String> order = Arrays.asList("科技园粥铺", "科技园便利店", "深南小馆", "市民中心茶餐厅");
        List<String> names = new ArrayList<String>();
        for (Object overlay : Screens.overlays(((MapView) map.findViewById(R.id.bmapView)).getMap())) {
            if (overlay instanceof Marker && ((Marker) overlay).getObject() instanceof LifeMapLocation) {
                names.add(((LifeMapLocation) ((Marker) overlay).getObject()).getName());
            }
        }
        names.sort((a, b) -> order.indexOf(a) - order.indexOf(b));
        return names;
    }
}
