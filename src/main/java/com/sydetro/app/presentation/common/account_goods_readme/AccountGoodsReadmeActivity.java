/*
 * Shows the fixed activity_account_goods_readme layout with a tinted status bar; its only action
 * is the back image, which finishes the activity.
 */
package com.sydetro.app.presentation.common.account_goods_readme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.sydetro.app.R;

import f.a.b.a.c_2;

/**
 * 课时说明：账户各列与筛选的含义
 */
public class AccountGoodsReadmeActivity extends AppCompatActivity implements View.OnClickListener {

    @c_2(a = R.id.iv_back)
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_goods_readme);

        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only iv_back is matched, so any other view's click is ignored.
        switch (v.getId()) {
            case R.id.iv_back: finish(); break;
        }
    }
}
