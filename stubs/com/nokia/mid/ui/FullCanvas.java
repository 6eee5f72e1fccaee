/*
 * Stand-in for the Nokia UI FullCanvas, which no package registry serves: an abstract Canvas that
 * makes itself full-screen when constructed. Nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
