/*
 * Static pass-through to SubjectRepository. Four differently named getters all return the same
 * current subject, getSubjects lists every stored subject, and setCurrentSubject saves the chosen
 * subject code.
 */
package com.melrato.app.function.subject;

import com.melrato.app.bean.subject.Subject;

import java.util.List;

import app.subject.SubjectRepository;

/**
 * 当前学科：the names the older screens use for SubjectRepository.
 */
public class SubjectManager {

    public static Subject getCurrentSubject() {
        return SubjectRepository.getCurrentSubject();
    }

    public static Subject getCurrent() {
        return SubjectRepository.getCurrentSubject();
    }

    public static Subject getInstance() {
        return SubjectRepository.getCurrentSubject();
    }

    public static Subject create() {
        return SubjectRepository.getCurrentSubject();
    }

    public static List<Subject> getSubjects() {
        return SubjectRepository.findAllSubjects();
    }

    /**
     * Takes the subject code, not the display name.
     */
    public static void setCurrentSubject(String subjectCode) {
        SubjectRepository.saveCurrentSubject(subjectCode);
    }
}
