/*
 * Shows the app's version name under a fixed layout, tints the status bar, and closes when the
 * back image is tapped.
 */
package com.sydetro.app.presentation.common.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.app.R;

import f.a.b.a.c_2;

/**
 * 关于我们：应用名与版本
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @c_2(a = R.id.iv_back)
    private ImageView ivBack;
    @c_2(a = R.id.tv_version)
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        ivBack.setOnClickListener(this);
        // The version comes from the installed package's info and is put into the
        // activity_about_version string as its format argument.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.activity_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws NameNotFoundException, the label is left empty rather
            // than showing the bare format text.
            tvVersion.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button's id is handled; clicks from any other view fall through the switch
        // and do nothing.
        switch (v.getId()) {
            case R.id.iv_back: finish(); break;
        }
    }
}
