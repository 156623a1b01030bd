/*
 * Drives GifListActivity against the test server: it opens a category, pages to the end of its
 * list, pulls to refresh and narrows by tag. open() and rows() are shared with RowActionsTest.
 */
package com.dorletec.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class GifListActivityTest extends AppTest {

    /**
     * Builds and resumes the screen, then settles so the first page request has answered before
     * returning.
     */
    static GifListActivity open(Context app, int type, int tag) throws Exception {
        Intent intent = new Intent(app, GifListActivity.class).putExtra("title", "撩妹表情包").putExtra("type", type).putExtra("tag", tag);
        GifListActivity list = Robolectric.buildActivity(GifListActivity.class, intent).setup().get();
        settle();
        return list;
    }

    static RecyclerView rows(EasyRecyclerView list) {
        // EasyRecyclerView's first child is its swipe container; the RecyclerView is searched for
        // among that container's children.
        ViewGroup swipe = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
        throw new AssertionError("no RecyclerView");
    }

    /** Scrolls to the end of the list, so that its footer comes into view. */
    private static View scrollToEnd(GifListActivity list) throws Exception {
        RecyclerView rows = rows(list.recyclerView);
        // Scrolling to the last position, where the footer sits, is what triggers the next page
        // load.
        rows.scrollToPosition(list.adapter.getItemCount() - 1);
        advance(100);
        settle();
        // Returns the view at the last adapter position after loading settles; on the final page
        // that view is the no-more footer.
        return rows.getLayoutManager().findViewByPosition(list.adapter.getItemCount() - 1);
    }

    @Test
    public void pagesThroughTheCategoryUntilTheNoMoreFooterAndRefreshStartsAgain() throws Exception {
        GifListActivity list = open(app, 1, 0);
        assertEquals("撩妹表情包", list.getSupportActionBar().getTitle().toString());
        assertEquals(7, list.adapter.getCount());
        assertEquals(1, list.page);
        View first = rows(list.recyclerView).getLayoutManager().findViewByPosition(0);
        assertEquals("早安撩妹", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("早上好呀，今天也要想我哦", ((TextView) first.findViewById(R.id.resttext)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_save).getVisibility());
        // Row 0's play icon is shown; row 1's is INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, rows(list.recyclerView).getLayoutManager().findViewByPosition(1).findViewById(R.id.img_save).getVisibility());

        scrollToEnd(list);
        // The first scroll loads page 2 and adds 2 rows: 7 + 2 = 9.
        assertEquals(2, list.page);
        assertEquals(9, list.adapter.getCount());
        // A second scroll finds no more data: the footer reads no_more and the count stays at 9.
        assertEquals(app.getString(R.string.no_more), ((TextView) scrollToEnd(list)).getText().toString());
        assertEquals(9, list.adapter.getCount());

        // SwipeRefreshLayout keeps its listener in the private mListener field, so it is read by
        // reflection to fire a refresh.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(list.recyclerView.getChildAt(0), "mListener");
        refresh.onRefresh();
        // A refresh empties the adapter at once and refills it only after the request answers.
        assertEquals(0, list.adapter.getCount());
        settle();
        assertEquals(7, list.adapter.getCount());
        assertEquals("早安撩妹", list.adapter.getItem(0).getTitle());

        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aTagNarrowsTheCategory() throws Exception {
        GifListActivity list = open(app, 1, 2);
        // Tag 2 leaves 4 of category 1's 7 rows.
        assertEquals(4, list.adapter.getCount());
        assertEquals("你好可爱", list.adapter.getItem(0).getTitle());
    }
}
