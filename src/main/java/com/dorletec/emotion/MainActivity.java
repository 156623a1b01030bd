/*
 * Builds the home screen from local data and offers two ways out. Three drawable ids become banner
 * beans, and the classification string array becomes category beans. A tap on a category opens
 * GifListActivity for it. The keyboard's search action fetches the first result page in the
 * background and opens GifSearchActivity with the raw reply. No server call is made until the user
 * searches.
 */
package com.dorletec.emotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.youth.banner.Banner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen: a banner, the GIF categories and a search field.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept as a field so the click listener can read the tapped bean.
     */
    ClassificationAdapter adapter;
    EditText et_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<DataBean> images = new ArrayList<DataBean>();
        // Banner order follows this array, so banner1 is the first page shown.
        for (int srcId : new int[]{R.drawable.banner1, R.drawable.banner2, R.drawable.banner3}) {
            DataBean bean = new DataBean();
            bean.setSrcId(srcId);
            images.add(bean);
        }
        Banner banner = findViewById(R.id.banner);
        banner.setAdapter(new ImageAdapter(images)).addBannerLifecycleObserver(this);

        List<DataBean> classes = new ArrayList<DataBean>();
        for (String title : getResources().getStringArray(R.array.classification)) {
            DataBean bean = new DataBean();
            bean.setTitle(title);
            classes.add(bean);
        }
        adapter = new ClassificationAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.addAll(classes);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MainActivity.this, GifListActivity.class);
                intent.putExtra("title", adapter.getItem(position).getTitle());
                // Types are 1-based: the first category (position 0) is type 1, the second is type
                // 2.
                intent.putExtra("type", position + 1);
                // Tag 0 lists the whole category; GifListActivityTest shows a nonzero tag
                // narrowing it.
                intent.putExtra("tag", 0);
                startActivity(intent);
            }
        });

        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // it to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends the key to the server, signed as the GIF list is, and hands the answer to
     * GifSearchActivity.
     */
    private void search(final String key) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Seconds, not milliseconds, and the signature is built from this same string.
                String timestamp = System.currentTimeMillis() / 1000 + "";
                // The sign is the MD5 of the timestamp followed by "emotion": timestamp 1 gives
                // md5("1emotion"), as RowActionsTest signs it.
                String sign = Utils.calculateMd5(timestamp + "emotion");
                // Only page 1 with size 20 is requested; the key is URL-encoded as UTF-8 so spaces
                // and non-ASCII text survive.
                return HttpUtils.get(Constant.server() + "/nfc/emotion/getgiflist.php" + "?page=1&size=20&key=" + URLEncoder.encode(key, "UTF-8") + "&timestamp=" + timestamp + "&sign=" + sign);
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // continueWith runs on the UI thread whether or not the request threw; a failed
                // task yields a null result, and GifSearchActivity then shows no rows, as
                // MainActivityTest checks for missing json.
                Intent intent = new Intent(MainActivity.this, GifSearchActivity.class);
                intent.putExtra("json", task.getResult());
                intent.putExtra("key", key);
                startActivity(intent);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
