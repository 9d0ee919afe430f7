/*
 * Shows a centered consent dialog whose text holds three tappable agreement links, plus two
 * buttons. onCreate inflates the layout and wires the buttons to an optional listener, then
 * initContentText reads the link targets from the bundled st.json asset and attaches click and
 * color spans at fixed character offsets in PERMISSION_CONTENT. show sizes the window once it
 * exists. The dialog never dismisses itself; the listener receives the dialog and decides what to
 * do.
 */
package com.zalvidor.splash.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.shentu.commonlib.utils.ScreenUtil;
import com.zalvidor.splash.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionDialog extends AppCompatDialog {

    /**
     * The span offsets in initContentText are fixed to this text: the first "《" sits at index 83,
     * so any edit before or inside the three titles must update those numbers.
     */
    private static final String PERMISSION_CONTENT ="您在使用神途登录器产品或服务前，请认真阅读并充分理解相关用户条款、平台规则及隐私政策，当您点击同意相关条款，并开始使用产品或服务，即表示您已理解并同意该条款。您可阅读《神途游戏用户服务协议》、《隐私协议》和《第三方SDK目录》了解详情，如您同意，请点击“同意并进入”开始接受我们的服务。";

    private static final String PERMISSION_SERVICE_TEXT = "《神途游戏用户服务协议》";
    private static final String PERMISSION_PRIVACY_TEXT = "《隐私协议》";
    private static final String PERMISSION_SDK_TEXT = "《第三方SDK目录》";
    // 链接文本默认颜色
    private static final int DEFAULT_CLICKABLE_TEXT_COLOR = Color.parseColor("#D9A45C");
    // 内容
    private TextView tvContent;
    // 取消
    private TextView tvCancel;
    // 确认
    private Button btnConfirm;

    /**
     * Read at click time, so it may be set before or after show; while it is null both buttons do
     * nothing.
     */
    private OnPermissionListener onPermissionListener;

    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.dialog_permission);
        // Outside taps are ignored, but the back key still cancels the dialog, and that path does
        // not reach the listener.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_permission_content);
        tvCancel = findViewById(R.id.btn_permission_cancel);
        btnConfirm = findViewById(R.id.btn_permission_confirm);
        tvCancel.setOnClickListener(v -> {
            if (onPermissionListener != null) {
                onPermissionListener.onCancel(PermissionDialog.this);
            }
        });
        btnConfirm.setOnClickListener(v -> {
            if (onPermissionListener != null) {
                onPermissionListener.onConfirm(PermissionDialog.this);
            }
        });
        initContentText();
    }

    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Attributes are changed after super.show() so the window exists; for example, a screen
        // 1080 pixels wide gives a width of 756 pixels, while the height stays 320 dp on any
        // screen.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.7);
        lp.height = ScreenUtil.dp2px(getContext(), 320);
        getWindow().setBackgroundDrawable(null);
        window.setAttributes(lp);
    }

    public PermissionDialog setOnPermissionListener(OnPermissionListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
        return this;
    }

    private void initContentText() {
        String url_service = "";

        String url_privacy = "";
        String url_sdk = "";

        // An unreadable asset yields an empty string, which JSONObject rejects; the catch then
        // leaves all three urls empty, so the links are colored but do nothing when tapped.
        String assetsJson = readAssetsFile().toString();

        try {
            JSONObject jsonObject = new JSONObject(assetsJson);
            // optString returns an empty string for a missing key, which gives the same inert
            // link.
            url_service = jsonObject.optString("service");
            url_privacy = jsonObject.optString("privacy");
            url_sdk = jsonObject.optString("sdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SpannableString spannableString = new SpannableString(PERMISSION_CONTENT);
        final String finalService_url = url_service;
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Drops any click or long press still pending on the TextView, so only the link
                // action follows the tap.
                view.cancelPendingInputEvents();
                redirectToBrowser(finalService_url);
            }
        };
        // Worked offsets: the service title has 12 characters, so it covers [83, 95).
        spannableString.setSpan(serviceSpan, 83, 83 + PERMISSION_SERVICE_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 添加字符颜色
        spannableString.setSpan(new ForegroundColorSpan(DEFAULT_CLICKABLE_TEXT_COLOR), 83, 83 + PERMISSION_SERVICE_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 跳过链接之间的“、”
        final String finalPrivacy_url = url_privacy;
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                view.cancelPendingInputEvents();
                redirectToBrowser(finalPrivacy_url);
            }
        };
        // One separator is skipped, so the 6-character privacy title covers [96, 102).
        spannableString.setSpan(privacySpan, 83 + PERMISSION_SERVICE_TEXT.length() + 1, 83 + PERMISSION_SERVICE_TEXT.length() + 1 + PERMISSION_PRIVACY_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 添加字符颜色
        spannableString.setSpan(new ForegroundColorSpan(DEFAULT_CLICKABLE_TEXT_COLOR), 83 + PERMISSION_SERVICE_TEXT.length() + 1, 83 + PERMISSION_SERVICE_TEXT.length() + 1 + PERMISSION_PRIVACY_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 跳过链接之间的“、”和“和”
        final String finalSdk_url = url_sdk;
        ClickableSpan sdkSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                view.cancelPendingInputEvents();
                redirectToBrowser(finalSdk_url);
            }
        };
        // 83 + 12 + 6 + 2 places the 10-character SDK title at [103, 113).
        spannableString.setSpan(sdkSpan, 83 + PERMISSION_SERVICE_TEXT.length() + PERMISSION_PRIVACY_TEXT.length() + 2, 83 + PERMISSION_SERVICE_TEXT.length() + PERMISSION_PRIVACY_TEXT.length() + 2 + PERMISSION_SDK_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 添加字符颜色
        spannableString.setSpan(new ForegroundColorSpan(DEFAULT_CLICKABLE_TEXT_COLOR), 83 + PERMISSION_SERVICE_TEXT.length() + PERMISSION_PRIVACY_TEXT.length() + 2, 83 + PERMISSION_SERVICE_TEXT.length() + PERMISSION_PRIVACY_TEXT.length() + 2 + PERMISSION_SDK_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvContent.setText(spannableString);
        // 使文本中的链接可点击
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Lines are joined with no separator, which leaves JSON intact; on IOException whatever was
     * read before the failure is returned.
     */
    private CharSequence readAssetsFile() {
        AssetManager am = getContext().getAssets();
        String fileName = "st.json";
        // 获取文件的输入流
        InputStream is = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        StringBuffer sb = new StringBuffer();
        try {
            is = am.open(fileName);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line = null;
            // 读取文件的一行内容
            while ((line = br.readLine()) != null) {
                // 处理一行内容
                sb.append(line);
            }
            br.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    private void redirectToBrowser(String url) {
        // Null or empty urls, such as those left by a missing st.json key, open nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Opened through the dialog's own context; the intent carries no flags of its own.
        getContext().startActivity(intent);
    }

    /**
     * Both callbacks receive the dialog, so the caller can dismiss it.
     */
    public interface OnPermissionListener {
        // 取消
        void onCancel(AppCompatDialog dialog);

        // 确认
        void onConfirm(AppCompatDialog dialog);
    }
}
