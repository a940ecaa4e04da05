/*
 * RecyclerView adapter that shows image-and-text items, picking a vertical or horizontal row
 * layout per item from its orientation. getItemViewType maps each item's orientation to a view
 * type, onCreateViewHolder inflates the layout for that type, and both layouts share one holder
 * class that looks up the same view ids. Clicks report the bound position to the listener set by
 * setOnItemClickListener.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.ImgText;
import test.liruimin.utils.utils.ImageLoader;

public class ImgTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ImgText> items;
    private ItemClickListener itemClickListener;
    private static final int VIEW_TYPE_VERTICAL = 1;
    private static final int VIEW_TYPE_HORIZONTAL = 2;

    private void onItemClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ImgTextAdapter(List<ImgText> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // There is no empty-state row; an empty list shows nothing.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only LinearLayout.VERTICAL maps to the vertical type; HORIZONTAL or any other value
        // falls back to the horizontal layout.
        return items.get(position).getOrientation() == LinearLayout.VERTICAL ? VIEW_TYPE_VERTICAL : VIEW_TYPE_HORIZONTAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImgTextViewHolder imgTextHolder = (ImgTextViewHolder) holder;
        imgTextHolder.bind(items.get(position));
        // The position is captured when the row is bound.
        imgTextHolder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_VERTICAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.item_img_text_vertical, parent, false);
            return new ImgTextViewHolder(view, parent.getContext());
        } else {
            // Both layouts must contain views with ids tv and iv, since one holder serves both.
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.item_img_text_horizontal, parent, false);
            return new ImgTextViewHolder(view, parent.getContext());
        }
    }

    public static class ImgTextViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private Context context;

        public ImgTextViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(AppResources.IdRes.tv);
            iconView = itemView.findViewById(AppResources.IdRes.iv);
        }

        public void bind(ImgText item) {
            titleView.setText(item.getText());
            // Passes ic_default as the drawable resource for the image load.
            ImageLoader.loadWithPlaceholder(context, item.getImg(), iconView, AppResources.DrawableRes.ic_default);
        }
    }
}
