/*
 * Drives the "me" tab and the screens it opens through clicks, then follows each intent the app
 * starts with nextScreen and opens it. Each test checks both what the UI shows (texts, toasts,
 * whether a screen is finishing) and what reached the test server's store or files. Tests that
 * change an account first create a fresh user with newUser, so the seeded user stays unchanged for
 * the others. The helpers chain together: me logs in and opens the tab, and settings or noticeForm
 * and signaturePad lead on from it. The web-login tests reach the scan-login screen by typing a
 * uuid into the capture screen in place of a camera scan.
 */
package com.fendevel.css.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.easeui.widget.EaseTitleBar;
import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.ui.BaseSignatureActivity;
import com.fendevel.css.ui.Login;
import com.fendevel.css.utils.SpUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and what it leads to (profile, avatar, QR card, signature, settings, phone, logout, web login). */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends AppTestBase {

    /** An audited user of its own (a copy of the seeded one with a new phone), for tests that change the account. */
    private static String newUser() {
        // "137" plus eight digits taken from the microsecond clock gives an 11-digit number, e.g.
        // 1234567890123 µs → 67890123 → "13767890123". %08d pads small values, so 42 →
        // "13700000042".
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100_000_000);
        // The copy keeps user 1's other fields, password included, and leaves the seeded record
        // itself untouched.
        JsonObject user = server.store().user(1).deepCopy();
        user.addProperty("loginid", phone);
        user.addProperty("phone", phone);
        // substring(7) of the 11-digit phone is its last four digits, e.g. "测试0123".
        user.addProperty("name", "测试" + phone.substring(7));
        // An empty user_pic is the starting state that the avatar test waits to see change.
        user.addProperty("user_pic", "");
        // With no signature, the signature tests start from a user who has none stored.
        user.remove("signature");
        server.store().insert("users", "user_id", user);
        return phone;
    }

    private static JsonObject account(String phone) {
        // Matched on phone, so after a phone change the record has to be looked up by the new
        // number.
        return server.store().find("users", "phone", phone);
    }

    /** Logs in as the user and opens the "me" tab once their name shows. */
    private static MainActivity me(String phone) {
        MainActivity main = open(logIn(phone, PASSWORD));
        click(main, R.id.rl_my);
        String name = account(phone).get("name").getAsString();
        // The name shows only once the tab has fetched the profile from the server.
        waitFor(() -> shows(main, name));
        return main;
    }

    /** A new notice's form (通知 → 新建), one of the screens that ask for a signature. */
    private static Activity noticeForm(MainActivity main) {
        click(main, R.id.rl_project);
        click(main, R.id.rl_manage);
        // The manage button opens a popup, and the notice row inside it starts the notice list.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.rl_inform));
        Activity list = open(nextScreen());
        click(list, R.id.iv_add);
        return open(nextScreen());
    }

    /** The signature pad that the form's sign row opens. */
    private static BaseSignatureActivity signaturePad(Activity form) {
        click(form, R.id.iv_sign);
        return open(nextScreen());
    }

    private static Activity settings(MainActivity main) {
        click(main, R.id.rl_setting);
        return open(nextScreen());
    }

    /**
     * One stroke from (10,10) through (60,40) to (90,20), 10 ms per step, all sharing down time t.
     * That is enough to give the pad content.
     */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 20, 0));
    }

    private static Bitmap bitmapOf(ImageView view) {
        Drawable d = view.getDrawable();
        // Null when no drawable is set or it is not a bitmap, so waits can poll until an image has
        // loaded.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The first view of the type under the root, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: the root itself is tested before its children, and children are searched in
        // index order.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tapDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Taps a button of the most recently shown dialog, so the dialog must already be showing.
        tap(dialog.getButton(which));
        waitFor(() -> true);
    }

    @Test
    public void profileShowsTheServersRecordWithTheIdMasked() {
        MainActivity main = me(USER);
        click(main, R.id.rl_person_info_my);
        Activity info = open(nextScreen());
        assertTrue(shows(info, "张伟") && shows(info, "示范区建设工程安全监督站") && shows(info, "站长"));
        // 440305198503150012: six digits hidden, one star each
        assertEquals("44030519******0012", ((TextView) info.findViewById(R.id.tv_identify)).getText().toString());
    }

    @Test
    public void newAvatarFromTheAlbumIsUploadedAndShown() throws Exception {
        String phone = newUser();
        MainActivity main = me(phone);
        click(main, R.id.person_icon);
        // The pick intent is only captured here; the photo is delivered below with receiveResult.
        tapDialog(DialogInterface.BUTTON_POSITIVE); // 相册
        Intent pick = nextScreen();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        // A blank 120×90 RGB image is written as a JPEG into the app's cache directory.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The file URI comes back as the result of the pick intent, just as a gallery would return
        // it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitFor(() -> !account(phone).get("user_pic").getAsString().isEmpty());
        String url = account(phone).get("user_pic").getAsString();
        byte[] stored = server.file(url);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded file is stored as a JPEG.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        ImageView icon = main.findViewById(R.id.person_icon);
        // A width of 120 matches the picked photo.
        waitFor(() -> bitmapOf(icon) != null && bitmapOf(icon).getWidth() == 120);
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void qrCardCarriesALinkThatOpensThisUser() throws Exception {
        MainActivity main = me(USER);
        click(main, R.id.iv_qrcode);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Bitmap code = bitmapOf(popup.getContentView().findViewById(R.id.imageview));
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        // getPixels fills the array row by row as ARGB ints, w values per row, which is the layout
        // RGBLuminanceSource expects.
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        // The link is passed as the failure message, so a mismatch shows what was decoded.
        assertTrue(link, link.startsWith("http://www.company.example/show/"));

        // another user scans the card (messages → + → 添加好友 → 扫一扫) and reaches this user
        Intent scanner = new Intent(RuntimeEnvironment.getApplication(), com.zbar.lib.CaptureActivity.class);
        Activity capture = open(scanner);
        // The link is typed into the capture screen's text field instead of coming from a camera
        // scan.
        find(capture.getWindow().getDecorView(), EditText.class).setText(link);
        clickText(capture, "确定");
        Intent person = nextScreen();
        assertEquals("com.fendevel.css.addresslist.PersonDetail", person.getComponent().getClassName());
        // "1" is the seeded user's id, whose card was decoded above.
        assertEquals("1", person.getStringExtra("otherUserId"));
    }

    @Test
    public void qrIconDoesNothingUntilTheProfileHasLoaded() {
        // Logging in happens before the proxy change, so the login itself still reaches the
        // server.
        Intent home = logIn(USER, PASSWORD);
        // the network drops right after the login, so the "me" tab never gets the profile
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity main = open(home);
            click(main, R.id.rl_my);
            click(main, R.id.iv_qrcode);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Either no popup at all or one that is not showing counts as doing nothing.
            assertTrue(popup == null || !popup.isShowing());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void signatureIsDrawnUploadedAndShown() {
        String phone = newUser();
        MainActivity main = me(phone);
        click(main, R.id.rl_autograph_mypager);
        Activity pad = open(nextScreen());
        draw(pad.findViewById(R.id.ty_content));
        click(pad, R.id.iv_submit);

        // The next screen is taken before checking that the pad is finishing, because submitting
        // both starts it and closes the pad.
        Intent look = nextScreen();
        assertTrue(pad.isFinishing());
        String url = account(phone).get("signature").getAsString();
        // 0x89 'P' 'N' 'G' is the start of the PNG signature, so the drawn signature is uploaded
        // as a PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(server.file(url), 4));
        // The stored signature preference holds the URL that was saved on the account.
        assertTrue(SpUtils.getInstance(main).get(SpUtils.SIGNATURE, "").contains(url));
        Activity shown = open(look);
        ImageView image = shown.findViewById(R.id.iv_auth);
        waitFor(() -> bitmapOf(image) != null && bitmapOf(image).getWidth() > 24);
        // from now on the "me" tab opens the stored signature
        click(main, R.id.rl_autograph_mypager);
        // With a signature now stored, the same row opens the viewing screen instead of the pad.
        assertEquals(look.getComponent(), nextScreen().getComponent());
    }

    @Test
    public void formSignatureComesFromThePadOrTheStoredOne() throws Exception {
        String phone = newUser();
        // The app's own PNG resource serves as an already-stored signature. It is saved on the
        // server, and its URL is set on the account before login.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/qh_sex_true.png").toPath());
        account(phone).addProperty("signature", server.saveFile("sign.png", "image/png", png));
        Activity form = noticeForm(me(phone));

        // a form asks for a signature: drawn on the pad
        BaseSignatureActivity pad = signaturePad(form);
        draw(pad.findViewById(R.id.tuyaview_base_signature));
        click(pad, R.id.tv_sign);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // The "path" extra of the result names the PNG file the pad wrote.
        File drawn = new File(shadowOf(pad).getResultIntent().getStringExtra("path"));
        assertTrue(drawn.getName().endsWith(".png") && drawn.length() > 0);

        // or the stored one, through 使用已有签名
        BaseSignatureActivity pad2 = signaturePad(form);
        click(pad2, R.id.tv_use_allread_exsit_base_signature);
        Intent request = nextScreen();
        Activity manage = open(request);
        // The select button becomes visible only after the stored signature has loaded.
        waitFor(() -> manage.findViewById(R.id.tv_base_right1).getVisibility() == View.VISIBLE);
        click(manage, R.id.tv_base_right1);
        // The manage screen's result is handed back to the pad by hand with receiveResult, the way
        // the system would return it.
        shadowOf(pad2).receiveResult(request, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(pad2).getResultCode());
        String path = shadowOf(pad2).getResultIntent().getStringExtra("path");
        // The returned file holds exactly the bytes of the stored PNG.
        assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void signatureHelpersRefuseAnEmptyPadAndShowNoStoredSignature() {
        BaseSignatureActivity pad = signaturePad(noticeForm(me(newUser())));
        click(pad, R.id.tv_sign);
        assertEquals("当前没有签名内容", lastToast());
        // An empty pad shows the toast and stays open.
        assertFalse(pad.isFinishing());
        draw(pad.findViewById(R.id.tuyaview_base_signature));
        // Clearing after a stroke makes the pad empty again, so the next sign is refused as well.
        click(pad, R.id.tv_clear_base_signature);
        click(pad, R.id.tv_sign);
        assertFalse(pad.isFinishing());

        click(pad, R.id.tv_use_allread_exsit_base_signature);
        Activity manage = open(nextScreen());
        // A user with no stored signature gets the no-data view, and the select button stays
        // hidden.
        waitFor(() -> manage.findViewById(R.id.ll_base_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manage.findViewById(R.id.tv_base_right1).getVisibility());
    }

    @Test
    public void settingsSwitchRingerClearCacheAndSendFeedback() throws Exception {
        MainActivity main = me(USER);
        File cached = new File(main.getCacheDir(), "page.html");
        // 2048 zero bytes in the cache ensure the settings screen starts with a non-zero size.
        Files.write(cached.toPath(), new byte[2048]);
        Activity setting = settings(main);
        TextView cacheSize = setting.findViewById(R.id.tv_cache);
        assertFalse(cacheSize.getText().toString().equals("0B"));
        AudioManager audio = (AudioManager) setting.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        click(setting, R.id.rl_voice);
        // From the starting mode, the voice row sets silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(setting, R.id.rl_shock);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_shock).getVisibility());
        click(setting, R.id.rl_clear);
        assertEquals("清除缓存完成", lastToast());
        assertFalse(cached.exists());
        // Clearing deletes the cached file and resets the shown size to "0B".
        assertEquals("0B", cacheSize.getText().toString());

        click(setting, R.id.rl_feedback);
        Activity feedback = open(nextScreen());
        // nanoTime makes the text unique, so finding by content returns only this test's feedback.
        String text = "签名页希望能撤销上一笔 " + System.nanoTime();
        type(feedback, R.id.feedback_activity_edittext1, text);
        click(feedback, R.id.feedback_activity_btn1);
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", lastToast());
        // The feedback is stored against user 1, the seeded user who is logged in.
        assertEquals("1", server.store().find("feedbacks", "content", text).get("user_id").getAsString());
    }

    @Test
    public void voiceRowLeavesVibrateAndHidesItsIcon() {
        Activity setting = settings(me(USER));
        AudioManager audio = (AudioManager) setting.getSystemService(android.content.Context.AUDIO_SERVICE);
        click(setting, R.id.rl_shock);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(setting, R.id.rl_voice);
        // From vibrate, the voice row restores normal mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_voice).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.iv_shock).getVisibility());
    }

    @Test
    public void passwordIsChangedFromSettingsWithAnSmsCode() {
        String phone = newUser();
        Activity setting = settings(me(phone));
        click(setting, R.id.rl_revise_password);
        Activity forgot = open(nextScreen());
        // sendCode requests an SMS code for the phone, and the code it returns is typed in.
        type(forgot, R.id.edt_code, RegisterTest.sendCode(forgot, phone));
        type(forgot, R.id.edt_password, "newpw1");
        type(forgot, R.id.edt_confirm_password, "newpw1");
        click(forgot, R.id.btn_submit);
        waitFor(forgot::isFinishing);
        assertEquals("密码修改成功！", lastToast());
        // The remembered login password is replaced by the new one.
        assertEquals("newpw1", SpUtils.getInstance(forgot).get("loginpwd", null));
        // Logging in again with the new password reaches MainActivity.
        assertEquals(MainActivity.class.getName(), logIn(phone, "newpw1").getComponent().getClassName());
    }

    @Test
    public void phoneNumberIsChangedWithAnSmsCodeAndThePassword() {
        String phone = newUser();
        // Keeps the first ten digits and steps the last one, with 9 wrapping to 0: "13767890123"
        // becomes "13767890124", and "…9" becomes "…0". The two numbers therefore always differ.
        String newPhone = "1" + phone.substring(1, 10) + (phone.charAt(10) == '9' ? '0' : (char) (phone.charAt(10) + 1));
        Activity setting = settings(me(phone));
        click(setting, R.id.rl_revise_phone);
        Activity revise = open(nextScreen());
        type(revise, R.id.edt_code, RegisterTest.sendCode(revise, newPhone));
        type(revise, R.id.edt_password, PASSWORD);
        click(revise, R.id.tv_finish);
        waitFor(() -> "修改成功！".equals(lastToast()));
        waitFor(revise::isFinishing);
        // The record found by the new number has its loginid changed as well.
        assertEquals(newPhone, account(newPhone).get("loginid").getAsString());
        assertEquals(MainActivity.class.getName(), logIn(newPhone, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void accountChangesAreRefusedWithTheServersReason() {
        String phone = newUser();
        Activity setting = settings(me(phone));
        // wrong password: the phone stays
        click(setting, R.id.rl_revise_phone);
        Activity revise = open(nextScreen());
        type(revise, R.id.edt_code, RegisterTest.sendCode(revise, "13911112222"));
        // "654321" differs from PASSWORD, which the copied user inherits, so the server refuses
        // the change.
        type(revise, R.id.edt_password, "654321");
        click(revise, R.id.tv_finish);
        // The server's reason is shown as the toast.
        waitFor(() -> "密码错误".equals(lastToast()));
        assertEquals(phone, account(phone).get("loginid").getAsString());
        // a number nobody registered
        click(setting, R.id.rl_revise_password);
        Activity forgot = open(nextScreen());
        // The code is sent to a number that no test user has.
        type(forgot, R.id.edt_code, RegisterTest.sendCode(forgot, "13911113333"));
        type(forgot, R.id.edt_password, "x1");
        type(forgot, R.id.edt_confirm_password, "x1");
        click(forgot, R.id.btn_submit);
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        // empty feedback
        click(setting, R.id.rl_feedback);
        Activity feedback = open(nextScreen());
        // Submitting with the text field left empty.
        click(feedback, R.id.feedback_activity_btn1);
        waitFor(() -> "请输入反馈内容".equals(lastToast()));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void logoutEndsChatAndForgetsTheLogin() {
        MainActivity main = me(USER);
        // Chat is logged in as a result of the app login.
        assertTrue(EMChat.getInstance().isLoggedIn());
        Activity setting = settings(main);
        click(setting, R.id.btn_exit);
        tapDialog(DialogInterface.BUTTON_NEGATIVE); // 确定
        Intent next = nextScreen();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Both the home screen and settings close, leaving only the login screen.
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertFalse(EMChat.getInstance().isLoggedIn());
        SpUtils sp = SpUtils.getInstance(main);
        assertNull(sp.get("token", null));
        assertNull(sp.get("loginpwd", null));
        // The remembered token and password are cleared, and automatic login is turned off.
        assertEquals("NO", sp.get("autologin", null));
    }

    /** Messages → + → 添加好友 → 扫一扫 → the scanned uuid → ScanLogin. */
    private static Activity scanWebLogin(String uuid) {
        MainActivity main = open(logIn(USER, PASSWORD));
        click(main, R.id.rl_message);
        ViewGroup titleBar = find(main.getWindow().getDecorView(), EaseTitleBar.class);
        // Every ImageView child of the title bar is tapped, and the popup read next is the latest
        // one shown.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            if (titleBar.getChildAt(i) instanceof ImageView) {
                tap(titleBar.getChildAt(i)); // the "+" menu
            }
        }
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.tv_add_friend));
        Activity addFriend = open(nextScreen());
        click(addFriend, R.id.rl_qrcode);
        Activity capture = open(nextScreen());
        // The uuid stands in for the web page's scanned code.
        find(capture.getWindow().getDecorView(), EditText.class).setText(uuid);
        clickText(capture, "确定");
        return open(nextScreen());
    }

    @Test
    public void webLoginIsApprovedByScanningItsCode() {
        // Each web-login test uses its own uuid, so their web_logins rows stay apart.
        String uuid = "5c1f0e9a7b3d4c2e8f6a1b0d9e7c3a51";
        Activity scan = scanWebLogin(uuid);
        click(scan, R.id.btn_confirm);
        waitFor(scan::isFinishing);
        assertEquals("登录成功！", lastToast());
        JsonObject login = server.store().find("web_logins", "uuid", uuid);
        // Approval marks the row status "1", with the seeded user's id and a non-empty token.
        assertEquals("1", login.get("status").getAsString());
        assertEquals("1", login.get("user_id").getAsString());
        assertFalse(login.get("token").getAsString().isEmpty());
    }

    @Test
    public void cancelledWebLoginCannotBeApprovedLater() {
        String uuid = "8e2b4d6f0a1c3e5f7a9b1c3d5e7f9a2b";
        Activity scan = scanWebLogin(uuid);
        click(scan, R.id.btn_cancel);
        waitFor(scan::isFinishing);
        assertEquals("已取消登录！", lastToast());
        // Cancelling marks the row status "2".
        assertEquals("2", server.store().find("web_logins", "uuid", uuid).get("status").getAsString());

        // The same screen is opened again with the cancelled uuid, as a later scan of the same
        // code would open it.
        Activity again = open(new Intent(scan, scan.getClass()).putExtra("uuid", uuid));
        click(again, R.id.btn_confirm);
        waitFor(again::isFinishing);
        assertEquals("二维码超时，登陆失败，请刷新页面！", lastToast());
        // The late approval gets the timeout toast, and the server issues no token.
        assertFalse(server.store().find("web_logins", "uuid", uuid).has("token"));
    }
}
