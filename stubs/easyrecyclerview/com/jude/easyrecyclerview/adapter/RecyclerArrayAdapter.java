/*
 * Stand-in for the list library com.jude.easyrecyclerview, which can't be had here: written for
 * this app from its callers, with only the members that it calls.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter over a list of items, with one footer below them: the more footer, which asks for
 * the next page each time it shows after new items, or, after stopMore, the no-more footer.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int MORE = -1;
    private static final int NO_MORE = -2;
    private final List<T> objects = new ArrayList<T>();
    private int moreLayout;
    private int noMoreLayout;
    private OnMoreListener moreListener;
    private OnItemClickListener itemClickListener;
    private boolean noMore;
    private boolean moreAsked;

    public RecyclerArrayAdapter(Context context) {
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        moreAsked = false;
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        noMore = false;
        moreAsked = false;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getCount() {
        return objects.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        moreLayout = layoutRes;
        moreListener = listener;
    }

    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
    }

    public void stopMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    private int footerLayout() {
        return noMore ? noMoreLayout : moreLayout;
    }

    @Override
    public int getItemCount() {
        return objects.size() + (objects.size() > 0 && footerLayout() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < objects.size() ? 0 : noMore ? NO_MORE : MORE;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            return new BaseViewHolder(parent, viewType == NO_MORE ? noMoreLayout : moreLayout);
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (position >= objects.size()) {
            if (!noMore && !moreAsked) {
                moreAsked = true;
                moreListener.onMoreShow();
            }
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.setData(objects.get(position));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }
}
