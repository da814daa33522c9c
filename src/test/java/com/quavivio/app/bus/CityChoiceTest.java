/*
 * Chooses the city twice from the city list that settings opens: once from the letter-grouped
 * list, once from the hot-cities grid. The list is checked first: its count, two cities with their
 * pinyin header letters, and the one hot city. Each pick must finish the list and make that city
 * the current one. The first pick must also be written to the stored city file. After going back
 * to settings and the main screen, the tab count and the settings' city label must follow the new
 * city.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TabHost;

import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Job 1: the city is chosen on the city list that settings opens, and the main screen follows it. */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    @Test
    public void aCityChosenFromTheListAndOneFromTheHotCitiesBecomeCurrent() throws Exception {
        StartApp.startServer();
        Activity main = StartApp.startFromLauncher(10);
        // Held from the start so the tab count can be checked each time main is back in front.
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        Activity settings = MineTab.settings(main);
        settings.findViewById(R.id.ll_city).performClick();
        Activity cities = Screens.next(settings, 3);

        // After the hot cities, the located and the current city, the data file's cities by pinyin
        // under their first letters.
        StickyListHeadersListView list = (StickyListHeadersListView) cities.findViewById(R.id.lv_city_list);
        StickyListHeadersAdapter adapter = list.getAdapter();
        // Six rows in all; positions 3 and 4 are the data file's cities, with the first three rows
        // before them.
        assertEquals(6, adapter.getCount());
        assertEquals("东莞", ((City) adapter.getItem(3)).name);
        // Header ids are the letter's char value, so each city's header is the first letter of its
        // pinyin.
        assertEquals('D', adapter.getHeaderId(3));
        assertEquals("深圳", ((City) adapter.getItem(4)).name);
        assertEquals('S', adapter.getHeaderId(4));
        // The hot-cities grid sits inside the wrapped list's first child.
        GridView hot = (GridView) list.getWrappedList().getChildAt(0).findViewById(R.id.item_ll_hotcities_gridview);
        assertEquals(1, hot.getAdapter().getCount());
        assertEquals("深圳", hot.getAdapter().getItem(0));

        // Row 3 is 东莞; the tap must finish the list and store its code in the city manager and in
        // the stored city file.
        Screens.tapRow(list.getWrappedList(), 3);
        assertTrue(cities.isFinishing());
        assertEquals("860769", CityManager.getInstance().getUserSelectedCityCode());
        City saved = (City) FileStorage.readObjectFromFile(RuntimeEnvironment.getApplication(), "prefered_city.dat");
        assertEquals("860769", saved.code);
        // Going back to settings and then to main lets each one resume and take up the new city.
        Screens.back(settings);
        Screens.back(main);
        // 东莞 offers the tabs of its seq in the data file: traffic, transfer, mine.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("东莞", Screens.text(settings, R.id.tv_city));

        settings.findViewById(R.id.ll_city).performClick();
        cities = Screens.next(settings, 3);
        list = (StickyListHeadersListView) cities.findViewById(R.id.lv_city_list);
        hot = (GridView) list.getWrappedList().getChildAt(0).findViewById(R.id.item_ll_hotcities_gridview);
        // The grid's only entry is 深圳; picking it must change the city and give the main screen
        // five tabs.
        Screens.tapRow(hot, 0);
        assertTrue(cities.isFinishing());
        assertEquals("860515", CityManager.getInstance().getUserSelectedCityCode());
        Screens.back(settings);
        Screens.back(main);
        assertEquals(5, tabs.getTabWidget().getTabCount());
    }
}
