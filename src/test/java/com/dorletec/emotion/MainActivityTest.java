/*
 * Builds MainActivity and checks what it shows and where taps and searches lead. Started
 * activities are only recorded, so the search helper takes the recorded intent and builds
 * GifSearchActivity from it by hand.
 */
package com.dorletec.emotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void showsTheBannerAndCategoriesAndATapOpensThatCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Banner banner = main.findViewById(R.id.banner);
        // One banner page for each drawable id MainActivity passes.
        assertEquals(3, banner.getRealCount());
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so the current
        // page's view is found there.
        ImageView page = (ImageView) ((RecyclerView) banner.getViewPager2().getChildAt(0)).getLayoutManager().findViewByPosition(banner.getCurrentItem());
        assertEquals(R.drawable.banner1, shadowOf(page.getDrawable()).getCreatedFromResId());

        String[] categories = app.getResources().getStringArray(R.array.classification);
        RecyclerView list = main.findViewById(R.id.recycleView);
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals(categories[1], ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GifListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(categories[1], intent.getStringExtra("title"));
        // Position 1 sends type 2, since the type is position + 1.
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(0, intent.getIntExtra("tag", -1));
    }

    private GifSearchActivity search(MainActivity main, String key) throws Exception {
        EditText field = main.findViewById(R.id.et_search);
        field.setText(key);
        // Fires the keyboard search action as the IME would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the background fetch and for the UI-thread continuation that starts the next
        // screen.
        settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(key, intent.getStringExtra("key"));
        return Robolectric.buildActivity(GifSearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchShowsTheMatchingRowsAndNoneForAnUnknownKeyOrMissingJson() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GifSearchActivity found = search(main, "晚安");
        // The title is built around the search key.
        assertEquals("包含‘晚安’的表情包", found.getSupportActionBar().getTitle().toString());
        assertEquals(2, found.adapter.getCount());
        assertEquals("晚安撩妹", found.adapter.getItem(0).getTitle());
        assertEquals("晚安", found.adapter.getItem(1).getTitle());

        // An unknown key gives an empty list, and a missing json extra is handled the same way.
        assertEquals(0, search(main, "没有这个").adapter.getCount());
        Intent noJson = new Intent(app, GifSearchActivity.class).putExtra("key", "x");
        assertEquals(0, Robolectric.buildActivity(GifSearchActivity.class, noJson).setup().get().adapter.getCount());
    }
}
