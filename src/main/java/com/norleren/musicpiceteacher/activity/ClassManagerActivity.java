/*
 * Lists the teacher's classes from the shared profile and sends adding, editing and deleting
 * through ClassEditActivity. The list adapter wraps the profile's own classes list, so results
 * from the editor are applied directly to that list and the adapter is then notified. Adds come
 * back under REQUEST_ADD_CLASS and are appended at the end. Edits and deletions come back under
 * REQUEST_EDIT_CLASS, keyed by the list index that the editor echoes.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.adapter.ClassAdapter;
import com.norleren.musicpiceteacher.model.ClassItem;

import java.util.ArrayList;
import java.util.Arrays;

public class ClassManagerActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private ArrayList<ClassItem> classes;
    private ClassAdapter adapter;
    private ImageView backButton;
    private TextView addText;

    public static final int REQUEST_EDIT_CLASS = 101;
    public static final int REQUEST_ADD_CLASS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manager);
        initViews();
        bindListeners();
        loadClasses();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        addText = (TextView) findViewById(R.id.tv_title_right);
        addText.setVisibility(View.VISIBLE);
        addText.setText("添加");
        listView = (ListView) findViewById(R.id.lv);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        addText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Without a profile, classes and adapter stay null and the list stays empty.
     */
    private void loadClasses() {
        if (TeacherContext.getInstance().getTeacherProfile() != null) {
            // This is the profile's list object itself, so changes made here are seen by anything
            // else that reads the profile's classes field.
            classes = TeacherContext.getInstance().getTeacherProfile().classes;
            adapter = new ClassAdapter(this, classes);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {
            // Index -1 tells the editor this is a new class; it gets placeholder subject and intro
            // text and a single default teaching type.
            ClassEditActivity.start(this, -1, "添加课程", "未填写", 0, new String[]{"学生上门"}, "未填写", REQUEST_ADD_CLASS);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassItem classItem = classes.get(position);
        // The stored price is divided by 100 and truncated to an int for the editor, so 15050
        // becomes 150. The class name is passed in as the editor's intro.
        ClassEditActivity.start(this, position, "修改课程", classItem.subjectName,
                (int) (classItem.price / 100), classItem.teachTypes, classItem.className, REQUEST_EDIT_CLASS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_CLASS) {
                // A new class takes the editor's single price (in yuan) for each of its types.
                ClassItem classItem = new ClassItem();
                classItem.subjectName = data.getStringExtra("subjet");
                // Converts back by multiplying by 100, so 150 from the editor is stored as 15000.
                classItem.price = data.getIntExtra("price", 0) * 100L;
                classItem.teachTypes = data.getStringArrayExtra("teach_type");
                classItem.prices = new long[classItem.teachTypes.length];
                Arrays.fill(classItem.prices, classItem.price);
                classItem.className = data.getStringExtra("teach_intro");
                classes.add(classItem);
                adapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_EDIT_CLASS) {
                boolean isDelete = data.getBooleanExtra("is_del", false);
                // The editor echoes the index it was given, which is the position in classes.
                int index = data.getIntExtra("index", 0);

                if (isDelete) {//删除
                    classes.remove(index);
                } else {
                    // Only the intro (stored as className) and the teaching types are copied back
                    // from an edit; price and subject in the list stay as they were.
                    classes.get(index).className = data.getStringExtra("teach_intro");
                    classes.get(index).teachTypes = data.getStringArrayExtra("teach_type");
                }
                adapter.notifyDataSetChanged();
            }

        }

    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ClassManagerActivity.class);
        activity.startActivity(intent);
    }

}
