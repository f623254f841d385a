// Stand-in for the ZBar scanner screen (com.zbar.lib.ZbarCaptureActivity): the code is typed in place of
// a camera frame and, on confirm, opens EmployeeCardActivity with it.
package com.zbar.lib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import velriro.com.clh_hypostatic_store.activity.EmployeeCardActivity;

public class ZbarCaptureActivity extends SherlockActivity
{
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // No camera is opened here, unlike the ZBar scanner, which decodes camera frames; the
        // trimmed typed text goes to EmployeeCardActivity as employees_accountId, and empty input
        // only shows a toast.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        et_code = new EditText(this);
        et_code.setHint("请输入二维码内容");
        et_code.setSingleLine(true);
        layout.addView(et_code);
        Button bt_confirm = new Button(this);
        bt_confirm.setText("确定");
        layout.addView(bt_confirm);
        setContentView(layout);

        bt_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code))
                {
                    Toast.makeText(ZbarCaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(ZbarCaptureActivity.this, EmployeeCardActivity.class)
                        .putExtra("employees_accountId", code));
                finish();
            }
        });
    }
}
