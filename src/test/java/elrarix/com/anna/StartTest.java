package elrarix.com.anna;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.CarouselActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.db.VisitDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PROJECT.md jobs 1 and 2: the launch on a first and a later visit, and the way in before login. */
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
        assertFalse(visitDb.isFirstVisit());
        visitDb.close();

        ViewPager pager = (ViewPager) guide.findViewById(R.id.carouse_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        guide.findViewById(R.id.carouse_enter).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(Host.awaitNext() instanceof BeforeMainActivity);
    }

    @Test
    public void laterVisitWithoutTokenGoesToTheWayIn() throws Exception {
        Host.laterVisit();
        assertTrue(Host.launch() instanceof BeforeMainActivity);
    }

    @Test
    public void theWayInOpensLoginOrMain() throws Exception {
        Activity before = Host.start(new Intent(RuntimeEnvironment.getApplication(), BeforeMainActivity.class));
        before.findViewById(R.id.before_main_login).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));

        before = Host.start(new Intent(RuntimeEnvironment.getApplication(), BeforeMainActivity.class));
        before.findViewById(R.id.before_main_enter).performClick();
        assertTrue(Host.startNext() instanceof MainActivity);
    }
}
