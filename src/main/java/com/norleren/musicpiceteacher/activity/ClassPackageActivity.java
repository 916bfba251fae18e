/*
 * Shows the teacher's class packages and lets the user add, edit and delete them. Loading is a
 * two-step chain: the package list is fetched first, and if it is not empty the subject catalog is
 * fetched with this activity as the callback. That callback fills in missing subject names on the
 * profile's classes before handing them to the adapter. A single loading dialog stays up across
 * both requests and closes on an empty list, on either error, or when the subjects arrive. Adding
 * starts from the list header; edit and delete come from row buttons whose tag holds the package
 * index, and results from EditClassPackageActivity update the local list.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.adapter.PackageAdapter;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.CatalogRepository;
import com.norleren.musicpiceteacher.api2.TeacherApi;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.model.ClassPackage;
import com.norleren.musicpiceteacher.model.Subject;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassPackageActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ArrayList<Subject>> {

    /**
     * Both codes are passed to EditClassPackageActivity and told apart in onActivityResult.
     */
    public static final int REQUEST_ADD_PACKAGE = 0;
    public static final int REQUEST_EDIT_PACKAGE = 1;

    private ImageView backButton;
    private ListView listView;
    private TextView titleText;
    private PackageAdapter packageAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Shown when there are no packages, and hidden again once one is added.
     */
    private View emptyView;

    /**
     * The profile's classes; onSuccess fills in subject names that are missing on them.
     */
    private List<ClassItem> teacherClasses;
    private List<ClassPackage> packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_package);
        initViews();
        bindListeners();
        loadPackages();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        listView = (ListView) findViewById(R.id.lv);
        emptyView = findViewById(R.id.rl_null);
        titleText.setText("课时套餐");
        // The header takes position 0 of the list, and onItemClick treats a tap on it as "add
        // package". It is inflated against the list without being attached so it can be added as a
        // header.
        View titleView = LayoutInflater.from(this).inflate(R.layout.layout_class_package_title, listView, false);
        listView.addHeaderView(titleView);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void loadPackages() {
        packages = new ArrayList<>();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
        // The adapter wraps the same packages list that the callbacks later refill and edit, and
        // it reports row button clicks to this activity's onClick.
        packageAdapter = new PackageAdapter(this, packages);
        packageAdapter.setActionListener(this);
        listView.setAdapter(packageAdapter);
        teacherClasses = TeacherContext.getInstance().getTeacherProfile().classes;
        new TeacherApi().getClassPackages(new ResponseCallback<ArrayList<ClassPackage>>() {

            @Override
            public void onSuccess(ArrayList<ClassPackage> result) {
                // Refills the list in place so the adapter keeps holding the same list object.
                packages.clear();
                packages.addAll(result);

                // With no packages the subject lookup is skipped, so the dialog has to be closed
                // here.
                if (result.size() == 0) {
                    loadingDialog.dismiss();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Passes this activity as the callback, so its onSuccess and onError handle
                    // the subject list; the dialog stays open until then.
                    new CatalogRepository().loadSubjects(ClassPackageActivity.this);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                UiHelper.getInstance().showToast(msg);
            }
        });
    }

    // Finds the name of child subject ids[1] under a parent subject with id ids[0]
    private String findClassName(ArrayList<Subject> subjects, int[] ids) {
        // Returns "" when subjects is null or no parent/child pair matches; ids[1] is read only
        // after a parent matches ids[0].
        if (subjects != null) {
            for (int i = 0; i < subjects.size(); i++) {
                Subject subject = subjects.get(i);
                if (subject.subjectId == ids[0]) {
                    for (Subject child : subject.subjects) {
                        if (child.subjectId == ids[1]) {
                            return child.name;
                        }
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.ll_edit) {
            // The row button's tag is read as the package's index in packages.
            int index = (int) view.getTag();
            ClassPackage pkg = packages.get(index);
            // Joins the class ids with a trailing comma, so ids 3 and 8 give "3,8,";
            // onActivityResult splits this back with split(","), which drops the trailing empty
            // entry.
            StringBuffer classIdsBuffer = new StringBuffer();
            int numClasses = 0;
            if (pkg.classIds != null) {
                numClasses = pkg.classIds.length;
                for (int i = 0; i < numClasses; i++) {
                    classIdsBuffer.append(pkg.classIds[i]).append(",");
                }
            }
            // The index is passed along so the editor's result can say which package to update.
            EditClassPackageActivity.start(this, numClasses, pkg.packageName, pkg.packageId, pkg.quantity, pkg.discount, pkg.classes, classIdsBuffer.toString(), index, REQUEST_EDIT_PACKAGE);
        } else if (id == R.id.ll_del) {
            final int position = (int) view.getTag();
            UiHelper.getInstance().showConfirmDialog(this, "删除课时套餐", "确定要删除该课时套餐吗？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    final LoadingDialog loadingDialog = new LoadingDialog(ClassPackageActivity.this);
                    loadingDialog.setMessage("正在删除");
                    loadingDialog.show();
                    // position is captured at click time and used both for the server id and for
                    // the local removal after success.
                    new TeacherApi().deleteClassPackage(packages.get(position).packageId, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            loadingDialog.dismiss();
                            // The package is removed locally only after the server confirms, and
                            // the empty view comes back when the last one goes.
                            packages.remove(position);
                            if (packages.size() == 0) emptyView.setVisibility(View.VISIBLE);
                            packageAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            loadingDialog.dismiss();
                            UiHelper.getInstance().showToast(msg);
                        }
                    });

                }

                @Override
                public void onCancel() {

                }
            });

        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ClassPackageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {//头
            // A header tap opens the editor for a new package, with no name, id or classes, a
            // discount of 10f and index 0.
            EditClassPackageActivity.start(this, 0, null, null, 0, 10f, null, null, 0, REQUEST_ADD_PACKAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every field is read up front under the keys the editor returns; results that are not OK
        // leave the list unchanged.
        if (resultCode == RESULT_OK) {
            String packageName = data.getStringExtra("name");
            int packageIndex = data.getIntExtra("index", -1);
            String packageId = data.getStringExtra("id");
            int classNumber = data.getIntExtra("class_number", 0);
            float discount = data.getFloatExtra("discount", 0);
            String classes = data.getStringExtra("classes");
            String classIds = data.getStringExtra("class_ids");
            //修改
            if (requestCode == REQUEST_EDIT_PACKAGE) {
                // An edit replaces every field of the package at the returned index, including its
                // id.
                ClassPackage pk = packages.get(packageIndex);
                pk.packageName = packageName;
                pk.packageId = packageId;
                pk.quantity = classNumber;
                pk.discount = discount;
                pk.classes = classes;
                if (classIds != null) {
                    // split(",") turns "3,8," into two ids; a null string clears the ids.
                    pk.classIds = classIds.split(",");
                } else {
                    pk.classIds = null;
                }
            } else if (requestCode == REQUEST_ADD_PACKAGE) {
                ClassPackage pkg = new ClassPackage();
                pkg.packageName = packageName;
                pkg.packageId = packageId;
                pkg.quantity = classNumber;
                pkg.discount = discount;
                pkg.classes = classes;
                if (classIds != null) {
                    pkg.classIds = classIds.split(",");
                } else {
                    pkg.classIds = null;
                }

                packages.add(pkg);
                // Once a package is added, the list can no longer be empty.
                emptyView.setVisibility(View.GONE);
            }
            packageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(ArrayList<Subject> subjects) {
        loadingDialog.dismiss();
        for (int i = 0; i < teacherClasses.size(); i++) {
            ClassItem item = teacherClasses.get(i);
            // Only classes with a missing or empty subject name are looked up, using their
            // subjectIds pair of parent and child id; when nothing matches, the name becomes "".
            if (item.subjectName == null || item.subjectName.length() == 0) {//为空, 再去取名称
                item.subjectName = findClassName(subjects, item.subjectIds);
            }

        }
        packageAdapter.setClasses(teacherClasses);
    }

    @Override
    public void onError(int code, String msg) {
        // Prefixing "" turns a null message into the text "null" instead of passing null on.
        UiHelper.getInstance().showToast("" + msg);
        loadingDialog.dismiss();
    }
}
