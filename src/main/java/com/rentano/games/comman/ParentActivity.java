/*
 * Base activity that gives its subclasses the asset file names of one font in three weights.
 */
package com.rentano.games.comman;

import android.app.Activity;

public class ParentActivity extends Activity {

    // Font asset file names
    public final String normalFontName = "FaktPro-Normal.otf";
    public final String mediumFontName = "FaktPro-Medium.otf";
    public final String boldFontName = "FaktPro-Bold.otf";
}
