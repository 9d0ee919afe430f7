package com.zalvidor.splash;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import com.shentu.commonlib.serice.STRouterUtil;
import com.zalvidor.splash.dialog.PermissionDialog;

/**
 * The launcher: asks for consent, then opens the main screen through the router, since this
 * module does not import the main module.
 */
public class STSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing opens until the user answers the dialog.
        new PermissionDialog(this).setOnPermissionListener(new PermissionDialog.OnPermissionListener() {
            @Override
            public void onCancel(AppCompatDialog dialog) {
                // Dismissed before finish, so the dialog's window does not outlive the activity.
                dialog.dismiss();
                // Cancel closes the launcher without opening the main screen.
                finish();
            }

            @Override
            public void onConfirm(AppCompatDialog dialog) {
                dialog.dismiss();
                // Main starts before the splash finishes, so the task never runs empty.
                STRouterUtil.getRouter().openMainActivity(STSplashActivity.this);
                finish();
            }
        }).show();
    }
}
