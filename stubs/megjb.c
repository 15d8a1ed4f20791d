/*
 * Stand-in for the game's native library megjb (the Cocos2d-x engine and the game's code), which is
 * not part of this project. MyApplication only loads it; no native method of AppActivity is called.
 */
