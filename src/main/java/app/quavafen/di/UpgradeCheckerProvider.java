package app.quavafen.di;

import com.lanretro.nlt.internal.quavafen.UpgradeChecker;

/**
 * Declares no members of its own; everything comes from e.g_2.
 */
public final class UpgradeCheckerProvider implements e.g_2<UpgradeChecker> {

}
