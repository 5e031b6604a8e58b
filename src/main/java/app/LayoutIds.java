package app;

import com.ixsanor.gw.R;

/**
 * Layouts of the app's own screens.
 */
public class LayoutIds {
    /**
     * MainActivity's view until the game view replaces it.
     */
    public static int mainactivity = R.layout.activity_main;
}
