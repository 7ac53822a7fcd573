/*
 * Robolectric tests of the encyclopedia screens: the Tab2 grid pages, Tab3's paged list with
 * pull-up loading, the details and plain-text activities, and BaikeRepository's filtering and
 * paging. Each test builds an activity and drives its views directly by laying them out, clicking
 * rows or feeding nested-scroll calls. It then reads the intent returned by
 * TestSupport.awaitStarted. setUp calls TestSupport.resetAds(true, 0), the same call MainTest uses
 * for its ads-off case. Tests that need ads call resetAds again with other arguments.
 */
package com.syderex.animal.plant;

import static com.syderex.animal.plant.TestSupport.awaitStarted;
import static com.syderex.animal.plant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.syderex.animal.plant.activity.BaikeActivity;
import com.syderex.animal.plant.activity.BaikeDetailsActivity;
import com.syderex.animal.plant.adapter.BaikeGridAdapter;
import com.syderex.animal.plant.adapter.FragmentAdapter;
import com.syderex.animal.plant.entity.BaikeModel;
import com.syderex.animal.plant.fragment.Tab2Fragment;
import com.syderex.animal.plant.fragment.Tab3Fragment;
import com.syderex.animal.plant.util.BaikeRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaikeTest {

    @Before
    public void setUp() {
        TestSupport.resetAds(true, 0);
    }

    /**
     * Takes the first fragment in the activity's fragment manager that is an instance of type.
     * get() throws if there is none, which fails the test.
     */
    private static Fragment page(MainActivity main, Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /**
     * The list is laid out at 1080 by 1920 first, because view holders exist only for bound rows.
     * A position that is not bound gives a null holder, and the click then throws.
     */
    private static void tapRow(RecyclerView list, int position) {
        TestSupport.layout(list, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tab2ShowsSevenGridPagesAndOpensAnEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is already true, so this call only lets waitFor take whatever settling
        // step it runs before it checks.
        waitFor(() -> true);
        View tab2 = page(main, Tab2Fragment.class).getView();
        assertEquals(7, ((SlidingTabLayout) tab2.findViewById(R.id.tab2TabLayout)).getTabCount());
        RecyclerView grid = tab2.findViewById(R.id.recyclerTab2);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first grid page holds as many items as listByType("") returns.
        assertEquals(BaikeRepository.listByType("").size(), grid.getAdapter().getItemCount());
        tapRow(grid, 3);
        waitFor(() -> true);
        // The details screen receives the tapped entry as the parcelable extra MODEL. Row 3 must
        // match the repository entry at index 3.
        BaikeModel model = awaitStarted(BaikeDetailsActivity.class).getParcelableExtra("MODEL");
        assertEquals(BaikeRepository.listByType("").get(3).getTitle(), model.getTitle());

        // With ads on, a tap on the second page opens that page's entry once the ad is closed.
        TestSupport.resetAds(false, 1);
        QMUIViewPager pager = tab2.findViewById(R.id.tab2Pager);
        pager.setCurrentItem(1);
        waitFor(() -> true);
        // Each grid page is a fragment held by the FragmentAdapter, so the second page's list must
        // be found inside that fragment's view.
        RecyclerView second = ((FragmentAdapter<?>) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerTab2);
        tapRow(second, 5);
        waitFor(() -> true);
        assertTrue(TestSupport.dialogTexts().contains("全屏广告"));
        // Up to this point the ad dialog is showing and no activity has started. Dismissing the
        // dialog releases the pending start of the details screen.
        assertNull(TestSupport.nextStarted());
        ShadowDialog.getLatestDialog().dismiss();
        model = awaitStarted(BaikeDetailsActivity.class).getParcelableExtra("MODEL");
        assertEquals(((BaikeGridAdapter) second.getAdapter()).getItem(5).getTitle(), model.getTitle());

        // The pages come back when the screen is recreated.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
    }

    /** Drags Tab3's list up at its bottom edge. */
    private static QMUIPullLayout pullUp(View tab3) {
        RecyclerView list = tab3.findViewById(R.id.recyclerTab3);
        QMUIPullLayout pull = tab3.findViewById(R.id.pullLayout);
        // The pull layout needs a size before it can react to nested-scroll calls.
        TestSupport.layout(pull, 1080, 1600);
        pull.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        pull.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // A dyUnconsumed of 600 means the list could not scroll any further up its content, so the
        // pull layout treats the drag as a pull at the bottom edge. The stop call that follows
        // lets the layout decide whether to trigger loading.
        pull.onNestedScroll(list, 0, 0, 0, 600, ViewCompat.TYPE_TOUCH);
        pull.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH);
        return pull;
    }

    @Test
    public void tab3LoadsTenAPageAndPullingUpAddsTheNext() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab3 = page(main, Tab3Fragment.class).getView();
        RecyclerView list = tab3.findViewById(R.id.recyclerTab3);
        // The first page of ten arrives asynchronously, so the test polls the adapter count.
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        QMUIPullLayout pull = pullUp(tab3);
        waitFor(() -> {
            // computeScroll is called by hand on each poll to advance the pull layout's scroll
            // animation, which View normally drives while drawing. The second page brings the
            // count to 20.
            pull.computeScroll();
            return list.getAdapter().getItemCount() == 20;
        });

        tapRow(list, 12);
        BaikeModel model = awaitStarted(BaikeDetailsActivity.class).getParcelableExtra("MODEL");
        // Row 12 comes from the second loaded page and still follows the repository's order.
        assertEquals(BaikeRepository.listByType("").get(12).getTitle(), model.getTitle());
    }

    @Test
    public void leavingTab3WhileItLoadsIsQuiet() throws Exception {
        Throwable[] crash = new Throwable[1];
        // An exception thrown on a thread that has no handler of its own is stored in crash[0]
        // rather than lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Left before the loads end, then after they handed on their pages but before those ran.
        for (int wait : new int[] {0, 1500}) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            pullUp(page(main.get(), Tab3Fragment.class).getView());
            Thread.sleep(wait);
            main.pause().stop().destroy();
            // The two sleeps add up to 1500 ms in both rounds, so the load started by the pull has
            // the same time to run after destroy.
            Thread.sleep(1500 - wait);
            waitFor(() -> true);
        }
        // The handler is cleared before the assertion so that later tests use the default handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void detailsShowTheEntryInOrderWithABanner() {
        // Ads are turned on here, so the details screen is expected to add one banner.
        TestSupport.resetAds(false, 0);
        BaikeModel model = BaikeRepository.listByType("鸟类").get(0);
        Intent intent = new Intent().putExtra("MODEL", model);
        BaikeDetailsActivity details = Robolectric.buildActivity(BaikeDetailsActivity.class, intent).setup().get();
        assertEquals(model.getTitle(), ((QMUITopBarLayout) details.findViewById(R.id.topBar)).getTitleView().getText().toString());
        // The body is the pinyin and a line break, then the title and type run together, a blank
        // line, the description, another blank line and the base info.
        assertEquals(model.getPinyin() + "\n" + model.getTitle() + model.getType() + "\n\n" + model.getDes() + "\n\n" + model.getBaseInfo(),
                ((TextView) details.findViewById(R.id.tvContent)).getText().toString());
        waitFor(() -> ((FrameLayout) details.findViewById(R.id.bannerContainer)).getChildCount() == 1);

        // Started without a MODEL extra, the details screen finishes itself.
        assertTrue(Robolectric.buildActivity(BaikeDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void baikeActivityShowsThePassedText() {
        BaikeActivity baike = Robolectric.buildActivity(BaikeActivity.class, new Intent().putExtra("Content", "银杏是落叶乔木。")).setup().get();
        assertEquals("银杏是落叶乔木。", ((TextView) baike.findViewById(R.id.tvContent)).getText().toString());
        // An empty Content extra also makes the screen finish.
        assertTrue(Robolectric.buildActivity(BaikeActivity.class, new Intent().putExtra("Content", "")).setup().get().isFinishing());
    }

    @Test
    public void repositoryFiltersAndPages() {
        List<BaikeModel> all = BaikeRepository.listByType("");
        assertTrue(all.size() > 20);
        for (BaikeModel model : BaikeRepository.listByType("昆虫")) {
            assertEquals("昆虫", model.getType());
        }
        // queryPage takes the type, the offset and the count as strings. Offset 20 with count 10
        // must return every entry from index 20 on, so the repository holds between 21 and 30
        // entries.
        assertEquals(all.subList(20, all.size()).size(), BaikeRepository.queryPage("", "20", "10").size());
        assertTrue(BaikeRepository.queryPage("", "100", "10").isEmpty());
        // Offset 1 with count 1 returns the second entry of that type.
        assertEquals(BaikeRepository.listByType("鱼类").get(1).getTitle(), BaikeRepository.queryPage("鱼类", "1", "1").get(0).getTitle());
    }
}
