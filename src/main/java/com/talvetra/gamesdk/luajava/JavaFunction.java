package com.talvetra.gamesdk.luajava;

/**
 * 
 * Java function that can be called from Lua.
 *
 */

public abstract class JavaFunction {

	protected LuaState L;
	
	// constructor:
	public JavaFunction (LuaState luaState){
		L = luaState;
	}
	
	// method:
	
	public LuaObject getParam(int idx) {
		return L.getLuaObject(idx);
	}
	
	/**
	 * Registers this function as a global with the given name.
	 */
	public void register(String name) throws LuaException {
		synchronized(L) {
			L.pushJavaFunction(this);
	    	L.setGlobal(name);
		}
	}
	
	/**
	 *  normal java function:
	 */
	public abstract int execute() throws LuaException;
}
