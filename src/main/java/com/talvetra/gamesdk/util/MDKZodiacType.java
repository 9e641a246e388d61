package com.talvetra.gamesdk.util;

/**
 * 生肖, a filter of the nearby-user query.
 */
public enum MDKZodiacType {
	UNKONW, RAT, OX, TIGER, RABBIT, DRAGON, SNAKE, HORSE, GOAT, MONKEY, ROOSTER, DOG, PIG
}
