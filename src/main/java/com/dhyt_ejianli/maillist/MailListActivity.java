/*
 * Lists the device's phone contacts in a layout built in code, and opens the person lookup screen
 * with the number of the tapped contact. onCreate builds a title, an empty-state text and a list
 * whose adapter starts empty. It loads contacts at once if READ_CONTACTS is already granted;
 * otherwise it requests the permission, and onRequestPermissionsResult loads them once it is
 * granted. loadContacts fills phones and the adapter together and in the same order, so a row's
 * position is also the index of its normalized number.
 */
package com.dhyt_ejianli.maillist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.css.addresslist.PersonDetailByPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录: 列出手机联系人及号码, 点击后按手机号查找该用户(PersonDetailByPhone)。
 */
public class MailListActivity extends Activity {
    private static final int REQUEST_CONTACTS = 1;

    private ArrayAdapter<String> adapter;
    /**
     * Holds the digits-only number for each adapter row at the same index; onItemClick relies on
     * this match to turn a tapped position into a number.
     */
    private final List<String> phones = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 12 dp converted to pixels, e.g. a density of 2.0 gives 24 px of padding on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tv_title = new TextView(this);
        tv_title.setText("手机通讯录");
        tv_title.setTextSize(18);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(pad, pad, pad, pad);
        layout.addView(tv_title);

        TextView tv_empty = new TextView(this);
        tv_empty.setText("没有联系人");
        tv_empty.setGravity(Gravity.CENTER);
        tv_empty.setPadding(pad, pad, pad, pad);
        layout.addView(tv_empty);

        ListView lv_contacts = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lv_contacts.setAdapter(adapter);
        // The empty text shows whenever the adapter has no rows, including while permission is
        // pending or after it is refused.
        lv_contacts.setEmptyView(tv_empty);
        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MailListActivity.this, PersonDetailByPhone.class);
                // Sends the normalized number under the "otherUserId" key, which is correct only
                // while phones and the adapter rows stay aligned.
                intent.putExtra("otherUserId", phones.get(position));
                startActivity(intent);
            }
        });
        // A height of 0 with weight 1 lets the list take whatever vertical space the two text
        // views leave.
        layout.addView(lv_contacts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // The answer arrives in onRequestPermissionsResult; if the user refuses, nothing is
            // loaded and the empty text stays.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission was requested; an empty
        // grantResults array, as from a cancelled request, loads nothing.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /** 读取联系人姓名和号码, 号码只保留数字并去掉 86 国家码 */
    private void loadContacts() {
        // Both are cleared together so a second load neither duplicates rows nor shifts numbers
        // against their rows.
        phones.clear();
        adapter.clear();
        // The query returns one row per stored phone number, sorted by display name, so a contact
        // with two numbers appears twice.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // When the provider returns no cursor, the cleared list stays empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // Keeps digits only, e.g. "+86 138-0013-8000" becomes "8613800138000", which is 13
                // digits long.
                number = number.replaceAll("[^0-9]", "");
                // Only a 13-digit value that starts with 86 loses those two digits, so
                // "8613800138000" becomes "13800138000", while an 11-digit number that happens to
                // start with 86 is kept whole.
                if (number.length() == 13 && number.startsWith("86")) {
                    number = number.substring(2);
                }
                // A number with no digits at all is skipped, so no blank entry reaches either
                // list.
                if (number.length() == 0) {
                    continue;
                }
                phones.add(number);
                // Each row shows the name and the number on two lines; a missing name leaves the
                // first line empty.
                adapter.add((name == null ? "" : name) + "\n" + number);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
    }
}
