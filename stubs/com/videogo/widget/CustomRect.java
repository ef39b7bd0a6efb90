// Stand-in for the EZVIZ demo's picture rectangle (com.videogo.widget.CustomRect), passed on to
// EZPlayer.setDisplayRegion.
package com.videogo.widget;

public class CustomRect {
}
