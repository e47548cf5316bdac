package app.di.module;

import android.webkit.WebViewClient;

import java.util.Objects;

/**
 * Returns a new plain WebViewClient per call; module is only null-checked.
 */
public final class WebViewClientFactory implements e.l.e_2 {
    public final EmptyModule module;

    public WebViewClientFactory(EmptyModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        Objects.requireNonNull(module);
        return new WebViewClient();
    }
}
