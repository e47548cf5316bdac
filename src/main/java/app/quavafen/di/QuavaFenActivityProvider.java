package app.quavafen.di;

import com.lanretro.nlt.internal.quavafen.QuavaFenActivity;

/**
 * Declares no members of its own; everything comes from e.g_2.
 */
public final class QuavaFenActivityProvider implements e.g_2<QuavaFenActivity> {

}
