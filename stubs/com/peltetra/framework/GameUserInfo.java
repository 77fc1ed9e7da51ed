/* Stand-in for the engine's plug-in framework (the plug-ins' host): the game's user info handed to a user plug-in. */
package com.peltetra.framework;

public class GameUserInfo {
}
