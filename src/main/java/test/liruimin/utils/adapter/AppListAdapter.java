/*
 * RecyclerView adapter that shows app entries with title, description and rounded icon, or one
 * full-size empty view when the list has no items. getItemCount and getItemViewType together pick
 * the mode: an empty list yields one row of the empty type, otherwise one row per item.
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills item rows and wires
 * clicks to the listener set by setOnItemClickListener.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.AppList;
import test.liruimin.utils.utils.ImageLoader;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read live; the caller keeps this list and must notify the adapter after changing it.
     */
    private List<AppList> items;
    private ItemClickListener itemClickListener;
    private int layoutId = AppResources.LayoutRes.item_app;
    /**
     * Must be set before an empty list is shown, because the empty holder wraps this view.
     */
    private View emptyView;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    private void onItemClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public AppListAdapter(List<AppList> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Example: 0 items gives 1 row for the empty view; 3 items give 3 rows.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so every position gets the same
        // type.
        return items.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            AppViewHolder appHolder = (AppViewHolder) holder;
            appHolder.bind(items.get(position));
            // The lambda keeps the position passed at bind time.
            appHolder.itemView.setOnClickListener(v -> onItemClicked(position, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            // The same view instance is used for each empty holder.
            return new EmptyViewHolder(emptyView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new AppViewHolder(view, parent.getContext());
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
            // Stretches the empty view to fill the list.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;
        private Context context;

        public AppViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(AppResources.IdRes.tv_title);
            contentView = itemView.findViewById(AppResources.IdRes.tv_content);
            iconView = itemView.findViewById(AppResources.IdRes.iv);
        }

        public void bind(AppList item) {
            titleView.setText(item.getName());
            contentView.setText(item.getDesc());
            // Loads the logo with rounded corners of radius 8, passing ic_default as the drawable
            // resource.
            ImageLoader.loadFourCornerRounded(context, item.getLogo(), iconView,8, AppResources.DrawableRes.ic_default);
        }
    }
}
