/*
 * Sets up the three main tabs. On a fresh start with no stored agreement flag it shows the consent
 * dialog, which sets the flag when the user agrees.
 */
package com.velretix.contacts.helper.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.AgreementDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import test.liruimin.utils.adapter.TabPagerAdapter;

/**
 * The launcher: 首页, 群组 and 我的 as tabs (the tab titles are in the layout). No action bar: 我的 has its own
 * toolbar. On the first start it asks for consent to the agreements; PrivacyPolicyRevokeActivity withdraws it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                new ArrayList<Fragment>(Arrays.asList(new HomeFragment(), new GroupListFragment(), new MineFragment()))));
        // A limit of 2 with three pages keeps every page's fragment alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Pager and tabs are linked in both directions by hand, because setupWithViewPager would
        // replace the tabs declared in the layout with the adapter's titles.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Skipped on recreation because the FragmentManager restores a dialog that is still
        // showing; showing it again would stack a second one.
        if (savedInstanceState == null && !SPUtils.getInstance().getBoolean("privacyAgreed")) {
            AgreementDialogFragment dialog = new AgreementDialogFragment();
            // Back presses and outside touches cannot dismiss it, but 不同意 still does. The flag
            // then stays false, so the dialog returns on the next start.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "agreement");
            dialog.setOptionListener(new AgreementDialogFragment.OnOptionClickListener() {
                @Override
                public void onOptionClicked(int which) {
                    SPUtils.getInstance().put("privacyAgreed", true);
                }
            });
        }
    }
}
