// Stand-in for the SlidingRootNav library's com.yarolegovich.slidingrootnav.SlideGravity: the side
// the menu sits on.
package com.yarolegovich.slidingrootnav;

public enum SlideGravity {
    LEFT, RIGHT
}
