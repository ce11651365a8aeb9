/*
 * Binds a list of NBMMItemResp to rows of nb_mm_item. Each row shows the item's name, loads its
 * icon with Glide, and shows a red point when the item is flagged. A ViewHolder stored in the
 * view's tag saves repeated view lookups when rows are recycled. The background highlights the row
 * whose index matches NB's selected item. The kefu row is the exception: when a kefu appkey is
 * set, it keeps the normal background even while selected.
 */
package com.belsano.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsano.manifest.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持网络图片
 */
public class NBMMListAdapter extends BaseAdapter {
    private Context context;
    private List<NBMMItemResp> listData = new ArrayList<NBMMItemResp>();
    private LayoutInflater mLayoutInflater;

    private final class ViewHolder {
        public TextView tvName;
        public ImageView ivIcon;
        public ImageView ivRedPoint;
    }

    public NBMMListAdapter(Context context, List<NBMMItemResp> listData) {
        this.context = context;
        // Keeps the caller's list reference, so flag changes made through that list show up after
        // notifyDataSetChanged.
        this.listData = listData;
        this.mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView tvName;
        ImageView ivIcon;
        ImageView ivRedPoint;
        // Rows are inflated only when there is no recycled view; otherwise the cached holder gives
        // the child views directly.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.nb_mm_item, null);
            tvName = (TextView) view.findViewById(R.id.mm_TextV);
            ivIcon = (ImageView) view.findViewById(R.id.mm_ImageV);
            ivRedPoint = (ImageView) view.findViewById(R.id.mm_ImageRed);


            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = tvName;
            viewHolder.ivIcon = ivIcon;
            viewHolder.ivRedPoint = ivRedPoint;
            view.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            tvName = viewHolder.tvName;
            ivIcon = viewHolder.ivIcon;
            ivRedPoint = viewHolder.ivRedPoint;
        }
        NBMMItemResp item = listData.get(i);
        tvName.setText(item.getName());
        Glide.with(context).load(item.getIcon()).into(ivIcon);
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's red point.
        if (item.isShowRedPoint()) {
            ivRedPoint.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.pop_red).into(ivRedPoint);
        } else {
            ivRedPoint.setVisibility(View.GONE);
        }

        //点击之后的背景变化
        if (i == NB.getInstance().getSelectedItem()) {
            view.setBackgroundResource(R.color.nb_mm_listview_item);
            if (!NB.getInstance().getKefuAppkey().equals("") && NB.getInstance().getKefuI() == i) {
                view.setBackgroundResource(R.color.nb_mm_listview);
            }
        } else {
            view.setBackgroundResource(R.color.nb_mm_listview);
        }

        return view;
    }
}
