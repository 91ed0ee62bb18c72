package com.prisario.adv.listener;

/**
 * Told what became of a full-screen ad or gift page: whether it was shown, and when it opened and
 * closed.
 */
public interface AdEventListener {
    void onAdShowResult(boolean shown);

    void onAdOpened();

    void onAdClosed();
}
