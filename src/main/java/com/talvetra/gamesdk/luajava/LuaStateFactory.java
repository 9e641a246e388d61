package com.talvetra.gamesdk.luajava;

/**
 * Makes the Lua states that run the SDK's scripts.
 */
public final class LuaStateFactory {

    private LuaStateFactory() {
    }

    /** A new state with no library open: call openLibs() for the standard ones. */
    public synchronized static LuaState newLuaState() {
        return new LuaState();
    }
}
