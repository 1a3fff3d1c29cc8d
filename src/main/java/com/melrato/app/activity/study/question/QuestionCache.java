package com.melrato.app.activity.study.question;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前做题页的题目缓存，按题目 id 保存每道题的状态与未提交的作答。A list load replaces every
 * entry, so the cache always belongs to the page that loaded last.
 */
public class QuestionCache {

    private static final QuestionCache INSTANCE = new QuestionCache();

    private final Map<String, QuestionCacheEntry> entries = new LinkedHashMap<>();

    public static QuestionCache getInstance() {
        return INSTANCE;
    }

    public static QuestionCache getinstance() {
        return INSTANCE;
    }

    /**
     * The entry of the question, or null when it is not cached.
     */
    public synchronized QuestionCacheEntry get(String questionId) {
        return entries.get(questionId);
    }

    public QuestionCacheEntry getOne(String questionId) {
        return get(questionId);
    }

    public QuestionCacheEntry getById(String questionId) {
        return get(questionId);
    }

    /**
     * The cached entry, or a new empty one for the question (cached once saved).
     */
    public synchronized QuestionCacheEntry getEntry(String questionId) {
        QuestionCacheEntry entry = entries.get(questionId);
        if (entry == null) {
            entry = new QuestionCacheEntry();
            entry.questionId = questionId;
        }
        return entry;
    }

    /**
     * The entry at this page position, or null.
     */
    public synchronized QuestionCacheEntry getByIndex(int index) {
        for (QuestionCacheEntry entry : entries.values()) {
            if (entry.index == index) {
                return entry;
            }
        }
        return null;
    }

    public synchronized void save(QuestionCacheEntry entry) {
        entries.put(entry.questionId, entry);
    }

    public void update(QuestionCacheEntry entry) {
        save(entry);
    }

    public void updateEntry(QuestionCacheEntry entry) {
        save(entry);
    }

    public void putOne(QuestionCacheEntry entry) {
        save(entry);
    }

    /**
     * Replaces every cached entry with the list.
     */
    public synchronized void setEntries(List<QuestionCacheEntry> list) {
        entries.clear();
        for (QuestionCacheEntry entry : list) {
            entries.put(entry.questionId, entry);
        }
    }

    public void setAll(List<QuestionCacheEntry> list) {
        setEntries(list);
    }

    public void saveAll(List<QuestionCacheEntry> list) {
        setEntries(list);
    }

    public void saveList(List<QuestionCacheEntry> list) {
        setEntries(list);
    }

    public void saveEntries(List<QuestionCacheEntry> list) {
        setEntries(list);
    }

    public void putAll(List<QuestionCacheEntry> list) {
        setEntries(list);
    }
}
