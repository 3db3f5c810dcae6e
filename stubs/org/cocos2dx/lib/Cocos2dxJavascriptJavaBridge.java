// Stand-in for the Cocos2d-x script bridge (an engine is not rebuilt): see README.md.
// Runs no script: it prints each one and keeps it, so a run can read what the Java side told the game.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static synchronized void evalString(String script) {
        scripts.add(script);
        System.out.println("evalString: " + script);
    }
}
