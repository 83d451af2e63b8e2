/*
 * Launches the app under Robolectric, with Host's backend set up before each test, and follows a
 * first visit. The launcher shows the carousel and the visit gets recorded, then the enter button
 * on the last page closes the carousel and leads to BeforeMainActivity.
 */
package elrarix.com.anna;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.CarouselActivity;
import elrarix.com.anna.db.VisitDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launch on a first visit (later visits and the way in: AccountTest, MainTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.backend();
    }

    @Test
    public void firstVisitShowsTheGuideThenTheWayIn() throws Exception {
        Activity guide = Host.launch();
        assertTrue(guide instanceof CarouselActivity);
        VisitDb visitDb = new VisitDb(guide);
        // The launch has already recorded the visit, so the store no longer reports a first one.
        assertFalse(visitDb.isFirstVisit());
        visitDb.close();

        ViewPager pager = (ViewPager) guide.findViewById(R.id.carouse_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages count from 0, so 3 is the last of the four.
        pager.setCurrentItem(3);
        guide.findViewById(R.id.carouse_enter).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(Host.awaitNext() instanceof BeforeMainActivity);
    }
}
