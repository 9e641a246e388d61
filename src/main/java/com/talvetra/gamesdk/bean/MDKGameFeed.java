package com.talvetra.gamesdk.bean;

/**
 * A user's last game feed (MDKUserPop.lastFeed).
 */
public class MDKGameFeed {
}
