/*
 * Binds DataBean items into rows of an EasyRecyclerView list: each row shows a title, content text
 * and an image that Glide loads as a GIF, plus a play/save button. The button is shown only when
 * the item's mp4 field contains ".mp4". Tapping it hands the mp4 address and title to the
 * onPlayListener set through setonPlaylistener.
 */
package com.dorletec.emotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SentenceListAdapter3 extends RecyclerArrayAdapter<DataBean> {
    /**
     * Read when a button is tapped, not when the row is bound, so setting or replacing it later
     * still affects rows already on screen; while it is null, taps do nothing.
     */
    private onPlayListener listener;

    public SentenceListAdapter3(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoListViewHolder(parent);
    }


    public void setonPlaylistener(onPlayListener listener) {
        this.listener = listener;
    }


    class VideoListViewHolder extends BaseViewHolder<DataBean> {
        TextView title;
        ImageView iv_img;
        ImageView img_save;
        TextView resttext;

        public VideoListViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_sentencelist3);
            title = $(R.id.title);
            iv_img = $(R.id.iv_img);
            img_save = $(R.id.img_save);
            resttext = $(R.id.resttext);
        }

        @Override
        public void setData(final DataBean data) {
            // The test ignores case and matches ".mp4" anywhere in the string, so "clip.MP4?x=1"
            // shows the button; INVISIBLE keeps the button's space in the row.
            if (data.getMp4().toLowerCase().contains(".mp4")) {
                img_save.setVisibility(View.VISIBLE);
            } else {
                img_save.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind because rows are recycled; it captures this
            // bind's data, so a tap uses the item now shown.
            img_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !TextUtils.isEmpty(data.getMp4())) {
                        listener.onPlay(data.getMp4(), data.getTitle());
                    }
                }
            });
            try {
                // Any exception thrown while starting the load is printed, and the row still gets
                // its text below.
                Glide.with(getContext()).load(data.getImageUrl()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_img);
            } catch (Exception e) {
                e.printStackTrace();
            }

            title.setText(data.title);
            resttext.setText(data.getContent());
        }
    }

    public interface onPlayListener {
        void onPlay(String url, String filename);
    }
}
