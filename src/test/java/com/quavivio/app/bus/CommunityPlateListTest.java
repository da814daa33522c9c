/*
 * Checks the list of all sections, opened from the heading of the community tab's section row. The
 * test requires the city's two sections with their topic counts, built into name-and-count strings
 * from the adapter's Section items by the rows helper. An upward pull must ask for the page after
 * the second section, leave the rows unchanged and show the no-more-data text. Tapping the second
 * section must open that section showing only its own topic.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.activity.CommunitySectionActivityNew;
import com.quavivio.app.bus.activity.PlateListActivity;
import com.quavivio.app.bus.bean.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** All sections, from the head of the sections row in the community tab's feed. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPlateListTest {

    @Test
    public void allSectionsOfTheCityWithTheirTopicCountsPageEndsAndOpenOne() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        CommunitySteps.openCommunityTab(main.get());
        CommunitySteps.tapText(main.get(), main.get().getString(R.string.square_section_title));
        // The main screen is paused before the sections screen is built from the intent it
        // started.
        main.pause();
        ActivityController<PlateListActivity> plates = AccountSteps.open(PlateListActivity.class, CommunitySteps.next(main.get()));
        // Waits for the first page of sections to load before the rows are read.
        AccountSteps.idle();

        // The data file's two sections of the city: 公交吐槽 holds 5001 and 5003, 深圳生活 5002.
        PullToRefreshListView list = (PullToRefreshListView) plates.get().findViewById(R.id.search_result_list);
        assertEquals(Arrays.asList("公交吐槽 2", "深圳生活 1"), rows(list.getRefreshableView()));

        // Pulled up for more: the page after the second section is empty, so the list ends there.
        int from = AccountSteps.serverLog().length();
        CommunitySteps.pull(list, true);
        // pointer=2.0 matches the two sections already loaded, and the ticket is empty because no
        // one is logged in.
        assertTrue(AccountSteps.serverLog().substring(from).contains("section_list {ticket=, citycode=860515, pointer=2.0"));
        // The empty page leaves the rows as they were, with no duplicates.
        assertEquals(Arrays.asList("公交吐槽 2", "深圳生活 1"), rows(list.getRefreshableView()));
        assertTrue(CommunitySteps.findIn(plates.get(), plates.get().getString(R.string.no_more_data)).isShown());

        ListView rows = list.getRefreshableView();
        // Header rows come first, so headers plus one is the second section, 深圳生活.
        Screens.tapRow(rows, rows.getHeaderViewsCount() + 1);
        ActivityController<CommunitySectionActivityNew> section = AccountSteps.open(CommunitySectionActivityNew.class,
                CommunitySteps.next(plates.get()));
        // 深圳生活 holds only 5002.
        assertEquals(Arrays.asList("5002"), CommunitySteps.shownTopicIds(section.get().getWindow().getDecorView()));
    }

    /**
     * Header entries that are not Section objects are skipped by the instanceof test.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Section) {
                rows.add(((Section) item).getName() + " " + ((Section) item).getTopic_count());
            }
        }
        return rows;
    }
}
