/*
 * Holds a subject, one chosen difficulty and the full difficulty list, with grade and courseType
 * strings that start empty rather than null.
 */
package com.melrato.app.bean.live;

import com.melrato.app.bean.ldl.SolvivelNavigateResponse;
import com.melrato.app.bean.subject.Subject;

import java.util.List;

public class GaokaoNavigate {
    public Subject subject;
    public SolvivelNavigateResponse.Difficult difficult;
    public List<SolvivelNavigateResponse.Difficult> difficulties;
    public String grade = "";
    public String courseType = "";
}
