package com.quadavan.activity.trivia;

/**
 * Chart of the trivia results ("graphType" of the trivia data): the bar chart; any other value
 * shows a pie chart.
 */
public enum TriviaGraphType {
    bar_graph(0);

    private final int value;

    TriviaGraphType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
