// Stand-in for the in-house ZBar QR scanner Activity (com.zbar.lib, not served by any registry): there is
// no camera here, so the scanned text is typed into an EditText. On 确定 the text is handed on as the app
// expects: a personal card link (".../show/<DesUtils.encryptDES(userid, key)>") opens the person screen
// (PersonDetail, "otherUserId"); any other text is a web-login uuid and opens ScanLogin ("uuid").
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CaptureActivity extends Activity {
    /** 个人名片二维码: http://<host>/show/<加密的用户id> */
    private static final Pattern CARD_LINK = Pattern.compile("^https?://[^/]+/show/([A-Za-z0-9_=-]+)$");
    /** the key the app encrypts the user id with (PersonDetail, MyPager) */
    private static final String CARD_KEY = "CHANGEME";

    private EditText et_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        et_result = new EditText(this);
        et_result.setHint("请输入二维码内容");
        layout.addView(et_result);

        Button btn_confirm = new Button(this);
        btn_confirm.setText("确定");
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(et_result.getText().toString().trim());
            }
        });
        layout.addView(btn_confirm);
        setContentView(layout);
    }

    private void handleResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        Matcher matcher = CARD_LINK.matcher(result);
        if (matcher.matches()) {
            String userId = decryptUserId(matcher.group(1));
            if (userId == null) {
                Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.setClassName(this, "com.fendevel.css.addresslist.PersonDetail");
            intent.putExtra("otherUserId", userId);
        } else {
            intent.setClassName(this, "com.fendevel.css.ui.ScanLogin");
            intent.putExtra("uuid", result);
        }
        startActivity(intent);
        finish();
    }

    /** DES/ECB/PKCS5Padding over URL-safe Base64, the inverse of DesUtils.encryptDES; null if it fails. */
    private static String decryptUserId(String cipherText) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            DESKeySpec keySpec = new DESKeySpec(CARD_KEY.getBytes(utf8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.URL_SAFE)), utf8);
        } catch (Exception e) {
            return null;
        }
    }
}
