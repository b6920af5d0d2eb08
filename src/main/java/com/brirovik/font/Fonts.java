/*
 * Loads the bundled typefaces from the app's assets on first request and caches each one in a
 * static field. Later calls for the same style return the same Typeface object without reading the
 * asset again.
 */
package com.brirovik.font;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    public enum TypefaceType {
        Medium, Light, Book, LightOblique, BookOblique
    }

    public static Typeface Medium;
    public static Typeface Light;
    public static Typeface Book;
    public static Typeface LightOblique;
    public static Typeface BookOblique;


    /**
     * Returns the cached face for the requested style, creating it through the context's
     * AssetManager only while its field is still null, so the context is used just on that first
     * load for each style.
     */
    public static Typeface GetTypeface(Context c, TypefaceType type) {
        Typeface tf = null;
        switch (type) {

            case Medium:
                if (Medium == null)
                    Medium = Typeface.createFromAsset(c.getAssets(), "FuturaStd-Medium.otf");
                tf = Medium;
                break;

            case Light:
                if (Light == null)
                    Light = Typeface.createFromAsset(c.getAssets(), "FuturaStd-Light.otf");
                tf = Light;
                break;
            case Book:
                if (Book == null)
                    Book = Typeface.createFromAsset(c.getAssets(), "FuturaStd-Book.otf");
                tf = Book;
                break;
            case LightOblique:
                if (LightOblique == null)
                    LightOblique = Typeface.createFromAsset(c.getAssets(), "FuturaStd-LightOblique.otf");
                tf = LightOblique;
                break;
            case BookOblique:
                if (BookOblique == null)
                    BookOblique = Typeface.createFromAsset(c.getAssets(), "FuturaStd-BookOblique.otf");
                tf = BookOblique;
                break;

        }
        return tf;
    }
}
