/*
 * Supplies the HandlerFactories singleton as the handler set through the static provideHandlers.
 * The instance get() throws NullPointerException, so callers rely on the static method.
 */
package app.di.module;

import app.di.LicensingClient;

import com.lanretro.nlt.internal.quavafen.HandlerFactories;

import java.util.Objects;
import java.util.Set;

import dagger.internal.Factory;

public final class HandlerFactoriesProvider implements Factory<Object> {
    @Override
    public Object get() {
        throw null;
    }

    public static Set<LicensingClient.ActionHandlerProvider> provideHandlers(AppContextHolder module) {
        Objects.requireNonNull(module);
        HandlerFactories factories = HandlerFactories.INSTANCE;
        Objects.requireNonNull(factories, "Cannot return null from a non-@Nullable @Provides method");
        return factories;
    }
}
