// Stand-in for Instabug's SurveysCacheManager (the Instabug SDK is not served): the fetched surveys, by id, in memory.
package com.instabug.library.surveys.cache;

import com.instabug.library.internal.cache.memory.InMemoryCache;
import com.instabug.library.surveys.models.Survey;

import java.util.List;

public class SurveysCacheManager {

    private static final InMemoryCache<Long, Survey> cache = new InMemoryCache<>();

    public static InMemoryCache<Long, Survey> getCache() {
        return cache;
    }

    public static void saveSurveys(List<Survey> surveys) {
        for (Survey survey : surveys) {
            cache.put(survey.getId(), survey);
        }
    }
}
