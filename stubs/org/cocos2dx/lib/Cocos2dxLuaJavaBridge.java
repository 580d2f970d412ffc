/* Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua here, so each call is logged. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "lua function " + luaFunctionId + " <- " + value);
        // Always returns 0; in cocos2d-x this is a native call into Lua.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "lua function " + luaFunctionId + " released");
        return 0;
    }
}
