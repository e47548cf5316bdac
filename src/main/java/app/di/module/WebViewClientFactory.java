/*
 * Supplies a new default WebViewClient on each get(); the EmptyModule is only null-checked and
 * does not configure the client.
 */
package app.di.module;

import android.webkit.WebViewClient;

import java.util.Objects;

import dagger.internal.Factory;

public final class WebViewClientFactory implements Factory<WebViewClient> {
    public final EmptyModule module;

    public WebViewClientFactory(EmptyModule module) {
        this.module = module;
    }

    @Override
    public WebViewClient get() {
        Objects.requireNonNull(module);
        return new WebViewClient();
    }
}
