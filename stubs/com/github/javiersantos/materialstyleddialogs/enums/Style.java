// Stand-in for com.github.javiersantos:MaterialStyledDialogs (not served by any registry here).
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON, HEADER_WITH_TITLE
}
