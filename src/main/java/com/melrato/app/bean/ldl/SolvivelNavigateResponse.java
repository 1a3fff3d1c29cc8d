/*
 * Holds the navigation data used to filter classes. A string-keyed map of Grade entries holds
 * subject Items, and each Item carries its own course-type map. Separate lists hold the
 * competition subjects and the senior and junior difficulty options. Difficult getters return an
 * empty string in place of a missing label or value.
 */
package com.melrato.app.bean.ldl;

import android.text.TextUtils;

import com.melrato.app.bean.subject.Subject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolvivelNavigateResponse implements Serializable {

    /**
     * Each key maps to one Grade, and each Grade lists its subject Items.
     */
    public HashMap<String, Grade> data;
    public List<Subject> jingsai_subjects;
    public List<Difficult> difficult_senior;
    public List<Difficult> difficult_junior;
    public HashMap<String, Grade> getData() {
        return data;
    }

    public List<Subject> getJingsai_subjects() {
        return jingsai_subjects;
    }

    public void setData(HashMap<String, Grade> data) {
        this.data = data;
    }

    public void setJingsai_subjects(List<Subject> jingsai_subjects) {
        this.jingsai_subjects = jingsai_subjects;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing SolvivelNavigateResponse,
     * unlike the static Difficult.
     */
    public class Grade implements Serializable {

        public List<Item> subject_type;

        public List<Item> getSubject_type() {
            return subject_type;
        }

        public void setSubject_type(List<Item> subject_type) {
            this.subject_type = subject_type;
        }

    }

    /**
     * Also a non-static inner class, so every Item holds a reference to the enclosing response.
     */
    public class Item implements Serializable {

        public String subject_type;
        public String text;

        public String getSubject_type() {
            return subject_type;
        }

        public String getText() {
            return text;
        }

        public void setSubject_type(String subject_type) {
            this.subject_type = subject_type;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Values are raw Maps, so their contents are untyped and callers must cast what they read
         * out.
         */
        public HashMap<String, Map> course_type;

        public HashMap<String, Map> getCourse_type() {
            return course_type;
        }

        public void setCourse_type(HashMap<String, Map> course_type) {
            this.course_type = course_type;
        }
    }

  public static class Difficult implements Serializable {
        public String label;
        public String value;

      public String getLabel() {
          // TextUtils.isEmpty treats both null and "" as empty, so this getter never returns null;
          // getValue works the same way.
          return TextUtils.isEmpty(label)? "":label;
      }

      public String getValue() {
          return TextUtils.isEmpty(value)? "":value;
      }

      public void setLabel(String label) {
          this.label = label;
      }

      public void setValue(String value) {
          this.value = value;
      }
  }
}
