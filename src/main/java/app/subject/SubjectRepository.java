/*
 * Keeps the subject list in a local LitePal table that is refreshed from the subject API, and
 * answers lookups from it: names by subject code, the full list without "ZI", and the current
 * subject, whose code is kept in shared preferences. With an empty table the lookups return an
 * empty name, an empty list or the default subject.
 */
package app.subject;

import android.text.TextUtils;

import com.melrato.app.activity.App;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.subject.SubjectListResponse;

import app.api.SubjectApi;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.SpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Subscriber;

public class SubjectRepository {

    public static void refreshSubjects() {
        ApiClient.getRetrofit().create(SubjectApi.class).getSubjectList()
                .compose(RxSchedulers.<SubjectListResponse>applySchedulers())
                .subscribe(new Subscriber<SubjectListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SubjectListResponse response) {
                        // Only a response with code 1 replaces the table, and it deletes every row
                        // first; other codes and network errors (ignored in onError) leave the
                        // stored subjects as they were.
                        if (response != null && response.getCode() == 1) {
                            DataSupport.deleteAll(Subject.class);
                            DataSupport.saveAll(response.getSubjects());
                        }
                    }
                });
    }

    /**
     * Code-to-name cache built on the first getSubjectName call and kept for this instance, so
     * rows saved later are not seen by it.
     */
    public HashMap<String, String> subjectNames;

    public String getSubjectName(String subjectCode) {
        if (subjectNames == null) {
            subjectNames = new HashMap<>();
            List<Subject> subjects = DataSupport.findAll(Subject.class);
            if (subjects != null) {
                for (Subject subject : subjects) {
                    // For duplicate codes, the last row read wins.
                    subjectNames.put(subject.getSubject(), subject.getName());
                }
            }
        }

        String name = subjectNames.get(subjectCode);

        // Unknown codes, a null code and empty names all come back as "", never null.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    public static Subject getCurrentSubject() {
        String currentSubjectCode = SpUtil.getString(App.getInstance(), PrefKeys.KEY_SUBJECT, "");
        List<Subject> subjects = SubjectRepository.findAllSubjects();
        // Scans the filtered list, so a stored "ZI" code never matches and falls through to the
        // default below.
        for (Subject subject : subjects) {
            if (currentSubjectCode.equals(subject.getSubject())) {
                return subject;
            }
        }

        // Fallback when nothing matches: code "NONE", an empty grade and a fixed subject name.
        Subject defaultSubject = new Subject();
        defaultSubject.setGrade("");
        defaultSubject.setSubject("NONE");
        defaultSubject.setSubject_name("物理");

        return defaultSubject;
    }

    public static void saveCurrentSubject(String subjectCode) {
        SpUtil.putString(App.getInstance(), PrefKeys.KEY_SUBJECT, subjectCode);
        SpUtil.saveString(App.getInstance(), PrefKeys.KEY_SUBJECT, subjectCode);
    }

    public static List<Subject> findAllSubjects() {
        List<Subject> subjects = DataSupport.findAll(Subject.class);
        if (subjects == null) {
            return Collections.emptyList();
        }
        // Removes through the iterator so the list can shrink while it is being walked.
        Iterator<Subject> iterator = subjects.iterator();
        while (iterator.hasNext()) {
            Subject subject = iterator.next();
            if ("ZI".equals(subject.getSubject())) {
                iterator.remove();
                continue;
            }
        }
        return subjects;
    }
}
