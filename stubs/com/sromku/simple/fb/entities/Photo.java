// Stand-in for the Simple Facebook library (a sign-in and sharing service, not rebuilt).
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo
{
    private final Bitmap bitmap;
    private String description;

    public Photo(Bitmap bitmap) { this.bitmap = bitmap; }

    public void addDescription(String description) { this.description = description; }

    public String getDescription() { return description; }
}
