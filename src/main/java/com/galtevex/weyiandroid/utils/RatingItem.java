package com.galtevex.weyiandroid.utils;

/**
 * One rated line of the rating screen: its title, the rating given (1-5) and the five labels that
 * name the ratings.
 */
public class RatingItem {

    String title;
    int rating;
    String[] labels;

    public RatingItem(String title, int rating, String[] labels) {
        this.title = title;
        this.rating = rating;
        this.labels = labels;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String[] getLabels() {
        return labels;
    }
}
