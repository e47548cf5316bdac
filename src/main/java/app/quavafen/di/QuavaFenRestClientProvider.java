package app.quavafen.di;

import com.lanretro.nlt.internal.quavafen.QuavaFenRestClient;

/**
 * Declares no members of its own; everything comes from e.g_2.
 */
public final class QuavaFenRestClientProvider implements e.g_2<QuavaFenRestClient> {

}
