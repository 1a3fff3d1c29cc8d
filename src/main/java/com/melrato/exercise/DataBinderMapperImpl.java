/*
 * Picks the binding class for a view inflated from one of five layouts. A layout resource ID is
 * first turned into a local constant from 1 to 5. The root view's tag must then equal that
 * layout's "layout/<name>_0" string before the matching BindingImpl is built. getLayoutId does the
 * reverse lookup from tag string to resource ID, and convertBrIdToString turns a variable id into
 * its name. Layouts not listed here give null or 0, and collectDependencies adds the base adapters
 * mapper alongside this one.
 */
package com.melrato.exercise;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrato.exercise.databinding.ExActivityQuestionWebsBindingImpl;
import com.melrato.exercise.databinding.ExActivityQuestionWebsBioBindingImpl;
import com.melrato.exercise.databinding.ExFragKnowledgeBindingImpl;
import com.melrato.exercise.databinding.ExcerciseActivityHomeworkBindingImpl;
import com.melrato.exercise.databinding.ExcerciseActivityMistakesDetailBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as an unknown layout.
   */
  private static final int LAYOUT_EXACTIVITYQUESTIONWEBS = 1;

  private static final int LAYOUT_EXACTIVITYQUESTIONWEBSBIO = 2;

  private static final int LAYOUT_EXFRAGKNOWLEDGE = 3;

  private static final int LAYOUT_EXCERCISEACTIVITYHOMEWORK = 4;

  private static final int LAYOUT_EXCERCISEACTIVITYMISTAKESDETAIL = 5;

  /**
   * Capacity 5 matches the five entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ex_activity_question_webs, LAYOUT_EXACTIVITYQUESTIONWEBS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ex_activity_question_webs_bio, LAYOUT_EXACTIVITYQUESTIONWEBSBIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ex_frag_knowledge, LAYOUT_EXFRAGKNOWLEDGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.excercise_activity_homework, LAYOUT_EXCERCISEACTIVITYHOMEWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.excercise_activity_mistakes_detail, LAYOUT_EXCERCISEACTIVITYMISTAKESDETAIL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a resource ID that was never put in the table gives 0, skips the whole block
    // and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view from one of these layouts must carry a tag; a missing tag throws here instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_EXACTIVITYQUESTIONWEBS: {
          // Only this exact string binds; any other tag on a view with this layout ID throws
          // below.
          if ("layout/ex_activity_question_webs_0".equals(tag)) {
            return new ExActivityQuestionWebsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ex_activity_question_webs is invalid. Received: " + tag);
        }
        case  LAYOUT_EXACTIVITYQUESTIONWEBSBIO: {
          if ("layout/ex_activity_question_webs_bio_0".equals(tag)) {
            return new ExActivityQuestionWebsBioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ex_activity_question_webs_bio is invalid. Received: " + tag);
        }
        case  LAYOUT_EXFRAGKNOWLEDGE: {
          if ("layout/ex_frag_knowledge_0".equals(tag)) {
            return new ExFragKnowledgeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ex_frag_knowledge is invalid. Received: " + tag);
        }
        case  LAYOUT_EXCERCISEACTIVITYHOMEWORK: {
          if ("layout/excercise_activity_homework_0".equals(tag)) {
            return new ExcerciseActivityHomeworkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for excercise_activity_homework is invalid. Received: " + tag);
        }
        case  LAYOUT_EXCERCISEACTIVITYMISTAKESDETAIL: {
          if ("layout/excercise_activity_mistakes_detail_0".equals(tag)) {
            return new ExcerciseActivityMistakesDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for excercise_activity_mistakes_detail is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the tag check runs here; no binding is built for any of the five layouts, so a known
    // layout with a tag still returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/ex_frag_knowledge_0" returns R.layout.ex_frag_knowledge, and any other
    // string returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The data binding library's base adapters mapper is returned as the one dependency, so its
    // bindings are available next to this module's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Keys must match the tag strings checked in getDataBinder, and values must match the keys of
     * INTERNAL_LAYOUT_ID_LOOKUP. A layout added to only one of the three places can't be bound, or
     * can't be found by its tag.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/ex_activity_question_webs_0", R.layout.ex_activity_question_webs);
      sKeys.put("layout/ex_activity_question_webs_bio_0", R.layout.ex_activity_question_webs_bio);
      sKeys.put("layout/ex_frag_knowledge_0", R.layout.ex_frag_knowledge);
      sKeys.put("layout/excercise_activity_homework_0", R.layout.excercise_activity_homework);
      sKeys.put("layout/excercise_activity_mistakes_detail_0", R.layout.excercise_activity_mistakes_detail);
    }

    private InnerLayoutIdLookup() {
    }
  }
}
