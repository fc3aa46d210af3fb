/*
 * Exercises the shop lists reached from the home screen against the ShopServer products: search,
 * category tabs, the banner's recommended products and what visitors see. The favourite helper
 * runs the whole favourite round trip on one row: a refused request, a rebind, the favourites
 * screen, and toggling from the detail screen. Rows are read through row, which needs them laid
 * out, so the class runs on a tall screen.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.user.CollectionActivity;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1200dp")
public class BrowseTest extends AppTestBase {
    @Test
    public void searchShowsOnlyMatchesAndFollowsTheDetailFavourite() throws Exception {
        Activity main = home(false);
        RecyclerView list = search(main, "田园记").findViewById(R.id.rv_serach);
        assertEquals(Arrays.asList("海苔脆片", "东北大米 5kg"), names(list));
        favourite(list, 1);

        // A search with no match shows the empty view and hides the list.
        Activity none = search(main, "没有这种商品");
        assertTrue(none.findViewById(R.id.tv_no_product).isShown());
        assertFalse(none.findViewById(R.id.rv_serach).isShown());
    }

    @Test
    public void categoryHasATabPerBrandEachWithItsProducts() throws Exception {
        RecyclerView all = category(home(false));
        Activity category = (Activity) all.getContext();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) category.findViewById(R.id.classs_indicator)).getChildAt(0);
        List<String> brands = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            brands.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_item_class)).getText().toString());
        }
        assertEquals(Arrays.asList("全部", "远培优选", "示例品牌", "田园记", "其他"), brands); // the brands of this class
        // The first tab lists every product of the class.
        assertEquals(Arrays.asList("坚果礼盒", "手工曲奇", "海苔脆片"), names(all));
        favourite(all, 1);
        assertEquals(Arrays.asList("手工曲奇"), names(tab(category, 2)));
        // Tab 4 has no products; the empty image belongs to the pager page shown after the
        // one-second scroll.
        tabs.getChildAt(4).performClick();
        passTime(1);
        View empty = shownPage((ViewPager) category.findViewById(R.id.class_pager)).findViewById(R.id.iv_no_product);
        waitFor(empty::isShown);

        TextView box = category.findViewById(R.id.et_serach);
        box.setText("田园记");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching from the category screen opens the search screen with only the matching
        // product.
        assertEquals(Arrays.asList("海苔脆片"), names(loaded(next()).findViewById(R.id.rv_serach)));
    }

    @Test
    public void bannerShowsItsRecommendedProducts() throws Exception {
        Activity main = home(false);
        // Clicking the banner page in view opens its recommended products.
        shownPage((ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0)).performClick();
        RecyclerView list = loaded(next()).findViewById(R.id.rv_recommend_line);
        assertEquals(Arrays.asList("坚果礼盒", "手工曲奇", "抽纸 10包"), names(list));
        // Row 0 is already favourited for this member when the list first loads.
        assertTrue(row(list, 0).findViewById(R.id.iv_collection).isSelected());
        favourite(list, 1);
    }

    @Test
    public void visitorsSeeTheMarketPriceAndAreSentToLogin() throws Exception {
        Activity main = home(true);
        shownPage((ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0)).performClick();
        visitorRow(loaded(next()).findViewById(R.id.rv_recommend_line));
        visitorRow(category(main));
        visitorRow(search(main, "坚果").findViewById(R.id.rv_serach));
    }

    /** Row 0 is 坚果礼盒: the market price only, and the favourite and cart buttons lead to login. */
    private static void visitorRow(RecyclerView list) {
        View row = row(list, 0);
        // Visitors get only the market price line; the member price view is hidden.
        assertEquals("零售价：¥89.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertFalse(row.findViewById(R.id.tv_cprice).isShown());
        for (int id : new int[] {R.id.iv_collection, R.id.iv_addcar}) {
            row.findViewById(id).performClick();
            // getNextStartedActivity consumes the intent, so each button's own start is checked
            // and nothing is left over for later.
            assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
        // Neither click changed the favourite state.
        assertFalse(row.findViewById(R.id.iv_collection).isSelected());
    }

    /**
     * Row {@code position}'s favourite icon follows the server only on success; on its detail screen the label says so
     * and unfavouriting there updates the row (event 111/108/114), favouriting again too (110/107/113).
     */
    private void favourite(RecyclerView list, int position) throws Exception {
        String name = names(list).get(position);
        assertFalse(icon(list, position).isSelected());
        // With a wrong stored password the server refuses the favourite request, and the icon must
        // stay unselected until the server agrees.
        UserInfoStore.getInstance(app()).setPassword("654321");
        icon(list, position).performClick();
        waitFor(() -> "用户名或密码错误".equals(lastToast()));
        assertFalse(icon(list, position).isSelected());
        UserInfoStore.getInstance(app()).setPassword("123456");
        icon(list, position).performClick();
        waitFor(() -> icon(list, position).isSelected());
        list.getAdapter().notifyItemChanged(position); // bound again, as when scrolled away and back
        idle();
        // The icon is still selected after rebinding, so the state is kept in the row's data and
        // not only in the view.
        assertTrue(icon(list, position).isSelected());
        assertTrue(favourites().contains(name));

        // The detail screen shows the name once it has loaded and labels the product as
        // favourited.
        row(list, position).performClick();
        Activity detail = next();
        waitFor(() -> texts(detail).contains(name));
        assertEquals("已收藏", ((TextView) detail.findViewById(R.id.tv_collection)).getText().toString());
        click(detail, R.id.ll_collection);
        // Toggling on the detail screen reaches the list row while that list is still open.
        waitFor(() -> !icon(list, position).isSelected());
        assertFalse(favourites().contains(name));
        click(detail, R.id.ll_collection);
        waitFor(() -> icon(list, position).isSelected());
    }

    private static View icon(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.iv_collection);
    }

    /** The names on the favourites list (我的收藏). */
    private List<String> favourites() throws Exception {
        // A new screen is opened on every call, so its texts reflect the server at that moment.
        Activity screen = open(CollectionActivity.class);
        PullToRefreshRecyclerView list = screen.findViewById(R.id.rv_collection);
        // Waits for either a row or the empty image, so an empty favourites list also returns.
        waitFor(() -> list.getRefreshableView().getChildCount() > 0 || screen.findViewById(R.id.iv_no_collect).isShown());
        return texts(screen);
    }

    /** Opens the first category from home: its first tab's list. */
    private RecyclerView category(Activity main) throws Exception {
        // Row 0 of the home category grid is the first category.
        row(main.findViewById(R.id.page_home), 0).performClick();
        Activity category = next();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) category.findViewById(R.id.classs_indicator)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 0);
        return tab(category, 0);
    }

    private RecyclerView tab(Activity category, int index) throws Exception {
        ((ViewGroup) ((ViewGroup) category.findViewById(R.id.classs_indicator)).getChildAt(0)).getChildAt(index).performClick();
        // One second lets the pager scroll to the chosen tab before the shown page is looked up.
        passTime(1);
        RecyclerView list = shownPage((ViewPager) category.findViewById(R.id.class_pager)).findViewById(R.id.rv_product);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private Activity search(Activity screen, String word) throws Exception {
        TextView box = screen.findViewById(R.id.et_serach);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity search = next();
        // The wait ends once the search screen shows its empty view or has given its list an
        // adapter.
        waitFor(() -> search.findViewById(R.id.tv_no_product).isShown()
                || ((RecyclerView) search.findViewById(R.id.rv_serach)).getAdapter() != null);
        return search;
    }

    /** Waits for the first list of the screen to fill. */
    private static Activity loaded(Activity screen) throws Exception {
        waitFor(() -> {
            List<RecyclerView> lists = new ArrayList<>();
            find(screen.getWindow().getDecorView(), lists);
            // The first RecyclerView in depth-first order must have an adapter and at least one
            // laid-out row.
            return !lists.isEmpty() && lists.get(0).getAdapter() != null && lists.get(0).getChildCount() > 0;
        });
        return screen;
    }

    private static void find(View view, List<RecyclerView> out) {
        if (view instanceof RecyclerView) out.add((RecyclerView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Goes by the adapter's count and reads each row through row, so every row must be laid
        // out; the tall screen makes that hold.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
