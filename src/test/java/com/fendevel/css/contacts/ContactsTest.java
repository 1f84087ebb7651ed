/*
 * Drives the app's contact screens under Robolectric and checks each result twice: on screen, and
 * in the server's store through server.store(). Helpers build the path in order: homeOf signs in,
 * addressBook opens the address-list tab, and profile taps a friend's row and waits for their
 * PersonDetail. friendRequest uses asUser to act as another chat account, so requests are already
 * waiting when the seeded user signs in. The PhoneContacts provider is registered per test, before
 * the phone-contacts screen opens. One test edits a store record and puts it back in a finally
 * block.
 */
package com.fendevel.css.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMContactManager;
import com.fendevel.R;
import com.fendevel.css.MainActivity;
import com.fendevel.css.addresslist.AddFriend;
import com.fendevel.css.addresslist.NewMessage;
import com.fendevel.css.addresslist.OtherHistoryProject;
import com.fendevel.css.addresslist.PersonDetail;
import com.fendevel.css.addresslist.PersonDetailByPhone;
import com.fendevel.css.addresslist.SearchFriends;
import com.fendevel.css.ui.Login;
import com.fendevel.util.DesUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding people, friend requests, profiles, the address book, a person's projects, scanner and phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ContactsBase {

    /** The device's contacts (content://com.android.contacts/data/phones): one entry. */
    public static class PhoneContacts extends ReadOnlyProvider {
        /**
         * Ignores the uri, selection, arguments and sort order. It always returns the caller's
         * projection with one row of two values, filled into the columns in order.
         * MatrixCursor.addRow throws if the projection does not have exactly two columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"黄蕾", "+86 138-0000-0501"});
            return c;
        }
    }

    // ---- helpers ----

    /** Another user (chat id) asks `to` to be friends, from their own phone. */
    private static void friendRequest(String from, String to) {
        // asUser signs out, signs in as `from`, runs the step, then signs out again. The checked
        // exception from addContact is rethrown as an AssertionError, because the Supplier cannot
        // throw checked exceptions; this fails the test and keeps the cause.
        asUser(from, () -> {
            try {
                EMContactManager.getInstance().addContact(to, "加个好友吧");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return null;
        });
    }

    /**
     * Only switches to the address-list tab and does not wait for its rows. Callers wait for the
     * content they need.
     */
    private static MainActivity addressBook(String user) {
        MainActivity main = homeOf(user);
        click(main, R.id.rl_addresslist);
        return main;
    }

    /** The seeded user's address book, showing the seeded friends. */
    private static MainActivity addressBook() {
        // Waits for a seeded friend's row so the list is loaded before any clickRow or count is
        // taken.
        MainActivity main = addressBook(USER);
        waitFor(() -> shows(main.findViewById(R.id.lv_addresslist), "刘洋"));
        return main;
    }

    /**
     * clickRow already waits for the row. The second wait is for the profile screen, which fills
     * in the name after it opens.
     */
    private static PersonDetail profile(MainActivity main, String name) {
        clickRow(main.findViewById(R.id.lv_addresslist), name);
        PersonDetail detail = open(nextScreen());
        waitFor(() -> shows(detail, name));
        return detail;
    }

    /**
     * Goes through the 消息 tab, the "+" title icon and the popup menu's 添加好友 entry.
     */
    private static AddFriend addFriend() {
        return fromMenu(homeOf(USER), R.id.tv_add_friend);
    }

    /**
     * Types the text exactly as given and returns the card screen without waiting. Callers wait
     * for the person's name.
     */
    private static PersonDetailByPhone findByPhone(String text) {
        AddFriend add = addFriend();
        type(add, R.id.et_input_phone_number, text);
        click(add, R.id.btn_addfriend);
        return open(nextScreen());
    }

    /** 我的, 设置, 退出登录, 确定: back on the login screen. */
    private static void logOut(MainActivity main) {
        // Sign-out starts from the 我的 tab, where the setting entry lives.
        click(main, R.id.rl_my);
        click(main, R.id.rl_setting);
        Activity setting = open(nextScreen());
        click(setting, R.id.btn_exit);
        // In this confirm dialog the negative button is the one that goes on with the sign-out.
        // The check that follows expects the login screen to be started next.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Login.class.getName(), nextScreen().getComponent().getClassName());
    }

    /**
     * A friendship may be stored in either direction, so both orders are checked. For example,
     * isFriend(1, 401) is true for a record with user_id 401 and friend_user_id 1.
     */
    private static boolean isFriend(int a, int b) {
        for (JsonObject f : server.store().all("friends")) {
            int u = f.get("user_id").getAsInt();
            int v = f.get("friend_user_id").getAsInt();
            if ((u == a && v == b) || (u == b && v == a)) return true;
        }
        return false;
    }

    private static boolean visible(Activity a, int id) {
        // Both INVISIBLE and GONE count as not visible. An id missing from the layout makes
        // findViewById return null and this throws.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- jobs ----

    /** A phone number typed in 添加好友 opens that person's card; an empty search or an unknown number is refused. */
    @Test
    public void findPersonByPhone() {
        AddFriend add = addFriend();
        // Input that is only whitespace counts as empty. It must be refused with a toast and start
        // no screen.
        type(add, R.id.et_input_phone_number, "   ");
        click(add, R.id.btn_addfriend);
        toasted("请输入搜索信息");
        assertNull(shadowOf(add).getNextStartedActivity());
        type(add, R.id.et_input_phone_number, "13999999999");
        click(add, R.id.btn_addfriend);
        // An unknown number still opens the card screen. That screen then shows the toast and
        // finishes itself.
        PersonDetailByPhone unknown = open(nextScreen());
        waitFor(unknown::isFinishing);
        toasted("该用户不存在");

        // The spaces around the number must be trimmed, since the card is expected to be found.
        type(add, R.id.et_input_phone_number, " 13800000501 ");
        click(add, R.id.btn_addfriend);
        PersonDetailByPhone card = open(nextScreen());
        waitFor(() -> shows(card, "黄蕾"));
        assertTrue(shows(card, "华南工程监理有限公司"));
        // A stranger's card offers 加为好友 but not 发消息.
        assertTrue(visible(card, R.id.btn_addfriend_person_detail));
        assertFalse(visible(card, R.id.btn_sendmessage_person_detail));
    }

    /** 加为好友 on a stranger's card sends a request that reaches them when they next sign in. */
    @Test
    public void sendFriendRequest() {
        MainActivity main = homeOf(USER);
        AddFriend add = fromMenu(main, R.id.tv_add_friend);
        type(add, R.id.et_input_phone_number, "13800000502");
        click(add, R.id.btn_addfriend);
        PersonDetailByPhone card = open(nextScreen());
        waitFor(() -> shows(card, "吴斌"));
        click(card, R.id.btn_addfriend_person_detail);
        toasted("申请已发送");
        assertTrue(card.isFinishing());

        // 张伟 signs out; 吴斌 signs in on this phone: the request is waiting under 新的朋友
        logOut(main);
        // Signs in with the phone number as the account. The badge beside 新的朋友 must count the
        // single request.
        MainActivity theirs = addressBook("13800000502");
        waitFor(() -> shows(theirs.findViewById(R.id.tv_new_friends_point), "1"));
        click(theirs, R.id.rl_new_friends);
        NewMessage requests = open(nextScreen());
        waitFor(() -> shows(requests, "张伟申请加为好友"));
    }

    /** Requests from two people: one agreed (the server records the friendship), one refused. */
    @Test
    public void answerFriendRequests() {
        // Both requests are sent before the seeded user signs in, so the badge must show 2 on
        // first load.
        friendRequest("401", "1");
        friendRequest("402", "1");
        MainActivity main = addressBook(USER);
        waitFor(() -> shows(main.findViewById(R.id.tv_new_friends_point), "2"));
        click(main, R.id.rl_new_friends);
        NewMessage requests = open(nextScreen());
        waitFor(() -> shows(requests, "赵敏申请加为好友") && shows(requests, "孙浩申请加为好友"));

        // Agreeing must write the friendship to the server. Refusing must leave no record and only
        // change the row's label.
        answer(requests, "赵敏", R.id.tv_agree);
        toasted("添加好友成功");
        assertTrue(isFriend(1, 401));
        answer(requests, "孙浩", R.id.tv_notagree);
        waitFor(() -> shows(requests, "我已经同意") && shows(requests, "我已经拒绝"));
        assertFalse(isFriend(1, 402));
    }

    private static void answer(NewMessage requests, String name, int button) {
        // find returns the text view of the request line. Its parent is the row that holds both
        // the agree and refuse buttons.
        View row = (View) find(requests.getWindow().getDecorView(), name + "申请加为好友").getParent();
        tap(row.findViewById(button));
        // Runs the work the button's handler posted to the main looper before the caller checks
        // toasts or text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A friend's profile from the address book, and the screens it leads to. */
    @Test
    public void viewContactProfile() {
        // For a friend, the profile shows 发消息 and hides 加为好友: the reverse of a stranger's card.
        PersonDetail detail = profile(addressBook(), "刘洋");
        assertTrue(visible(detail, R.id.btn_sendmessage_person_detail));
        assertFalse(visible(detail, R.id.btn_addfriend_person_detail));

        click(detail, R.id.rl_personal_msg_evaluate);
        Activity info = open(nextScreen());
        assertTrue(shows(info, "刘洋") && shows(info, "示范区建设工程安全监督站"));
        // The evaluation screen and the project-history screen receive the friend's id under keys
        // of different case. Each assertion reads the key its own screen uses.
        click(detail, R.id.rl_history_evaluate);
        assertEquals("4", nextScreen().getStringExtra("otheruserid"));
        click(detail, R.id.rl_history_project);
        Intent projects = nextScreen();
        assertEquals(OtherHistoryProject.class.getName(), projects.getComponent().getClassName());
        assertEquals("4", projects.getStringExtra("otherUserId"));
    }

    /** 二维码名片 pops up a QR code of the person's card link. */
    @Test
    public void showQrCard() throws Exception {
        PersonDetail detail = profile(addressBook(), "陈静");
        click(detail, R.id.other_personnal_details_qrcode);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Takes the bitmap shown in the popup's image view and decodes it with ZXing's
        // QRCodeReader.
        Bitmap qr = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.imageview)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, with the width as stride. That is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected link is a fixed prefix followed by DesUtils.encryptDES of the friend's user
        // id.
        assertEquals("http://www.qrshow.example/show/" + DesUtils.encryptDES("5", "CHANGEME"), link);
    }

    /** Points the scanner (opened by the intent) at a code with this text. */
    private static Activity scan(Intent intent, String text) {
        // The scanner screen, as run here, takes the code's text in a text field and a 确定 button
        // instead of from a camera.
        Activity scanner = open(intent);
        EditText input = findFirst(scanner.getWindow().getDecorView(), EditText.class, null);
        input.setText(text);
        clickText(scanner, "确定");
        return scanner;
    }

    /** Deleting a friend removes the friendship on the server and from the address book. */
    @Test
    public void deleteFriend() {
        MainActivity main = addressBook();
        // addressBook only waits for a different friend, so this waits for this friend's row too
        // before opening the profile.
        waitFor(() -> shows(main.findViewById(R.id.lv_addresslist), "杨磊"));
        PersonDetail detail = profile(main, "杨磊");
        click(detail, R.id.btn_deletefriends_person_detail);
        waitFor(detail::isFinishing);
        toasted("删除成功");
        // The friendship must be gone from the server in both directions.
        assertFalse(isFriend(1, 6));
        View friends = main.findViewById(R.id.lv_addresslist);
        // The list must be reloaded: the other friends stay, and the deleted one is gone.
        waitFor(() -> shows(friends, "刘洋") && !shows(friends, "杨磊"));
    }

    /** A friend who has given no name still has a row in the address book, beside the named ones. */
    @Test
    public void friendWithoutNameIsListed() {
        // The store record is edited in place and read directly by the app's requests. The
        // original name is saved first.
        JsonObject friend = server.store().user(5);
        String name = friend.get("name").getAsString();
        friend.addProperty("name", "");
        try {
            MainActivity main = addressBook();
            // Counts the friend records that include user 1 in either direction. The address list
            // must show exactly that many rows, so a friend with an empty name is not dropped. For
            // example, four such records mean four rows.
            int friends = 0;
            for (JsonObject f : server.store().all("friends")) {
                if (f.get("user_id").getAsInt() == 1 || f.get("friend_user_id").getAsInt() == 1) friends++;
            }
            assertEquals(friends, ((ListView) main.findViewById(R.id.lv_addresslist)).getCount());
        } finally {
            // Restored in finally so later tests see the name even when the assertion fails.
            friend.addProperty("name", name);
        }
    }

    /** Typing part of a name in the search shows the matching friend; a tap opens their profile. */
    @Test
    public void searchFriendList() {
        MainActivity main = addressBook();
        click(main, R.id.rl_search_addresslist);
        SearchFriends search = open(nextScreen());
        // A single character is enough to search. The matches appear in a popup whose content view
        // is itself the ListView.
        type(search, R.id.et_search, "陈");
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) dropdown.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // The adapter count is set at once, but the row view exists only after layout. The wait
        // makes getChildAt(0) non-null before it is clicked.
        waitFor(() -> list.getChildCount() == 1);
        assertReachable(list.getChildAt(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextScreen();
        assertEquals(PersonDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("otherUserId"));
        // Picking a result opens that friend's profile and closes the search screen.
        assertTrue(search.isFinishing());
    }

    /** A person's ongoing and finished projects, and the parties of one of them. */
    @Test
    public void personsProjectsAndParties() {
        PersonDetailByPhone card = findByPhone("13800000501");
        // The card screen loads the person after it opens, so the later click needs the name shown
        // first.
        waitFor(() -> shows(card, "黄蕾"));
        click(card, R.id.rl_history_project);
        OtherHistoryProject projects = open(nextScreen());
        waitFor(() -> shows(projects, "滨海大道综合管廊工程"));
        // an ongoing project shows its planned end
        assertTrue(shows(projects, "2027-12-31 00:00"));
        // The list opens on ongoing projects, so a finished project is not shown yet.
        assertFalse(shows(projects, "前海片区道路改造工程"));
        // The button switches to finished projects, which replace the ongoing ones.
        click(projects, R.id.btn_history_project);
        waitFor(() -> shows(projects, "前海片区道路改造工程") && !shows(projects, "滨海大道综合管廊工程"));

        // The project name's parent is its row. That row's third layout opens the parties of the
        // project.
        View row = (View) find(projects.getWindow().getDecorView(), "前海片区道路改造工程").getParent();
        tap(row.findViewById(R.id.pro_item2_layout3));
        Activity parties = open(nextScreen());
        waitFor(() -> shows(parties, "监理单位:华南工程监理有限公司"));
        assertTrue(shows(parties, "施工单位:滨海建工集团有限公司"));
    }

    /** 扫一扫 reads a person's card; 手机通讯录 lists the phone's contacts and looks one up. */
    @Test
    public void scannerAndPhoneContacts() {
        // Registers PhoneContacts under the contacts authority and grants READ_CONTACTS before the
        // contacts screen reads the device's contacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddFriend add = addFriend();

        click(add, R.id.rl_mail);
        Activity contacts = open(nextScreen());
        // The number comes from PhoneContacts' single row. Tapping it looks the number up and
        // opens the card of a person who is not a friend.
        clickText(contacts, "13800000501");
        PersonDetailByPhone card = open(nextScreen());
        waitFor(() -> shows(card, "黄蕾"));

        // The add screen is still open, so its scan entry can be used next.
        click(add, R.id.rl_qrcode);
        // Encodes the card link of user 4, who is a friend. The scan opens a full PersonDetail,
        // not the card screen.
        scan(nextScreen(), "http://www.qrshow.example/show/" + DesUtils.encryptDES("4", "CHANGEME"));
        PersonDetail scanned = open(nextScreen());
        waitFor(() -> shows(scanned, "刘洋"));
    }

    /** Without access to the contacts it asks for it, and the list stays empty. */
    @Test
    public void phoneContactsNeedPermission() {
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // Denied here, so the screen must ask for the permission and must not list the provider's
        // row.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        AddFriend add = addFriend();
        click(add, R.id.rl_mail);
        Activity contacts = open(nextScreen());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shows(contacts, "没有联系人"));
        assertFalse(shows(contacts, "13800000501"));
    }
}
