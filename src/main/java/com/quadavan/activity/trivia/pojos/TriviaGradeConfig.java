package com.quadavan.activity.trivia.pojos;

import java.util.ArrayList;

/**
 * The grades of a trivia, as TriviaGradesParser reads them.
 */
public class TriviaGradeConfig {
    private final ArrayList<TriviaGrade> grades = new ArrayList<>();

    public ArrayList<TriviaGrade> getGrades() {
        return grades;
    }
}
