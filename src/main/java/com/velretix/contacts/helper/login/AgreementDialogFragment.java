/*
 * Builds a consent dialog whose message carries two clickable titles, each opening its page
 * through SystemUtils.openWebView. Only the positive button is reported, to an optional listener.
 * onCreateDialog inflates the content, attaches the link spans and wraps the result in an
 * AlertDialog; what consent means, such as saving a flag, is left to whoever sets the listener.
 */
package com.velretix.contacts.helper.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velretix.contacts.helper.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.utils.LinkTextUtils;
import test.liruimin.utils.utils.SystemUtils;

/**
 * Asks for consent to the user agreement and the privacy policy (both open from their links). The listener hears
 * only 同意; 不同意 closes the dialog.
 */
public class AgreementDialogFragment extends DialogFragment {

    /**
     * Not kept in the fragment's saved state. After the fragment is recreated this is null until
     * setOptionListener is called again, and 同意 then only dismisses.
     */
    private OnOptionClickListener optionListener;

    public interface OnOptionClickListener {
        void onOptionClicked(int which);
    }

    public void setOptionListener(OnOptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.setView supplies the container, so layout
        // params on the root are not applied.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_agreement, null, false);
        TextView contentText = view.findViewById(R.id.tv_content);
        // These titles are also the map keys and must appear verbatim in the message text below,
        // since buildLinkText receives both the list and the map keyed by the same strings.
        List<String> agreements = Arrays.asList("《用户协议》", "《隐私政策》");
        Map<String, View.OnClickListener> listeners = new HashMap<>();
        listeners.put(agreements.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openWebView(requireActivity(), "用户协议", "https://www.app-vendor.example/app/contacts_helper/yhxy.html");
            }
        });
        listeners.put(agreements.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openWebView(requireActivity(), "隐私政策", "https://www.app-vendor.example/app/contacts_helper/yszc.html");
            }
        });
        contentText.setText(LinkTextUtils.buildLinkText("请阅读并同意《用户协议》和《隐私政策》，同意后才能使用本应用的服务。", agreements, getResources().getColor(R.color.textColorSecondary), listeners));
        // Without LinkMovementMethod the TextView does not route touches to the clickable spans,
        // and the two links would not open.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        return new AlertDialog.Builder(requireContext())
                .setTitle("用户协议和隐私政策")
                .setView(view)
                .setNegativeButton("不同意", null)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (optionListener != null) {
                            // which is DialogInterface.BUTTON_POSITIVE here, since only this
                            // button passes its clicks on.
                            optionListener.onOptionClicked(which);
                        }
                    }
                })
                .create();
    }
}
