package com.cybenia.user;

/**
 * Games that need their own handling, by game id (config GAME_ID).
 */
public enum GameProject {
    // Its account names keep their case. Its game id is not known to this build, so no configured
    // game matches it.
    ddgatxm(-1);

    private final int value;

    GameProject(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
