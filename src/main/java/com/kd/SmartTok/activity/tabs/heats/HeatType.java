/*
 * Lists three heating kinds: NONE, INSIDE and ONDOL.
 */
package com.kd.SmartTok.activity.tabs.heats;

enum HeatType {
    NONE, INSIDE, ONDOL
}
