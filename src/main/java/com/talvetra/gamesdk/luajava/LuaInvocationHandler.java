/*
 * Backs a java.lang.reflect.Proxy: each call looks up a field named after the method and, if it is
 * non-nil, calls it with the arguments. Void methods request no results; others take the first
 * result, converting a Lua number (Double) to the declared return type through
 * LuaState.convertLuaNumber.
 */
package com.talvetra.gamesdk.luajava;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 
 * Forwards interface method calls to the Lua table's functions of the same name.
 *
 */
public class LuaInvocationHandler implements InvocationHandler {

	private LuaObject obj;
	
	public LuaInvocationHandler(LuaObject obj) {
		this.obj = obj;
	}



	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws LuaException {
		// Locks the shared LuaState so the lookup and call are not interleaved with other threads
		// using it.
		synchronized(obj.L) {
			Object result;
			String methodName = method.getName();
			LuaObject func = obj.getField(methodName);
			if(func.isNil())
				result = null;
			else {
				Class retType = method.getReturnType();
				if(retType.equals(Void.class) || retType.equals(void.class))// returning void
				{
					func.call(args,0);
					result = null;
				}
				else
				{
					Object[] results=func.call(args,1);
					result = results[0];
					if(result!=null && result instanceof Double)
					{
						result = LuaState.convertLuaNumber((Double) result,retType);
					}
				}
			}
			return result;
		}
	}

}
