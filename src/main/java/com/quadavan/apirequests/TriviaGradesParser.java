package com.quadavan.apirequests;

import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activity.trivia.pojos.TriviaGradeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "grades" object of a trivia's data: {"grades":[{name, localizedName, minScore,
 * responseCount, reward_type, reward}, ...]}.
 */
public class TriviaGradesParser {

    public TriviaGradeConfig parse(JSONObject json) {
        TriviaGradeConfig config = new TriviaGradeConfig();
        JSONArray grades = json == null ? null : json.optJSONArray("grades");
        for (int i = 0; grades != null && i < grades.length(); i++) {
            config.getGrades().add(new TriviaGrade(grades.optJSONObject(i)));
        }
        return config;
    }
}
