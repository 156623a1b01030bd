/*
 * Shows a list of GIF and MP4 entries for a search key, built from a JSON string passed in the
 * launching intent, and lets the user play, copy or download each entry. onCreate parses the
 * intent's json into DataBean items for SentenceListAdapter3. Tapping an item opens a dialog whose
 * buttons either copy the content text or call start_single with a path under mSinglePath named
 * from the current time. start_single runs one FileDownloader task, keeps its id in singleTaskId,
 * and reports progress, errors and completion. pause_single and delete_single act on that last
 * recorded task. loadData fetches a further page over HTTP in the background and appends it to the
 * same adapter on the UI thread.
 */
package com.dorletec.emotion;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Continuation;
import bolts.Task;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.google.android.material.snackbar.Snackbar;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifSearchActivity extends AppCompatActivity {

    /**
     * Holds every item on screen; onCreate and loadData append to it, and the click and play
     * listeners read from it by position.
     */
    SentenceListAdapter3 adapter;
    ProgressBar progressBar;
    EasyRecyclerView recyclerView;
    /**
     * Replaced by a fresh list on each parse, so it only ever holds the latest batch; the adapter
     * keeps the full history.
     */
    List<DataBean> classpicList;
    /**
     * Last task built by start_single, or null before the first download; delete_single reads its
     * target path from it.
     */
    BaseDownloadTask singleTask;
    // 声明自动滚页变量
    int page = 1,size=5,type=1;
    /**
     * Id returned by the latest start call; it is 0 until a download starts, and each start_single
     * overwrites it, so pause_single and delete_single only reach the most recent download.
     */
    public int singleTaskId = 0;
    String json="";
    /**
     * Folder that receives every download; start_single always gets a file path inside it, and the
     * completion message shows this folder rather than the file.
     */
    public String mSinglePath = Environment.getExternalStorageDirectory()+ File.separator+"emotion";
    /**
     * Not used: downloads and delete_single work on the file in mSinglePath.
     */
    public String mSaveFolder = FileDownloadUtils.getDefaultSaveRootPath()+File.separator+"emotion_save";

    /**
     * Only used to build the toolbar title.
     */
    String key="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giflist);
        Toolbar toolbar = findViewById(R.id.toolbar);

        progressBar = findViewById(R.id.progressBar);

        recyclerView = findViewById(R.id.recycleView);
        setSupportActionBar(toolbar);
        //显示ActionBar左边的返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both extras come from the launching intent: json holds the result to show, while key
        // only feeds the title. A json value that fails to parse is caught below, and the list
        // then stays empty.
        json=getIntent().getStringExtra("json");
        key=getIntent().getStringExtra("key");
        getSupportActionBar().setTitle("包含‘"+key+"’的表情包");

        adapter = new SentenceListAdapter3(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Items are spaced 2dp apart, converted to pixels for this screen; edges and the start
        // side are padded, while headers and footers are not.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 2.0F));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        // Only URLs containing ".mp4" in any letter case are played, in full screen. For example
        // "clip.MP4" plays, while "a.gif" is ignored.
        adapter.setonPlaylistener(new SentenceListAdapter3.onPlayListener() {
            @Override
            public void onPlay(String url, String title) {
                if(url.toLowerCase().contains(".mp4")) {
                    JzvdStd.startFullscreenDirectly(GifSearchActivity.this, JzvdStd.class, url, title);
                }
            }
        });
        // This footer appears once stopMore is called, here or in loadData.
        adapter.setNoMore(R.layout.view_nomore);
        try {
            JSONObject jo=new JSONObject(json);
            // Status is compared as text: optString turns a numeric 200 into "200", so both forms
            // pass. A missing status gives "" and falls through to stopMore.
            if(jo.optString("status").equals("200")) {
                JSONArray ar = jo.optJSONArray("data");
                classpicList = new ArrayList<>();
                // optString returns "" for missing fields, so items built here never hold null.
                // The later getMp4().toLowerCase() calls rely on this.
                for (int x = 0; x < ar.length(); x++) {
                    JSONObject jobject = ar.optJSONObject(x);
                    DataBean databean = new DataBean();
                    databean.setSrcId(jobject.optInt("id"));
                    databean.setTitle(jobject.optString("title"));
                    databean.setContent(jobject.optString("content"));
                    databean.setImageUrl(jobject.optString("gifsrc"));
                    databean.setMp4(jobject.optString("mp4"));
                    classpicList.add(databean);
                }
                adapter.addAll(classpicList);
            }else{
                adapter.stopMore();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each button reads the item at position again when it is tapped.
                AlertDialog.Builder builder=new AlertDialog.Builder(GifSearchActivity.this);
                // Chooses the dialog variant: when the mp4 field contains ".mp4", the neutral
                // button downloads the MP4; otherwise it only closes the dialog.
                if(adapter.getItem(position).getMp4().toLowerCase().contains(".mp4")) {
                    builder.setTitle(adapter.getItem(position).getTitle())
                            .setMessage(adapter.getItem(position).getContent())
                            .setPositiveButton("下载GIF", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The folder is created before the permission check, so it
                                    // exists by the time start_single writes into it.
                                    File folder = new File(mSinglePath);
                                    if(!folder.exists()){
                                        folder.mkdirs();
                                    }
                                    // The name comes from the current time to the second,
                                    // following the pattern yyyyMMdd-HHmmss.gif, so two downloads
                                    // started within the same second get the same path.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                                    Date date = new Date();
                                    String name = df.format(date)+".gif";
                                    // From API 23 (M) the storage permissions are granted at
                                    // runtime. If either one is missing, this tap only requests
                                    // them with code 1 and no download starts; the user has to tap
                                    // again after granting.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ActivityCompat.checkSelfPermission(GifSearchActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                                ActivityCompat.checkSelfPermission(GifSearchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(GifSearchActivity.this, new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 1);
                                        } else {
                                            start_single(mSinglePath+File.separator+name,adapter.getItem(position).getImageUrl());
                                        }
                                    } else {
                                        start_single(mSinglePath+File.separator+name,adapter.getItem(position).getImageUrl());
                                    }
                                }
                            })
                            .setNegativeButton("复制文案", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Copies the item's content as plain text, with no label.
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(GifSearchActivity.CLIPBOARD_SERVICE);
                                    ClipData clipdata = ClipData.newPlainText(null, adapter.getItem(position).getContent());
                                    cmb.setPrimaryClip(clipdata);
                                    Toast.makeText(GifSearchActivity.this, "已复制成功!", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNeutralButton("下载MP4",new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Follows the same flow as the GIF button, but fetches the
                                    // item's mp4 URL and names the file with an .mp4 extension.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                                    Date date = new Date();
                                    String name = df.format(date)+".mp4";                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ActivityCompat.checkSelfPermission(GifSearchActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                                ActivityCompat.checkSelfPermission(GifSearchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(GifSearchActivity.this, new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 1);
                                        } else {
                                            File folder = new File(mSinglePath);
                                            if(!folder.exists()){
                                                folder.mkdirs();
                                            }
                                            start_single(mSinglePath+File.separator+name,adapter.getItem(position).getMp4());
                                        }
                                    } else {
                                        start_single(mSinglePath+File.separator+name,adapter.getItem(position).getMp4());
                                    }
                                }
                            });
                }else{
                    // Used when the mp4 field has no ".mp4": the dialog is explicitly cancelable
                    // and the neutral button just dismisses it.
                    builder.setTitle(adapter.getItem(position).getTitle())
                            .setCancelable(true)
                            .setMessage(adapter.getItem(position).getContent())
                            .setPositiveButton("下载GIF", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    File folder = new File(mSinglePath);
                                    if(!folder.exists()){
                                        folder.mkdirs();
                                    }
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                                    Date date = new Date();
                                    String name = df.format(date)+".gif";
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ActivityCompat.checkSelfPermission(GifSearchActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                                ActivityCompat.checkSelfPermission(GifSearchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(GifSearchActivity.this, new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 1);
                                        } else {
                                            start_single(mSinglePath+File.separator+name,adapter.getItem(position).getImageUrl());
                                        }
                                    } else {
                                        start_single(mSinglePath+File.separator+name,adapter.getItem(position).getImageUrl());
                                    }
                                }
                            })
                            .setNegativeButton("复制文案", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(GifSearchActivity.CLIPBOARD_SERVICE);
                                    ClipData clipdata = ClipData.newPlainText(null, adapter.getItem(position).getContent());
                                    cmb.setPrimaryClip(clipdata);
                                    Toast.makeText(GifSearchActivity.this, "已复制成功!", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                }
                // Both variants share this builder; the dialog is built and shown only after one
                // branch has filled it.
                builder.create().show();
            }
        });


    }
    /**
     * Requests one page in the background and appends the parsed items to the adapter, using the
     * same field mapping as onCreate. The page and size arguments go into the query string
     * together with the type field.
     */
    private void loadData(final int page, final int size){
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // HttpUtils.get catches its own exceptions and returns "" for any status other
                // than 200, so this call does not normally fail the task.
                return HttpUtils.get("http://api.example/nfc/emotion/getgiflist.php?page="+page+"&size="+size+"&type="+type);
            }

        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // An empty or null result is skipped without calling stopMore. This covers both
                // the "" that HttpUtils.get returns on failure and the null that a failed stream
                // read returns.
                if (task != null && !TextUtils.isEmpty(task.getResult())) {
                    try {
                        JSONObject jo = new JSONObject(task.getResult());
                        if (jo.optString("status").equals("200")) {
                            JSONArray ar = jo.optJSONArray("data");
                            classpicList = new ArrayList<>();
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject jobject = ar.optJSONObject(i);
                                DataBean databean = new DataBean();
                                databean.setSrcId(jobject.optInt("id"));
                                databean.setTitle(jobject.optString("title"));
                                databean.setContent(jobject.optString("content"));
                                databean.setImageUrl(jobject.optString("gifsrc"));
                                databean.setMp4(jobject.optString("mp4"));
                                classpicList.add(databean);
                            }
                            // addAll appends, so earlier pages stay in the list even though
                            // classpicList was replaced.
                            adapter.addAll(classpicList);
                        } else {
                            adapter.stopMore();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home button is the up arrow enabled in onCreate; it closes this screen.
            case android.R.id.home:

                finish();

                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handles the back press itself, for example
        // by leaving full screen; the activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onPause() {
        super.onPause();
        // Stops any playing video whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }



    /**
     * Downloads url to filesavepath as a single file. The listener shows an indeterminate bar
     * while progress arrives, hides it on error or completion, and triggers a media scan of the
     * finished file. Calling it again replaces singleTask and singleTaskId.
     */
    public void start_single(final String filesavepath,String url) {

        // The false argument to setPath makes filesavepath the full file path rather than a
        // directory.
        singleTask = FileDownloader.getImpl().create(url)
                .setPath(filesavepath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // The bar is switched to visible and indeterminate on every progress
                        // callback, not just the first one.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // The message is anchored to the list view because Snackbar needs a view
                        // inside the layout.
                        Snackbar.make(recyclerView, "下载失败", Snackbar.LENGTH_LONG).show();
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Snackbar.make(recyclerView, "已下载成功至:"+mSinglePath, Snackbar.LENGTH_LONG).show();
                        System.out.println("path==" + filesavepath);
                        // The media scanner broadcast lets other media apps pick up the new file.
                        // It is sent only when the file exists, and any exception is printed
                        // instead of thrown.
                        try {
                            File file = new File(filesavepath);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                Intent intent =
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                sendBroadcast(intent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });

        // The id returned here is what pause_single and delete_single use.
        singleTaskId = singleTask.start();
    }

    public void pause_single() {
        Log.d("feifei", "pause_single task:" + singleTaskId);
        // Pauses by the stored id; before any download has started, that id is 0.
        FileDownloader.getImpl().pause(singleTaskId);
    }

    /**
     * 删除单个文件
     */
    public void delete_single() {
        // delete target file and temp file
        String path = singleTask == null ? mSinglePath : singleTask.getTargetFilePath();
        // clear removes the downloader's record for this id and path; its result is only logged.
        // When no task exists yet, path is the mSinglePath folder itself.
        boolean deleteDataBase = FileDownloader.getImpl().clear(singleTaskId, path);

        File file = new File(path);
        boolean deleted = false;
        // The target is also deleted directly; deleted stays false when the file was absent.
        if(file.exists()){
            deleted = file.delete();
        }

        Log.d("feifei", "delete_single file" + ",deleteDataBase:" + deleteDataBase
                +",path:"+path+ ",deleted:" + deleted);

        // The temp path is where the downloader keeps partial data, so it is removed as well.
        File fileTemp = new File(FileDownloadUtils.getTempPath(path));
        if (fileTemp.exists())
            fileTemp.delete();
    }

}
