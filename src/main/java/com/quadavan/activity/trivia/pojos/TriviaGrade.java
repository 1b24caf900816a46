/*
 * Parses one grade from JSON; the reward fields come from the "reward_type" and "reward" keys.
 */
package com.quadavan.activity.trivia.pojos;

import org.json.JSONObject;

/**
 * One grade of a trivia: the lowest score that reaches it, how many users reached it, and the
 * reward it grants.
 */
public class TriviaGrade {
    private final String gradeName;
    private final String localizedName;
    private final int minScore;
    private final Integer responseCount;
    private final String rewardType;
    private final String rewardCategoryId;

    public TriviaGrade(JSONObject json) {
        gradeName = json.optString("name");
        // The localized name falls back to the grade name when its key is missing, so a grade that
        // carries only "name" still shows that name.
        localizedName = json.optString("localizedName", gradeName);
        minScore = json.optInt("minScore");
        // optInt returns 0 for a missing count and the value is autoboxed, so responseCount is
        // never null despite its Integer type.
        responseCount = json.optInt("responseCount");
        rewardType = json.optString("reward_type");
        rewardCategoryId = json.optString("reward");
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public int getMinScore() {
        return minScore;
    }

    public Integer getResponseCount() {
        return responseCount;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getRewardCategoryId() {
        return rewardCategoryId;
    }
}
