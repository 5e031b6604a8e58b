package app;

import com.ixsanor.gw.R;

/**
 * Images of the app's own screens.
 */
public class DrawableIds {
    /**
     * The background laid over the game until login, and again after logout.
     */
    public static int game_back = R.drawable.game_back;
}
