// Stand-in for the Simple Facebook library (a sign-in and sharing service, not rebuilt).
package com.sromku.simple.fb;

public enum Permissions
{
    BASIC_INFO, EMAIL, PUBLISH_ACTION, PUBLISH_STREAM
}
