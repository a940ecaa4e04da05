/*
 * A full-size placeholder for lists that switches between a spinner with loading text, an
 * empty-list message and a permission prompt. setViewType is the one place that updates the
 * spinner and the text. setPermissionText calls it again only while the permission state is
 * showing. Taps anywhere on the view report the current state to the listener, so the caller
 * decides what each state does.
 */
package test.liruimin.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表状态视图（作为列表的空视图）：加载中、空列表、没有权限三种状态，默认为空列表。
 * 任何状态下点击都会通知 OnCustomViewClickListener。
 */
public class CustomView extends LinearLayout {

    public enum ViewType {
        LOADING, EMPTY_VIEW, NO_PERMISSION_VIEW
    }

    public interface OnCustomViewClickListener {
        void onViewTypeClick(ViewType viewType);
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private final String emptyText;
    /**
     * Starts empty, so the permission state shows only the tap hint until a text is set.
     */
    private String permissionText = "";
    /**
     * Read by the click handler, so the state reported is always the one set last.
     */
    private ViewType viewType;
    private OnCustomViewClickListener listener;

    public CustomView(Context context) {
        this(context, "暂无数据");
    }

    public CustomView(Context context, String emptyText) {
        super(context);
        this.emptyText = emptyText;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 32 dp converted to pixels, with the fraction truncated.
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        addView(textView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Without a listener, taps are ignored.
                    listener.onViewTypeClick(viewType);
                }
            }
        });
        // Called last because setViewType needs progressBar and textView to exist already.
        setViewType(ViewType.EMPTY_VIEW);
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
        progressBar.setVisibility(viewType == ViewType.LOADING ? VISIBLE : GONE);
        if (viewType == ViewType.LOADING) {
            textView.setText("加载中…");
        } else if (viewType == ViewType.EMPTY_VIEW) {
            textView.setText(emptyText);
        } else {
            // Every state other than LOADING and EMPTY_VIEW ends up here.
            textView.setText(permissionText + "\n\n点击授权");
        }
    }

    public void setPermissionText(String permissionText) {
        this.permissionText = permissionText;
        if (viewType == ViewType.NO_PERMISSION_VIEW) {
            setViewType(viewType);
        }
    }

    public void setCustomViewClickListener(OnCustomViewClickListener listener) {
        this.listener = listener;
    }
}
