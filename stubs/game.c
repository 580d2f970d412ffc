/* Stand-in for the cocos2d-x engine's native library libgame (engine, Lua and the game's scripts).
   Lasthero's static block loads it; no engine runs here, so it holds nothing. */
