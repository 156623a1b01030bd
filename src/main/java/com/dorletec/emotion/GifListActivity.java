/*
 * Shows a paged, pull-to-refresh list of GIF and MP4 entries fetched from a server, and lets the
 * user play an entry, download it or copy its text. loadData sends a signed HTTP request on a
 * background thread, then parses the JSON on the UI thread into DataBean items that are appended
 * to the adapter. The adapter's load-more callback advances page and calls loadData again, while a
 * refresh clears the adapter and resets page to 1. Tapping an item opens a dialog whose download
 * buttons go through start_single, which saves a URL to a timestamped file under mSinglePath and
 * then asks the media scanner to index it. singleTask and singleTaskId hold the most recent
 * download, and pause_single and delete_single act on it.
 */
package com.dorletec.emotion;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class GifListActivity extends AppCompatActivity {
	EasyRecyclerView recyclerView;
	SentenceListAdapter3 adapter;
	/**
	 * One-based page number sent to the server; load-more increments it and refresh resets it to
	 * 1.
	 */
	int page = 1;
	/**
	 * Number of items requested per page.
	 */
	int size = 7;
	/**
	 * type and tag default to 1 and 0, are overwritten from the launching intent, and are passed
	 * to the server unchanged.
	 */
	int type = 1;
	ProgressBar progressBar;
	/**
	 * Only the latest download is kept, so starting another replaces it and pause_single and
	 * delete_single then act on the newer one.
	 */
	BaseDownloadTask singleTask;
	/**
	 * Id returned by start() for the latest download; stays 0 until a download has been started.
	 */
	public int singleTaskId = 0;
	int tag = 0;

	/**
	 * Rebuilt on every successful page, so it holds only the most recent page's items, not the
	 * whole list.
	 */
	List<DataBean> classpicList;

	/**
	 * Target folder for every download, and also the folder named in the success message.
	 */
	public String mSinglePath = Environment.getExternalStorageDirectory() + File.separator + "emotion";
	public String mSaveFolder = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "emotion_save";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giflist);
		Toolbar toolbar = findViewById(R.id.toolbar);
		progressBar = findViewById(R.id.progressBar);
		recyclerView = findViewById(R.id.recycleView);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getIntent().getStringExtra("title");
		getSupportActionBar().setTitle(title);

		// Read before the first loadData call below, because loadData reads these fields when it
		// builds the request URL.
		type = getIntent().getIntExtra("type",1);
		tag = getIntent().getIntExtra("tag",0);

		adapter = new SentenceListAdapter3(this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// A 2dp gap converted to pixels, applied at the edges and start but not around header or
		// footer views.
		SpaceDecoration itemDecoration=new SpaceDecoration(ScreenUtil.dip2px(this,2.0F));
		itemDecoration.setPaddingEdgeSide(true);
		itemDecoration.setPaddingStart(true);
		itemDecoration.setPaddingHeaderFooter(false);
		recyclerView.addItemDecoration(itemDecoration);
		// onMoreShow fires when the load-more footer comes into view; page is advanced before
		// loadData so the next page is requested rather than the same one again.
		adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
			@Override
			public void onMoreShow() {
				page++;
				loadData(page,size);
			}

			@Override
			public void onMoreClick() {
			}
		});

        // The adapter is cleared before page goes back to 1 so the fresh first page is not
        // appended after the old items.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clear();
                page = 1;
                loadData(page,size);
            }
        });

		// Only URLs containing ".mp4", in any case, open the fullscreen player; other URLs are
		// ignored.
		adapter.setonPlaylistener(new SentenceListAdapter3.onPlayListener() {
			@Override
			public void onPlay(String url,String title) {
				if (url.toLowerCase().contains(".mp4")) {
					JzvdStd.startFullscreenDirectly(GifListActivity.this, JzvdStd.class, url,title);
				}
			}
		});

		// Footer shown once stopMore has ended paging.
		adapter.setNoMore(R.layout.view_nomore);
		loadData(page,size);


		// The dialog has two forms: entries whose mp4 field contains ".mp4" get a neutral button
		// that downloads the MP4, and all others get a neutral button that only closes the dialog.
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final int position) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GifListActivity.this);
				if (adapter.getItem(position).getMp4().toLowerCase().contains(".mp4")){
                	builder.setTitle(adapter.getItem(position).getTitle()).
						setMessage(adapter.getItem(position).getContent()).
						setPositiveButton("下载GIF", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The folder is created before the permission check, so it may
								// exist even when the download is not started.
								File f = new File(mSinglePath);
								if (!f.exists()) {
									f.mkdirs();
								}

								// Name comes from the current time to the second, in the form
								// yyyyMMdd-HHmmss.gif, so two downloads in the same second get the
								// same path.
								String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".gif";
								// On API 23 and later both storage permissions must be granted at
								// runtime; if either is missing they are requested with code 1 and
								// the click ends without downloading, so the user must tap again
								// after granting.
								if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
									//做动态权限申请
									if (ActivityCompat.checkSelfPermission(GifListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
											!= PackageManager.PERMISSION_GRANTED
											|| ActivityCompat.checkSelfPermission(GifListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
											!= PackageManager.PERMISSION_GRANTED) {
										ActivityCompat.requestPermissions(GifListActivity.this,
												new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
										return;
									}else {
										// The GIF button downloads the imageUrl field (filled from
										// "gifsrc"), not the MP4.
										start_single(mSinglePath + File.separator + fileName, adapter.getItem(position).getImageUrl());
									}
								}else {
									start_single(mSinglePath + File.separator + fileName, adapter.getItem(position).getImageUrl());
								}
							}
						}).setNegativeButton("复制文案", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//获取剪贴板管理器：
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
						ClipData mClipData = ClipData.newPlainText(null, adapter.getItem(position).getContent());
// 将ClipData内容放到系统剪贴板里。
						cm.setPrimaryClip(mClipData);
						Toast.makeText(GifListActivity.this,"已复制成功!",Toast.LENGTH_SHORT).show();
					}
				}).setNeutralButton("下载MP4", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same timestamp naming as the GIF button, with an .mp4 extension.
						String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".mp4";

						if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
							//做动态权限申请
							if (ActivityCompat.checkSelfPermission(GifListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED
									|| ActivityCompat.checkSelfPermission(GifListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(GifListActivity.this,
										new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
								return;
							}else {
								File f = new File(mSinglePath);
								if (!f.exists()) {
									f.mkdirs();
								}
								// The MP4 button downloads the mp4 field into the same folder as
								// GIFs.
								start_single(mSinglePath + File.separator + fileName,adapter.getItem(position).getMp4());
							}
						}else {
							start_single(mSinglePath + File.separator + fileName,adapter.getItem(position).getMp4());
						}
					}
				});
                }else {
                	// Same GIF download and copy actions as above, but this dialog is explicitly
                	// cancelable.
                	builder.
							setTitle(adapter.getItem(position).getTitle()).
							setCancelable(true).
							setMessage(adapter.getItem(position).getContent()).
							setPositiveButton("下载GIF", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									File f = new File(mSinglePath);
									if (!f.exists()) {
										f.mkdirs();
									}

									String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".gif";
									if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
										//做动态权限申请
										if (ActivityCompat.checkSelfPermission(GifListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
												!= PackageManager.PERMISSION_GRANTED
												|| ActivityCompat.checkSelfPermission(GifListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
												!= PackageManager.PERMISSION_GRANTED) {
											ActivityCompat.requestPermissions(GifListActivity.this,
													new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
											return;
										}else {
											start_single(mSinglePath + File.separator + fileName, adapter.getItem(position).getImageUrl());
										}
									}else {
										start_single(mSinglePath + File.separator + fileName, adapter.getItem(position).getImageUrl());
									}
								}
							}).setNegativeButton("复制文案", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//获取剪贴板管理器：
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
							ClipData mClipData = ClipData.newPlainText(null, adapter.getItem(position).getContent());
// 将ClipData内容放到系统剪贴板里。
							cm.setPrimaryClip(mClipData);
							Toast.makeText(GifListActivity.this,"已复制成功!",Toast.LENGTH_SHORT).show();
						}
					}).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
                }

				// Built and shown in one step for either form of the dialog.
				builder.create().show();
			}
		});
	}






	/**
	 * The parameters are final because the background callable captures them; the page parameter
	 * shadows the field of the same name.
	 */
	private void loadData(final int page,final int size) {
		// The request runs on a Bolts background thread, and the continuation runs on
		// Task.UI_THREAD_EXECUTOR so adapter updates happen on the main thread.
		Task.callInBackground(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// request signature: md5 of the timestamp followed by the app key
				String timestamp = System.currentTimeMillis()/1000+"";
				String sign = Utils.calculateMd5(timestamp+"emotion");
				// Returns the raw response body; the query carries page, size, type, tag,
				// timestamp and sign.
				return HttpUtils.get(Constant.server() + "/nfc/emotion/getgiflist.php"+"?page="+page+"&size="+size+"&type="+type+"&tag="+tag+"&timestamp="+timestamp+"&sign="+sign);
			}
		}).continueWith(new Continuation<String, Object>() {
			@Override
			public Object then(Task<String> task) throws Exception {
				// An empty or missing body ends paging through stopMore instead of parsing.
				if (task!=null&&!TextUtils.isEmpty(task.getResult())){
					 try {
						 JSONObject object = new JSONObject(task.getResult());
						 // optString turns a numeric status into text, so both 200 and "200" match
						 // here.
						 if (object.optString("status").equals("200")){
							 // A missing data array makes length() throw, which the catch below
							 // handles by ending paging.
							 JSONArray datasArray = object.optJSONArray("data");
							 classpicList = new ArrayList<DataBean>();
							 for (int j=0;j<datasArray.length();j++){
								 JSONObject data = datasArray.optJSONObject(j);
								 DataBean bean = new DataBean();
								 bean.setSrcId(data.optInt("id"));
								 bean.setTitle(data.optString("title"));
								 bean.setContent(data.optString("content"));
                                 bean.setImageUrl(data.optString("gifsrc"));
                                 bean.setMp4(data.optString("mp4"));
								 classpicList.add(bean);
							 }
							 // Appends after the items already shown, so pages accumulate until a
							 // refresh clears them.
							 adapter.addAll(classpicList);
						 }else {
							 // Any status other than "200" ends loading-more for this list.
							 adapter.stopMore();
						 }
					}catch (Exception e){
						 e.printStackTrace();
						 adapter.stopMore();
					 }
				}else {
					adapter.stopMore();
				}
				return null;
			}
		},Task.UI_THREAD_EXECUTOR);

	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow simply closes this screen.
		if (item.getItemId() ==  android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Jzvd.backPress returns true when the player consumed the back press, for example by
		// leaving fullscreen, so the activity stays open.
		if (Jzvd.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and releases any playing video whenever the screen leaves the foreground.
		Jzvd.releaseAllVideos();
	}
	/**
	 * filesavepath is final because the completion callback needs it to find the saved file.
	 */
	public void start_single(final String filesavepath,String url) {
		// The listener is called back up to 300 times over a download, and speed updates are at
		// least 400 ms apart.
		singleTask = FileDownloader.getImpl().create(url)
				.setPath(filesavepath,false)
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
						// Any progress event shows the bar in indeterminate mode; error and
						// completion hide it again.
						if (progressBar!=null){
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setIndeterminate(true);
						}
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						super.error(task, e);
						// The Snackbar is anchored to the list, so it needs recyclerView to be
						// attached.
						Snackbar.make(recyclerView, "下载失败", Snackbar.LENGTH_LONG).show();
						if (progressBar!=null){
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
						if (progressBar!=null){
							progressBar.setVisibility(View.GONE);
						}
						// The message names the folder, not the file, since file names are
						// generated per download.
						Snackbar.make(recyclerView, "已下载成功至:"+mSinglePath, Snackbar.LENGTH_LONG).show();

						// 其次把文件插入到系统图库

						System.out.println("path==" + filesavepath);


						// The media scanner broadcast with a file URI lets the gallery pick up the
						// new file; it is sent only when the file exists, and any exception is
						// only printed.
						try {
							File file = new File(filesavepath);
							if (file.exists()){
								Uri uri = Uri.fromFile(file);
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								intent.setData(uri);
								sendBroadcast(intent);
							}

						}catch (Exception e){
							e.printStackTrace();
						}



					}

					@Override
					protected void warn(BaseDownloadTask task) {
						super.warn(task);
					}
				});

		
		// start() begins the download and returns its id, which pause_single and delete_single
		// use.
		singleTaskId = singleTask.start();
	}

	public void pause_single() {
		Log.d("GifDownload", "pause_single task:" + singleTaskId);
		// Pauses by the stored id, which is still 0 if no download has been started.
		FileDownloader.getImpl().pause(singleTaskId);
	}

	public void delete_single() {
		// Without a task the download folder path itself is used, and File.delete removes a folder
		// only when it is empty.
		String path = singleTask == null ? mSinglePath : singleTask.getTargetFilePath();
		// clear drops FileDownloader's stored record for the id and path; the result is only
		// logged.
		boolean deleteDataBase = FileDownloader.getImpl().clear(singleTaskId, path);
		boolean deleted = false;
		File file = new File(path);
		if (file.exists()) {
			deleted = file.delete();
		}
		Log.d("GifDownload", "delete_single file,deleteDataBase:" + deleteDataBase
				+ ",path:" + path + ",deleted:" + deleted);

		// Also removes the temporary file FileDownloader writes while downloading; the result of
		// this delete is ignored.
		File temp = new File(FileDownloadUtils.getTempPath(path));
		temp.delete();


	}

}
