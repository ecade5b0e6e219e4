package com.galtevex.weyiandroid.utils;

/**
 * One question of "Provider/Task/EvalQuestion". The rating screen shows it as a RatingItem: the
 * question is its title and the score is its rating, so the score the user sets is the one
 * EvaluationManager posts back.
 */
public class EvalQuestion extends RatingItem {

    int id;

    public EvalQuestion(int id, String question, int score, String[] levelHints) {
        super(question, score, levelHints);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return getTitle();
    }

    public int getScore() {
        return getRating();
    }
}
