/*
 * Lets the user pick phone contacts and send them the typed text as SMS. init loads every contact
 * into the shared contacts list of maps (keys "name", "isSelected", and "number" when the contact
 * has a phone), binds it to a ContactAdapter and wires the buttons. Row clicks and the all, invert
 * and none buttons change "isSelected" in place, and setShareable then enables the share button
 * only while at least one entry is selected. Sending splits the text once into SMS parts and sends
 * them to each selected contact that has a number.
 */
package com.ralsarex.offload.ui.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.offload.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(5)
public class ShareActivity extends Activity implements View.OnClickListener {

    EditText etContent;
    ListView lvContact;
    Button btnShare;
    Button btnShareResult;
    Button btnCancel;
    Button btnSelectAll;
    Button btnSelectReverse;
    Button btnSelectNone;

    /**
     * Each map must hold a Boolean "isSelected"; setShareable and sendSMS unbox it, so a map
     * without it fails with a NullPointerException.
     */
    List<Map<String, Object>> contacts;
    ContactAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        init();
    }

    private void init() {
        // 生成数据
        contacts = new ArrayList<Map<String, Object>>();
        // Fills contacts before the adapter is built below, so the list starts with every contact
        // and none selected.
        getContact();

        // 初始化基础数据
        etContent = (EditText) findViewById(R.id.et_content);
        lvContact = (ListView) findViewById(R.id.lv_contact);
        btnShare = (Button) findViewById(R.id.btn_share);
        btnShareResult = (Button) findViewById(R.id.btn_share_result);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectReverse = (Button) findViewById(R.id.btn_select_reverse);
        btnSelectNone = (Button) findViewById(R.id.btn_select_none);
        btnShare.setOnClickListener(this);
        btnShareResult.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnSelectReverse.setOnClickListener(this);
        btnSelectNone.setOnClickListener(this);
        // 设置list
        adapter = new ContactAdapter(this, contacts);
        lvContact.setAdapter(adapter);
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox on the row view is toggled directly and its new state copied into
                // the backing map, keeping view and data in step without notifying the adapter.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_check);
                cb.toggle();
                contacts.get(position).put("isSelected", cb.isChecked());
                setShareable();
            }
        });
        // Runs once after setup so the share button starts disabled when nothing is selected,
        // including when there are no contacts.
        setShareable();
    }

    /**
     * Returns at the first selected entry; an empty list falls through and disables the button.
     * The isEnabled checks avoid redundant setEnabled calls.
     */
    void setShareable() {
        // 是否有选中的联系人 来屏蔽 发送 按钮
        for (Map<String, Object> map : contacts) {
            if ((Boolean) map.get("isSelected")) {
                if (!btnShare.isEnabled()) {
                    btnShare.setEnabled(true);
                }
                return;
            }
        }
        if (btnShare.isEnabled()) {
            btnShare.setEnabled(false);
        }
    }

    private void getContact() {
        ContentResolver cr = getContentResolver();
        // Contacts are sorted by presence status; each row then runs a separate phone query by
        // contact _ID, so loading costs one extra query per contact.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.CONTACT_PRESENCE);
        if (cursor.moveToFirst()) {
            do {
                int nameIndex = cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("nameIndex", nameIndex);
                map.put("name", cursor.getString(nameIndex));
                map.put("isSelected", false);
                // 联系人的号码, 没有号码时不放"number"
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[] { cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)) }, null);
                // Only the first phone row is used, so a contact with several numbers is sent to
                // just one of them.
                if (phones.moveToFirst()) {
                    map.put("number", phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                phones.close();
                contacts.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // 用于自定义测试
    private void testData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "联系人1");
        map.put("isSelected", false);
        contacts.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "联系人2");
        map.put("isSelected", true);
        contacts.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "联系人3");
        map.put("isSelected", false);
        contacts.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "联系人4");
        map.put("isSelected", false);
        contacts.add(map);
    }

    // 用于分享
    private void sendSMS() {
        String content = etContent.getText().toString();
        SmsManager sm = SmsManager.getDefault();
        // divideMessage splits the text into parts that each fit one SMS; the same part list is
        // reused for every recipient.
        ArrayList<String> contents = sm.divideMessage(content);
        Log.d("SendMessage", "联系人数量" + contacts.size());
        Log.d("SendMessage", "发送短信条数为" + contents.size());
        int count = 0;
        for (Map<String, Object> map : contacts) {
            if ((Boolean) map.get("isSelected")) {
                System.out.println(map.get("name"));
                // Selected contacts without a number are skipped but still counted, so the logged
                // count is of selected contacts, not of messages sent.
                if (map.get("number") != null) {
                    sm.sendMultipartTextMessage((String) map.get("number"), null, contents, null, null);
                }
                count++;
            }
        }
        Log.d("SendMessage", "发送的用户数" + count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // The button is disabled before sending; setShareable at the end of onClick
                // enables it again while any contact is still selected.
                if (btnShare.isEnabled()) {
                    btnShare.setEnabled(false);
                }
                sendSMS();
                break;
            case R.id.btn_share_result:
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_select_all:
                for (Map<String, Object> map : contacts) {
                    map.put("isSelected", true);
                }
                // Redraws rows so the checkboxes match the maps updated in the loop above.
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_select_reverse:
                for (Map<String, Object> map : contacts) {
                    // With selections [true, false, false] this yields [false, true, true].
                    if (!(Boolean) map.get("isSelected")) {
                        map.put("isSelected", true);
                    } else {
                        map.put("isSelected", false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_select_none:
                for (Map<String, Object> map : contacts) {
                    map.put("isSelected", false);
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // Runs after every button, so the share button state always follows the current selection.
        setShareable();
    }
}
