/*
 * Shows a list of DataBean items as RecyclerView rows through the EasyRecyclerView array adapter.
 * Each row's holder inflates the history-event layout and displays the item's title and date.
 */
package com.dorletec.emotion;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 历史详情
 */
public class ClassificationAdapter extends RecyclerArrayAdapter<DataBean> {
    public ClassificationAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder type.
        return new ClassificationViewHolder(parent);
    }

    class ClassificationViewHolder extends BaseViewHolder<DataBean> {
        TextView tv_title;
        TextView tv_date;
        TextView tv_detail;

        public ClassificationViewHolder(ViewGroup parent) {
            super(parent, R.layout.list_item_history_event);
            // Views are looked up once per holder, so setData only assigns text when a row is
            // rebound.
            tv_title = $(R.id.title);
            tv_date = $(R.id.date);
            tv_detail = $(R.id.details);
        }

        @Override
        public void setData(DataBean item) {
            tv_title.setText(item.getTitle());
            tv_date.setText(item.getDate());
        }
    }
}
