package com.melrato.app.util;

/**
 * 奖励弹窗
 */
public class AwardUtil {

    /**
     * Where an award was earned; AwardsDialog picks its texts by it.
     */
    public enum AwardSource {
        signIn, knowledge, quiz, contest
    }
}
