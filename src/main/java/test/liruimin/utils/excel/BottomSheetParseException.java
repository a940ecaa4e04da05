/*
 * Shows a bottom sheet with a title, a message and a three-column grid of three icon-and-label
 * options, used to report a parse problem. Title and message come from a constructor and are also
 * stored as fragment arguments, which onCreateView reads in preference to the fields. A tapped
 * option's position is passed to a BottomSheetListener, either set through setBottomSheetListener
 * or taken from the host context in onAttach. With no listener, taps do nothing.
 */
package test.liruimin.utils.excel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.adapter.ImgTextAdapter;
import test.liruimin.utils.bean.ImgText;
import test.liruimin.utils.utils.GridSpacingDecoration;

public class BottomSheetParseException extends BottomSheetDialogFragment implements View.OnClickListener {
    private TextView tv_title,tv_content;
    private String title,content;
    private ImgTextAdapter adapter;
    /**
     * Reused across view creations, so onCreateView clears it before adding the options again.
     */
    private List<ImgText> list = new ArrayList<>();
    private View view;
    /**
     * May stay null; option taps are then ignored rather than failing.
     */
    private BottomSheetListener mListener;

    public BottomSheetParseException(String title, String content){
        this.title = title;
        this.content = content;
        // Kept as arguments too, because a sheet rebuilt after rotation or a process restore is
        // made with the no-arg constructor.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        setArguments(args);
    }

    /**
     * These defaults are shown only when the sheet has no arguments; when arguments exist,
     * onCreateView replaces both values with them.
     */
    public BottomSheetParseException(){
        this.title = "温馨提示";
        this.content = "格式有误，请联系微信客服解决";
    }

    public interface BottomSheetListener {
        /**
         * Position is the adapter index in the order the options are added: 0, 1 or 2.
         */
        void onOptionClicked(int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A rebuilt sheet has lost its listener; a screen that is one takes its place.
        if (mListener == null && context instanceof BottomSheetListener) {
            mListener = (BottomSheetListener) context;
        }
    }

    /**
     * Dismisses the sheet for any view that has this fragment as its click listener.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(AppResources.LayoutRes.bottom_sheet_parse_exception, container, false);
        tv_title = view.findViewById(AppResources.IdRes.tv_title);
        tv_content = view.findViewById(AppResources.IdRes.tv_content);
        // Arguments win over the fields, so a sheet rebuilt with the no-arg constructor still
        // shows the text it was first given.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
        }
        tv_title.setText(title);
        tv_content.setText(content);
        // Without this, a second onCreateView on the same instance would show six options instead
        // of three.
        list.clear();

        // The order here fixes the positions sent to the listener: template 0, video tutorial 1,
        // customer service 2.
        list.add(new ImgText(AppResources.DrawableRes.file_24,"获取模板"));
        list.add(new ImgText(AppResources.DrawableRes.play_24,"视频教程"));
        list.add(new ImgText(AppResources.DrawableRes.tab_person_24,"联系客服"));
        RecyclerView recyclerView = view.findViewById(AppResources.IdRes.recyclerView);
        adapter = new ImgTextAdapter(list);
        // Three columns, so the three options sit in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(16));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ImgTextAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mListener != null) {
                    mListener.onOptionClicked(position);
                }
            }
        });
        return view;
    }

    /**
     * Replaces any listener taken from the host in onAttach; it must be set before a tap for that
     * tap to be reported.
     */
    public void setBottomSheetListener(BottomSheetListener listener) {
        mListener = listener;
    }
}
