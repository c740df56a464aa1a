package com.bridabex.android.ui.show;

/**
 * Details of a show that its About tab shows besides the description.
 */
public interface ShowDetails {

    /**
     * How many episodes the show has, and how often they come out: the mean number of days between
     * two episodes (up to 3 reads daily, up to 20 weekly, more monthly).
     */
    interface ShowStats {
        int getEpisodeCount();

        float getFrequency();
    }
}
